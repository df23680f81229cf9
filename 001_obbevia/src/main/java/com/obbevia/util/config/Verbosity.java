package com.obbevia.util.config;

/**
 * How much a scan prints.
 */
public enum Verbosity {
    NORMAL,
    VERBOSE
}
