/*
 * The two issue states, OPEN or FIXED, that an issue model reports.
 */
package com.obbevia.api.data.diff;

public enum IssueStatus {
    OPEN,
    FIXED
}
