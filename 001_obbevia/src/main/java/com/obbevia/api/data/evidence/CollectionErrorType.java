package com.obbevia.api.data.evidence;

/**
 * Why collecting a project's dependencies failed.
 */
public enum CollectionErrorType {
    IO,
    PACKAGE_MANAGER,
    PARSE,
    SYSTEM,
    UNKNOWN
}
