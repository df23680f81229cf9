/*
 * Holds an immutable name and version pair whose equality and hash both come from the two fields
 * together, so instances work as map keys or set members; a null field still compares through
 * Objects.equals.
 */
package com.obbevia.engine.component.dotnet;

import java.util.Objects;

/**
 * A NuGet library name with one version, e.g. "Newtonsoft.Json" and "13.0.1".
 */
public class LibraryVersion {

    private final String name;
    private final String version;

    public LibraryVersion(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LibraryVersion that = (LibraryVersion) o;
        return Objects.equals(name, that.name) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version);
    }

    @Override
    public String toString() {
        // Prints name/version, e.g. Newtonsoft.Json/13.0.1.
        return name + "/" + version;
    }
}
