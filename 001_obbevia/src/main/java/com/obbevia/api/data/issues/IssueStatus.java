/*
 * Two issue states, OPEN and FIXED, with no extra data.
 */
package com.obbevia.api.data.issues;

public enum IssueStatus {

    OPEN,
    FIXED

}
