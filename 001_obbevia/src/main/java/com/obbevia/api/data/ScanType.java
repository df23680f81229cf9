/*
 * Kinds of scan, written to JSON as lowercase names and read back case-insensitively.
 */
package com.obbevia.api.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ScanType {

    @JsonProperty("repo")
    REPO,

    @JsonProperty("container")
    CONTAINER,

    @JsonProperty("application")
    APPLICATION;

    @JsonCreator
    public static ScanType forValue(String v) {
        return ScanType.valueOf(v.toUpperCase());
    }

}
