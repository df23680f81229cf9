/*
 * An unchecked exception tagged with a Type. Because it extends RuntimeException, callers are not
 * forced to catch it, even where a throws clause names it.
 */
package com.obbevia.api.client;

import javax.annotation.Nonnull;

public class ScanUsageException extends RuntimeException {
    /**
     * The kind of scan usage failure.
     */
    public enum Type {
        MIN_VERSION_REQUIRED,
        PAYMENT_REQUIRED,
        TOO_MANY_REQUESTS,
    }

    public final Type type;

    public ScanUsageException(@Nonnull String msg, @Nonnull Type type) {
        super(msg);
        this.type = type;
    }

    public Type getType() { return type; }
}
