/*
 * Ranks an artifact's severity on three levels, declared from LOW to HIGH.
 */
package com.obbevia.api.data.diff;

public enum ArtifactSeverity {
    LOW,
    MEDIUM,
    HIGH
}
