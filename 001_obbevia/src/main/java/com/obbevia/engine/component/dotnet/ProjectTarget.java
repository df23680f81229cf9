/*
 * Value object for one resolved library within one .NET framework, holding its type and the
 * versions of its dependencies. Equality covers all four fields, so the same library resolved in
 * two frameworks, or with different dependencies, gives distinct elements in a set.
 */
package com.obbevia.engine.component.dotnet;

import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ProjectTarget {

    private final String dotNetFrameworkVersion;
    private final LibraryVersion libraryVersion;
    private final String type;
    private final Set<LibraryVersion> dependencies;

    public ProjectTarget(
            String dotNetFrameworkVersion,
            LibraryVersion libraryVersion,
            String type,
            Set<LibraryVersion> dependencies) {
        this.dotNetFrameworkVersion = dotNetFrameworkVersion;
        this.libraryVersion = libraryVersion;
        this.type = type;
        // A null dependency set is replaced by an empty one, so getDependencies never copies null.
        this.dependencies = (dependencies == null) ? new HashSet<>() : dependencies;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProjectTarget that = (ProjectTarget) o;
        return Objects.equals(dotNetFrameworkVersion, that.dotNetFrameworkVersion) &&
                Objects.equals(libraryVersion, that.libraryVersion) &&
                Objects.equals(type, that.type) &&
                Objects.equals(dependencies, that.dependencies);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dotNetFrameworkVersion, libraryVersion, type, dependencies);
    }

    public String getDotNetFrameworkVersion() {
        return dotNetFrameworkVersion;
    }

    public LibraryVersion getLibraryVersion() {
        return libraryVersion;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns a fresh immutable copy on each call. Changes to the set passed to the constructor
     * still show up in later copies and in equals and hashCode.
     */
    public ImmutableSet<LibraryVersion> getDependencies() {
        return ImmutableSet.copyOf(dependencies);
    }

}
