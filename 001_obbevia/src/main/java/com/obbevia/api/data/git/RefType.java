package com.obbevia.api.data.git;

/**
 * The kind of git ref a scan was taken at.
 */
public enum RefType {
    BRANCH,
    TAG
}
