/*
 * Represents an HTTP 503 response from a service call. Every constructor ends in the four-argument
 * one, which fixes the status code at SC_SERVICE_UNAVAILABLE.
 */
package com.obbevia.api.data.exceptions;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ServiceUnavailableException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Use the constructor requiring the quadruplet.
     */
    @Deprecated
    public ServiceUnavailableException(final String message) {
        this(null, null, message, null);
    }

    /**
     * Use the constructor requiring the quadruplet.
     */
    @Deprecated
    public ServiceUnavailableException(final String message, final Throwable cause) {
        // Leaves method and URL null, so getMethod and getUrl return null for exceptions built
        // this way.
        this(null, null, message, cause);
    }

    public ServiceUnavailableException(@Nullable final HttpMethod method, @Nullable final URI url, @Nonnull final String message, @Nullable final Throwable cause) {
        super(method, url, message, SC_SERVICE_UNAVAILABLE, cause);
    }

}
