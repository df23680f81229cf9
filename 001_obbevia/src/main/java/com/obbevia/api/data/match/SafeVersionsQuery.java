/*
 * Declares a query holding a set of component ids, which Jackson deserializes through its nested
 * Builder.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Set;

@JsonDeserialize(builder = SafeVersionsQuery.Builder.class)
public interface SafeVersionsQuery {
  Set<Long> getComponentIds();

  class Builder extends SafeVersionsQuery_Builder {}
}
