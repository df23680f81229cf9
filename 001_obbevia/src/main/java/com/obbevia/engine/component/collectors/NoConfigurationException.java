package com.obbevia.engine.component.collectors;

/**
 * All this class does is define a RuntimeException class specific to the
 * No Configuration error.
 */
public class NoConfigurationException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public NoConfigurationException(String message) {
        super(message);
    }
}
