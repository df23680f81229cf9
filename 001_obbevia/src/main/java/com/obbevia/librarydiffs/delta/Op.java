/*
 * Per-method change kinds; UNKNOWN means the delta holds no entry.
 */
package com.obbevia.librarydiffs.delta;

public enum Op {
    INSERT,
    DELETE,
    CHANGE,
    UNKNOWN;
}
