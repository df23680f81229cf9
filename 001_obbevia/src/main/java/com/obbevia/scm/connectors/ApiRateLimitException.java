package com.obbevia.scm.connectors;

/**
 * Signals that a SCM API's API limit has been reached.
 */
public class ApiRateLimitException extends RuntimeException {
    /**
     * Unchecked, so it can be thrown from handlers that declare only IOException.
     */
    public ApiRateLimitException(final String message) {
        super(message);
    }
}
