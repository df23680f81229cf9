package com.obbevia.api.data.evidence;

/**
 * The build system a scan client runs in.
 */
public enum BuildType {
    MAVEN
}
