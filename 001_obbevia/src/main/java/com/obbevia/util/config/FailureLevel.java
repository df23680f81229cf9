package com.obbevia.util.config;

/**
 * The lowest finding that fails a scan, as given by the user. The constants match those of
 * {@link Commons.VulnLevels}, which holds their exit values.
 */
public enum FailureLevel {
    NEVER,
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL,
    METHODS
}
