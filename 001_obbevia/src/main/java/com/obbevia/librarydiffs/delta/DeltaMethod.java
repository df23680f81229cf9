/*
 * Holds one delta entry as it appears in JSON: a method, its op under the key "changeType", and a
 * tag left out of the output when null.
 */
package com.obbevia.librarydiffs.delta;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obbevia.methods.MethodInfo;

public class DeltaMethod {
    private final MethodInfo method;
    private final Op op;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String tag;

    @JsonCreator
    public DeltaMethod(
            @JsonProperty("method") MethodInfo method,
            @JsonProperty("changeType") Op op,
            @JsonProperty("tag") String tag) {
        this.method = method;
        // This check stops UNKNOWN from being written out or read back in, because both directions
        // build a DeltaMethod.
        if (op == Op.UNKNOWN) {
            throw new IllegalStateException("UNKNOWN should not be persisted");
        }
        this.op = op;
        this.tag = tag;
    }

    /**
     * Copies both the method and the tag from the TaggedMethod.
     */
    public DeltaMethod(TaggedMethod method, Op op) {
        this(method.getMethod(), op, method.getTag());
    }

    public Op getOp() {
        return op;
    }

    public MethodInfo getMethod() {
        return method;
    }

    public String getTag() {
        return tag;
    }
}
