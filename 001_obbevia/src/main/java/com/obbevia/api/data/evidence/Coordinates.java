/*
 * Holds one library's coordinates as an immutable value with no checks on any field. equals,
 * hashCode and compareTo all read the same six fields, so compareTo gives 0 exactly when equals is
 * true and sorted and hashed sets agree on duplicates; toString reads only four of them.
 */
package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Package coordinates of a library: its ecosystem, one or two name parts, version, platform and
 * scope. Deserialized through Builder. Ordered by type, then the name parts, version, platform and
 * scope, with nulls first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Coordinates.Builder.class)
@Immutable
public class Coordinates implements Serializable, Comparable<Coordinates> {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by the five string fields: null sorts before every string, including the empty one.
     */
    private static final Comparator<String> NULLS_FIRST = Comparator.nullsFirst(Comparator.naturalOrder());

    /**
     * Enum values compare by declaration order, so a MAVEN coordinate sorts before an NPM one
     * whatever the names. Versions compare as plain text: 1.10 comes before 1.9 because the
     * character 1 is less than 9.
     */
    private static final Comparator<Coordinates> ORDER = Comparator
            .comparing(Coordinates::getCoordinateType, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(Coordinates::getCoordinate1, NULLS_FIRST)
            .thenComparing(Coordinates::getCoordinate2, NULLS_FIRST)
            .thenComparing(Coordinates::getVersion, NULLS_FIRST)
            .thenComparing(Coordinates::getPlatform, NULLS_FIRST)
            .thenComparing(Coordinates::getScope, NULLS_FIRST);

    private final CoordinateType coordinateType;

    private final String coordinate1;

    private final String coordinate2;

    private final String version;

    private final String platform;

    private final String scope;

    /**
     * Jackson uses it through its with-prefixed setters and build, mapping a JSON field such as
     * coordinate1 to withCoordinate1. Fields never set stay null.
     */
    public static class Builder {
        private CoordinateType coordinateType;
        private String coordinate1;
        private String coordinate2;
        private String version;
        private String platform;
        private String scope;

        public Builder withCoordinateType(CoordinateType coordinateType) {
            this.coordinateType = coordinateType;
            return this;
        }

        public Builder withCoordinate1(String coordinate1) {
            this.coordinate1 = coordinate1;
            return this;
        }

        public Builder withCoordinate2(String coordinate2) {
            this.coordinate2 = coordinate2;
            return this;
        }

        /**
         * Sets both name parts at once; passing null as the second clears any earlier value.
         */
        public Builder withCoordinates(String coordinate1, String coordinate2) {
            this.coordinate1 = coordinate1;
            this.coordinate2 = coordinate2;
            return this;
        }

        public Builder withVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder withPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder withScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Coordinates build() {
            return new Coordinates(this);
        }
    }

    /**
     * Copies the builder's values, so the builder can be changed and reused without touching built
     * objects. Nothing is validated; the type may be null too.
     */
    private Coordinates(Builder builder) {
        this.coordinateType = builder.coordinateType;
        this.coordinate1 = builder.coordinate1;
        this.coordinate2 = builder.coordinate2;
        this.version = builder.version;
        this.platform = builder.platform;
        this.scope = builder.scope;
    }

    public CoordinateType getCoordinateType() {
        return coordinateType;
    }

    public String getCoordinate1() {
        return coordinate1;
    }

    @Nullable
    public String getCoordinate2() {
        return coordinate2;
    }

    public String getVersion() {
        return version;
    }

    @Nullable
    public String getPlatform() {
        return platform;
    }

    @Nullable
    public String getScope() {
        return scope;
    }

    @Override
    public int compareTo(@Nonnull Coordinates o) {
        return ORDER.compare(this, o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals a plain Coordinates.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Coordinates that = (Coordinates) o;
        return coordinateType == that.coordinateType &&
                Objects.equals(coordinate1, that.coordinate1) &&
                Objects.equals(coordinate2, that.coordinate2) &&
                Objects.equals(version, that.version) &&
                Objects.equals(platform, that.platform) &&
                Objects.equals(scope, that.scope);
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinateType, coordinate1, coordinate2, version, platform, scope);
    }

    @Override
    public String toString() {
        // Platform and scope are left out, so unequal coordinates can print alike, and a null part
        // prints as null: MAVEN:org.a:null:1.0.
        return coordinateType + ":" + coordinate1 + ":" + coordinate2 + ":" + version;
    }
}
