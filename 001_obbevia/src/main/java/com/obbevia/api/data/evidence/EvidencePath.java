/*
 * Records one place where evidence was found, and orders such places through the static ORDER
 * comparator, to which compareTo delegates. Both constructors go through the JSON creator. It
 * turns a null dependency path into an empty immutable list, so the getter, equals, hashCode and
 * the comparator can all rely on a non-null list. File path and line number may be null, and both
 * the comparator and equals handle that.
 */
package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Where a piece of evidence was found: the file, the line in it, and the coordinates of the
 * dependencies leading to it (empty for a direct dependency). Ordered by file, line (nulls first),
 * then by dependency path, shorter first and element by element.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class EvidencePath implements Serializable, Comparable<EvidencePath> {

    private static final long serialVersionUID = 1L;

    /**
     * Nulls sort first at each level, so ("pom.xml", null) comes before ("pom.xml", 3), and both
     * come before ("src.gradle", 1).
     */
    private static final Comparator<EvidencePath> ORDER = Comparator
            .comparing(EvidencePath::getFilePath, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
            .thenComparing(EvidencePath::getLineNumber, Comparator.nullsFirst(Comparator.<Integer>naturalOrder()))
            .thenComparing(EvidencePath::getDependencyPath, EvidencePath::compareDependencyPaths);

    private final String filePath;

    private final Integer lineNumber;

    private final ImmutableList<Coordinates> dependencyPath;

    /**
     * For a direct dependency: it passes an empty dependency path.
     */
    public EvidencePath(String filePath, Integer lineNumber) {
        this(filePath, lineNumber, ImmutableList.of());
    }

    @JsonCreator
    public EvidencePath(@JsonProperty("filePath") String filePath,
                        @JsonProperty("lineNumber") Integer lineNumber,
                        @JsonProperty("dependencyPath") List<Coordinates> dependencyPath) {
        this.filePath = filePath;
        this.lineNumber = lineNumber;
        // ImmutableList.copyOf throws a NullPointerException if the list holds a null element.
        this.dependencyPath = dependencyPath == null ? ImmutableList.of() : ImmutableList.copyOf(dependencyPath);
    }

    @Nullable
    public String getFilePath() {
        return filePath;
    }

    @Nullable
    public Integer getLineNumber() {
        return lineNumber;
    }

    public List<Coordinates> getDependencyPath() {
        return dependencyPath;
    }

    /**
     * Length decides first, so a path of one coordinate sorts before any path of two, whatever
     * they contain. Only lists of equal size are walked, so itB.next() can never run past the end
     * of b; the first unequal pair of Coordinates decides.
     */
    private static int compareDependencyPaths(List<Coordinates> a, List<Coordinates> b) {
        if (a.size() != b.size()) {
            return Integer.compare(a.size(), b.size());
        }
        Iterator<Coordinates> itB = b.iterator();
        for (Coordinates coordA : a) {
            int c = coordA.compareTo(itB.next());
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public int compareTo(@Nonnull EvidencePath o) {
        return ORDER.compare(this, o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final EvidencePath that = (EvidencePath) o;
        return Objects.equals(filePath, that.filePath) &&
                Objects.equals(lineNumber, that.lineNumber) &&
                dependencyPath.equals(that.dependencyPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, lineNumber, dependencyPath);
    }

    @Override
    public String toString() {
        // A null line prints as "null", for example "pom.xml:null []" for a direct dependency.
        return filePath + ":" + lineNumber + " " + dependencyPath;
    }
}
