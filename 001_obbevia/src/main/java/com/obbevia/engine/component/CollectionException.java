/*
 * Signals a failed collection, carrying an error type and an optional output log fixed at
 * construction, plus runtime data and scan attributes that same-package code can attach later
 * through chained with-methods.
 */
package com.obbevia.engine.component;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.AgentRuntimeData;
import com.obbevia.api.data.evidence.CollectionErrorType;

import javax.annotation.Nullable;

/**
 * Thrown when collection fails. Carries the error type and, optionally, the
 * output log, the agent runtime data and the scan attributes.
 */
public class CollectionException extends Exception {

    private static final long serialVersionUID = -6538707074572983699L;
    private final CollectionErrorType exceptionType;
    private final String outputLog;
    private AgentRuntimeData agentRuntimeData;
    private ImmutableMap<String, Object> scanAttributes;

    /**
     * Leaves the output log null.
     */
    public CollectionException(CollectionErrorType exceptionType, String message) {
        this(exceptionType, message, null);
    }

    public CollectionException(CollectionErrorType exceptionType, String message, String outputLog) {
        super(message);
        this.exceptionType = exceptionType;
        this.outputLog = outputLog;
    }

    public CollectionException(CollectionErrorType exceptionType, String message, String outputLog, Throwable cause) {
        super(message, cause);
        this.exceptionType = exceptionType;
        this.outputLog = outputLog;
    }
    
    /**
     * Narrows the return type so the call can be chained and still yield a CollectionException;
     * the base class still allows a cause to be set only once, and not after one was passed to a
     * constructor.
     */
    @Override
    public CollectionException initCause(Throwable t) {
        super.initCause(t);
        return this;
    }

    public CollectionErrorType getExceptionType() {
        return exceptionType;
    }

    /**
     * Returns the output log given at construction, which may be null.
     */
    public String getErrorLog() {
        return this.outputLog;
    }

    @Nullable
    public AgentRuntimeData getAgentRuntimeData() { return agentRuntimeData; }

    /**
     * Package-private and mutating, so the exception is not immutable; it returns this so the data
     * can be attached inside a throw expression.
     */
    CollectionException withAgentRuntimeData(AgentRuntimeData agentRuntimeData) {
        this.agentRuntimeData = agentRuntimeData;
        return this;
    }

    @Nullable
    public ImmutableMap<String, Object> getScanAttributes() {
        return scanAttributes;
    }

    CollectionException withScanAttributes(ImmutableMap<String, Object> scanAttributes) {
        this.scanAttributes = scanAttributes;
        return this;
    }
}
