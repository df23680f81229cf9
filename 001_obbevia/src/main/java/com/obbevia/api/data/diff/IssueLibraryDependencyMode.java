/*
 * Says how an issue's library is depended on: unknown, direct, transitive or both.
 */
package com.obbevia.api.data.diff;

public enum IssueLibraryDependencyMode {
    UNKNOWN,
    DIRECT,
    TRANSITIVE,
    BOTH
}
