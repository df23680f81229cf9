/*
 * Describes the answer to a LibDeltaQuery: a list that pairs each QueryPair with the LibDelta of
 * TaggedMethod computed for it, plus a set of QueryPairs reported as assumed broken updates.
 * Jackson deserialises it through the nested Builder, whose behaviour comes from
 * LibDeltaResponse_Builder.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.librarydiffs.delta.LibDelta;
import com.obbevia.librarydiffs.delta.TaggedMethod;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

@JsonDeserialize(builder = LibDeltaResponse.Builder.class)
public interface LibDeltaResponse {

  List<QueryPairAndLibDelta> getQueryPairAndLibDeltas();

  Set<LibDeltaQuery.QueryPair> getAssumedBrokenUpdates();

  @JsonIgnoreProperties(ignoreUnknown = true)
  class QueryPairAndLibDelta {
    @JsonProperty
    private LibDeltaQuery.QueryPair queryPair;
    @JsonProperty
    private LibDelta<TaggedMethod> libDelta;

    /**
     * Jackson uses this no-argument constructor and sets the annotated private fields directly,
     * skipping unknown JSON properties.
     */
    QueryPairAndLibDelta() { }

    public QueryPairAndLibDelta(@Nonnull LibDeltaQuery.QueryPair queryPair, @Nonnull LibDelta libDelta) {
      this.queryPair = queryPair;
      this.libDelta = libDelta;
    }

    /**
     * Two entries are equal only when both the pair and the delta are equal, so the result also
     * depends on LibDelta's own equals.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      QueryPairAndLibDelta that = (QueryPairAndLibDelta) o;
      return Objects.equals(queryPair, that.queryPair) &&
              Objects.equals(libDelta, that.libDelta);
    }

    @Override
    public int hashCode() {
      return Objects.hash(queryPair, libDelta);
    }

    @Override
    public String toString() {
      return "QueryPairAndLibDelta{" +
              "queryPair=" + queryPair +
              ", libDelta=" + libDelta +
              '}';
    }

    @Nonnull
    public LibDeltaQuery.QueryPair getQueryPair() {
      return queryPair;
    }

    @Nonnull
    public LibDelta<TaggedMethod> getLibDelta() {
      return libDelta;
    }
  }

  class Builder extends LibDeltaResponse_Builder {

  }
}
