/*
 * Represents an HTTP 400 response from a service call. Every constructor ends in the four-argument
 * one, which fixes the status code at SC_BAD_REQUEST.
 */
package com.obbevia.api.data.exceptions;

import java.net.URI;

import javax.annotation.Nullable;

public class ServiceBadRequestException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Use the constructor requiring the quadruplet.
     */
    @Deprecated
    public ServiceBadRequestException(final String message) {
        // Chains through the two-argument constructor, so method, URL and cause all end up null.
        this(message, null);
    }

    /**
     * Use the constructor requiring the quadruplet.
     */
    @Deprecated
    public ServiceBadRequestException(final String message, final Throwable cause) {
        this(null, null, message, cause);
    }

    public ServiceBadRequestException(@Nullable final HttpMethod method, @Nullable final URI url, @Nullable final String message, @Nullable final Throwable cause) {
        super(method, url, message, SC_BAD_REQUEST, cause);
    }
}
