/*
 * The three issue kinds, VULN, OUT_OF_DATE or LICENSE, that getType reports.
 */
package com.obbevia.api.data.diff;

public enum IssueType {
    VULN,
    OUT_OF_DATE,
    LICENSE
}
