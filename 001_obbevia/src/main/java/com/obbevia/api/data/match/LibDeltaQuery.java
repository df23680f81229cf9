/*
 * Describes a request for library deltas as a set of QueryPair entries, each holding a from
 * string, a to string and a library id. Jackson builds instances through the nested Builder, whose
 * behaviour comes from LibDeltaQuery_Builder.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

@JsonDeserialize(builder = LibDeltaQuery.Builder.class)
public interface LibDeltaQuery {

  Set<QueryPair> getQueryPairs();

  @JsonIgnoreProperties(ignoreUnknown = true)
  class QueryPair {
    @JsonProperty
    private String from;
    @JsonProperty
    private String to;
    @JsonProperty
    private long libraryId;

    /**
     * No-argument constructor so that Jackson can create an instance and then fill the three
     * annotated private fields directly.
     */
    QueryPair() { }

    public QueryPair(@Nonnull String from, @Nonnull String to, long libraryId) {
      this.from = from;
      this.to = to;
      this.libraryId = libraryId;
    }

    /**
     * Compares all three fields (libraryId through boxing), so a set of pairs keeps one entry per
     * distinct from, to and id combination.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      QueryPair queryPair = (QueryPair) o;
      return Objects.equals(from, queryPair.from) &&
              Objects.equals(to, queryPair.to) &&
              Objects.equals(libraryId, queryPair.libraryId);
    }

    @Override
    public int hashCode() {
      return Objects.hash(from, to, libraryId);
    }

    @Override
    public String toString() {
      return "QueryPair{" +
              "from='" + from + '\'' +
              ", to='" + to + '\'' +
              ", libraryId='" + libraryId + '\'' +
              '}';
    }

    @Nonnull
    public String getFrom() {
      return from;
    }

    @Nonnull
    public String getTo() {
      return to;
    }

    public long getLibraryId() {
      return libraryId;
    }
  }

  class Builder extends LibDeltaQuery_Builder {

  }
}
