package com.obbevia.api.data.exceptions;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This generic exception thrown from the services indicates an error response from an API over HTTP. The
 * {@link HttpMethod}, {@link URI} and HTTP status code are required metadata to ensure these exceptions are meaningful
 * and actionable for higher level consumers.
 *
 */
public class ServiceException extends RuntimeException {

    /**
     * The subset of HTTP Status Codes utilized by the integration. Additional codes can be added, as necessary, in the
     * future.
     */
    static final int SC_BAD_REQUEST = 400;
    static final int SC_NOT_FOUND = 404;
    static final int SC_INTERNAL_SERVER_ERROR = 500;
    static final int SC_SERVICE_UNAVAILABLE = 503;

    /**
     * The possible enumeration of HTTP Request Methods. Additional methods can be added, as necessary, in the future.
     */
    public enum HttpMethod {
        GET,
        HEAD,
        POST,
        PUT,
        PATCH,
        DELETE,
        OPTIONS,
        TRACE;

        /**
         * Keyed by the exact constant name, so lookups are case-sensitive.
         */
        private static final Map<String, HttpMethod> mappings = new HashMap<>(8);

        static {
            for (HttpMethod httpMethod : values()) {
                mappings.put(httpMethod.name(), httpMethod);
            }
        }

        @Nullable
        public static HttpMethod resolve(final String method) {
            // Returns null for a null name or an unlisted one, such as "get" or "CONNECT", where
            // valueOf would throw.
            return (method != null ? mappings.get(method) : null);
        }
    }

    /**
     * Public entry point for any status code. Unlike the constructor, it rejects a null method or
     * URL with a NullPointerException. The status code is stored without a range check.
     */
    public static ServiceException create(@Nonnull final HttpMethod method,
                                          @Nonnull final URI url,
                                          final int statusCode,
                                          @Nullable final String message,
                                          @Nullable final Throwable cause) {
        return new ServiceException(
                Objects.requireNonNull(method, "HTTP method is required"),
                Objects.requireNonNull(url, "request URL is required"),
                message,
                statusCode,
                cause);
    }

    private final HttpMethod method;
    private final URI url;
    private final int httpStatusCode;

    /**
     * Accepts a null method and URL, which the deprecated subclass constructors pass through.
     */
    ServiceException(@Nullable final HttpMethod method,
                     @Nullable final URI url,
                     @Nullable final String message,
                     final int httpStatusCode,
                     @Nullable final Throwable cause) {

        super(message, cause);
        this.method = method;
        this.url = url;
        this.httpStatusCode = httpStatusCode;
    }

    @Nullable
    public HttpMethod getMethod() {
        return method;
    }

    @Nullable
    public URI getUrl() {
        return url;
    }

    /**
     * Always the matching SC_ constant for the subclasses here; through create it can be any int.
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
