/*
 * Represents an HTTP 500 response. Both deprecated constructors pass a null method, URL and
 * message to the four-argument one, which fixes the status at SC_INTERNAL_SERVER_ERROR.
 */
package com.obbevia.api.data.exceptions;

import java.net.URI;

import javax.annotation.Nullable;

public class ServiceInternalServerErrorException extends ServiceException {

    private static final long serialVersionUID = 1L;

    @Deprecated
    public ServiceInternalServerErrorException() {
        this(null, null, null, null);
    }

    @Deprecated
    public ServiceInternalServerErrorException(final Throwable cause) {
        this(null, null, null, cause);
    }

    public ServiceInternalServerErrorException(@Nullable final HttpMethod method, @Nullable final URI url, @Nullable final String message, @Nullable final Throwable cause) {
        // The status code is always 500, whatever the caller passes.
        super(method, url, message, SC_INTERNAL_SERVER_ERROR, cause);
    }

}
