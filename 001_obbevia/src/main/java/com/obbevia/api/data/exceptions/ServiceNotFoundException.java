/*
 * Represents an HTTP 404 response from a service call. Each constructor ends in the four-argument
 * one, which fixes the status code at SC_NOT_FOUND.
 */
package com.obbevia.api.data.exceptions;

import java.net.URI;

import javax.annotation.Nullable;

public class ServiceNotFoundException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Use the constructor requiring the quadruplet.
     */
    @Deprecated
    public ServiceNotFoundException(final String message) {
        // Goes straight to the four-argument constructor, so method, URL and cause stay null.
        this(null, null, message, null);
    }

    /**
     * Use the constructor requiring the quadruplet.
     */
    @Deprecated
    public ServiceNotFoundException(final String message, final Throwable cause) {
        this(null, null, message, cause);
    }

    public ServiceNotFoundException(@Nullable final HttpMethod method, @Nullable final URI url, @Nullable final String message, @Nullable final Throwable cause) {
        super(method, url, message, SC_NOT_FOUND, cause);
    }
}
