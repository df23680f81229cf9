/*
 * Reports a failed evaluation that carries only an error message. failed() always returns true,
 * the result collection is always empty and immutable, and the text form is the bare message.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Collections;

public class EvalFailure implements EvalResult {

    @JsonProperty
    private String message;

    public EvalFailure(@JsonProperty("message") final String message) {
        this.message = message;
    }

    @Override
    public boolean failed() {
        return true;
    }

    @Override
    public Collection<Result> getResults() {
        return Collections.emptySet();
    }

    @Override
    public String toString() {
        return message;
    }

    public String getMessage() {
        return message;
    }
}
