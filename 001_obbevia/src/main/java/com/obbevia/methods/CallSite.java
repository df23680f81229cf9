/*
 * Immutable value for one call edge, read from JSON through its four-argument constructor.
 */
package com.obbevia.methods;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A call from caller to callee at a line of a file. Equality takes any CallSite, so a
 * {@link CHACallSite} equals the plain call site with the same four parts.
 */
public class CallSite {

  private final MethodInfo caller;
  private final MethodInfo callee;
  private final String fileName;
  private final int lineNumber;

  @JsonCreator
  public CallSite(
      @JsonProperty("caller") MethodInfo caller,
      @JsonProperty("callee") MethodInfo callee,
      @JsonProperty("fileName") String fileName,
      @JsonProperty("lineNumber") int lineNumber) {
    this.caller = caller;
    this.callee = callee;
    this.fileName = fileName;
    this.lineNumber = lineNumber;
  }

  public MethodInfo getCaller() {
    return caller;
  }

  public MethodInfo getCallee() {
    return callee;
  }

  public String getFileName() {
    return fileName;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Equality ignores any subclass fields, so two call sites that differ only in those are the
    // same graph edge and the same key in hashed sets.
    if (!(o instanceof CallSite)) {
      return false;
    }
    CallSite that = (CallSite) o;
    return lineNumber == that.lineNumber
        && Objects.equals(caller, that.caller)
        && Objects.equals(callee, that.callee)
        && Objects.equals(fileName, that.fileName);
  }

  @Override
  public int hashCode() {
    // Hashes the same four parts that equals compares, so equal call sites of different classes
    // hash alike.
    return Objects.hash(caller, callee, fileName, lineNumber);
  }

  @Override
  public String toString() {
    // Renders as caller -> callee (file:line), e.g. "A -> B (A.java:12)".
    return caller + " -> " + callee + " (" + fileName + ":" + lineNumber + ")";
  }
}
