/*
 * Unchecked exception for a bad version range, carrying either the caller's message or a fixed
 * default text.
 */
package com.obbevia.librarian.api.exceptions;

public class InvalidRangeFormatException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidRangeFormatException(final String message) {
        super(message);
    }

    public InvalidRangeFormatException() {
        super("Invalid version range specified.");
    }

}
