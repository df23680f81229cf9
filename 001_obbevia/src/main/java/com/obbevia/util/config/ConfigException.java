package com.obbevia.util.config;

/**
 * A scan configuration that cannot be used.
 */
public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
