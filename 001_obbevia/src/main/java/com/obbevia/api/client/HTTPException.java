/*
 * An IOException that also carries an HTTP status code, with a message built from the method, URL
 * and code; only this package can create one.
 */
package com.obbevia.api.client;

import java.io.IOException;

public class HTTPException extends IOException {

    private final int statusCode;

    HTTPException(Client.Method method, String url, int statusCode) {
        super(String.format("HTTPException: %s %s %d", method, url, statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
