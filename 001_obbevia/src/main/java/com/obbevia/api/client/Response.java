package com.obbevia.api.client;

/**
 * The answer to a request: its HTTP status and its decoded body.
 */
public class Response<T> {

    private final int status;
    private final T entity;

    public Response(int status, T entity) {
        this.status = status;
        this.entity = entity;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The decoded body, or null when the answer had none.
     */
    public T getEntity() {
        return entity;
    }
}
