/*
 * Lists build-system client kinds. Each constant's getName returns a string equal to the
 * constant's own name.
 */
package com.obbevia.api.data.generation;

public enum BuildSystemClientType {

    MAVEN("MAVEN"),
    GO("GO"),
    SBT("SBT"),
    PIP("PIP"),
    DOTNET("DOTNET"),
    EPSILON("EPSILON"),
    ZETA("ZETA"),
    ETA("ETA");

    private String name;

    BuildSystemClientType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
