package com.obbevia.methods;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A call site with its dispatch kind, as class-hierarchy analysis needs it. Equality is that of
 * {@link CallSite}, so the call type takes no part in it.
 */
public class CHACallSite extends CallSite {

  public enum CallType {
    STATIC,
    VIRTUAL
  }

  private final CallType callType;

  @JsonCreator
  public CHACallSite(
      @JsonProperty("caller") MethodInfo caller,
      @JsonProperty("callee") MethodInfo callee,
      @JsonProperty("fileName") String fileName,
      @JsonProperty("lineNumber") int lineNumber,
      @JsonProperty("callType") CallType callType) {
    super(caller, callee, fileName, lineNumber);
    this.callType = callType;
  }

  public CallType getCallType() {
    return callType;
  }

  public CallSite toCallSite() {
    return new CallSite(getCaller(), getCallee(), getFileName(), getLineNumber());
  }

  @Override
  public String toString() {
    return super.toString() + " " + callType;
  }
}
