/*
 * Declares the reduced view of a match query (the vulnerable-methods flag and the evidence) that
 * Jackson builds from JSON through the nested Builder.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.evidence.Evidence;

import java.util.Collection;

/**
 * An abstraction on a MatchQuery that is used internally inside Match.
 */
@JsonDeserialize(builder = MatchQueryInternal.Builder.class)
public interface MatchQueryInternal {
  boolean vulnMethods();
  Collection<Evidence> evidence();

  /**
   * Unknown JSON fields are skipped during builder deserialization instead of failing it.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  class Builder extends com.obbevia.api.data.match.MatchQueryInternal_Builder {
  }
}
