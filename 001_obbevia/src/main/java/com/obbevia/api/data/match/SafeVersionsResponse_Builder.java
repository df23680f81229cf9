package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Base of SafeVersionsResponse.Builder. Every method casts this to that builder type.
 */
abstract class SafeVersionsResponse_Builder {
  /**
   * Returns a builder with attribute values copied from the provided {@code com.obbevia.api.data.match.SafeVersionsResponse} instance.
   * @param instance The instance from which to copy values
   * @return A builder with attribute values copied from the provided instance
   */
  public static SafeVersionsResponse.Builder from(SafeVersionsResponse instance) {
    // Rebuilding through toBuilder keeps a Partial partial. Other implementations are copied into
    // a fresh builder.
    if (instance instanceof SafeVersionsResponse_Builder.Rebuildable) {
      return ((SafeVersionsResponse_Builder.Rebuildable) instance).toBuilder();
    }
    else {
      return new SafeVersionsResponse.Builder().mergeFrom(instance);
    }
  }

  private abstract static class Rebuildable implements SafeVersionsResponse {
    public abstract SafeVersionsResponse.Builder toBuilder();
  }

  private static final class Value extends SafeVersionsResponse_Builder.Rebuildable {
    private final SafeVersionsQuery safeVersionsQuery;
    private final ImmutableMap<Long, List<SafeVersionsResponse.SafeVersion>> safeVersions;

    private Value(SafeVersionsResponse_Builder builder) {
      // A query that was never set becomes an empty built query, so a built Value never returns
      // null here.
      if (builder.safeVersionsQuery == null) {
        this.safeVersionsQuery = new SafeVersionsQuery.Builder().build();
      }
      else if (builder.safeVersionsQuery instanceof SafeVersionsQuery) {
        this.safeVersionsQuery = (SafeVersionsQuery) builder.safeVersionsQuery;
      }
      else {
        SafeVersionsQuery.Builder safeVersionsQueryBuilder = (SafeVersionsQuery.Builder) builder.safeVersionsQuery;
        this.safeVersionsQuery = safeVersionsQueryBuilder.build();
      }
      // Only the map is copied; the lists inside are shared with the builder's caller. A null
      // value inserted through mutateSafeVersions makes copyOf throw NullPointerException.
      this.safeVersions = ImmutableMap.copyOf(builder.safeVersions);
    }

    @JsonProperty("safeVersionsQuery")
    @Override
    public SafeVersionsQuery getSafeVersionsQuery() {
      return safeVersionsQuery;
    }

    @JsonProperty("safeVersions")
    @Override
    public Map<Long, List<SafeVersionsResponse.SafeVersion>> getSafeVersions() {
      return safeVersions;
    }

    @Override
    public SafeVersionsResponse.Builder toBuilder() {
      SafeVersionsResponse_Builder builder = new SafeVersionsResponse.Builder();
      // The query goes back into a nested builder, so the rebuilt builder can be edited in place
      // through getSafeVersionsQueryBuilder.
      builder.safeVersionsQuery = new SafeVersionsQuery.Builder()
          .mergeFrom(safeVersionsQuery);
      builder.safeVersions.putAll(safeVersions);
      return (SafeVersionsResponse.Builder) builder;
    }

    /**
     * This instance is equal to all instances of {@code Value} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof SafeVersionsResponse_Builder.Value)) return false;
      SafeVersionsResponse_Builder.Value other = (SafeVersionsResponse_Builder.Value) obj;
      return Objects.equals(safeVersionsQuery, other.safeVersionsQuery)
          && Objects.equals(safeVersions, other.safeVersions);
    }

    @Override
    public int hashCode() {
      return Objects.hash(safeVersionsQuery, safeVersions);
    }

    @Override
    public String toString() {
      return "SafeVersionsResponse{"
          + "safeVersionsQuery=" + safeVersionsQuery
          + ", safeVersions=" + safeVersions
          + "}";
    }
  }

  private static final class Partial extends SafeVersionsResponse_Builder.Rebuildable {
    private final SafeVersionsQuery safeVersionsQuery;
    private final ImmutableMap<Long, List<SafeVersionsResponse.SafeVersion>> safeVersions;

    Partial(
        SafeVersionsResponse_Builder builder) {
      if (builder.safeVersionsQuery == null) {
        // A missing query becomes a partial query, so a Partial holds no fully built parts.
        this.safeVersionsQuery = new SafeVersionsQuery.Builder().buildPartial();
      }
      else if (builder.safeVersionsQuery instanceof SafeVersionsQuery) {
        this.safeVersionsQuery = (SafeVersionsQuery) builder.safeVersionsQuery;
      }
      else {
        SafeVersionsQuery.Builder safeVersionsQueryBuilder = (SafeVersionsQuery.Builder) builder.safeVersionsQuery;
        this.safeVersionsQuery = safeVersionsQueryBuilder.buildPartial();
      }
      this.safeVersions = ImmutableMap.copyOf(builder.safeVersions);
    }

    @JsonProperty("safeVersionsQuery")
    @Override
    public SafeVersionsQuery getSafeVersionsQuery() {
      return safeVersionsQuery;
    }

    @JsonProperty("safeVersions")
    @Override
    public Map<Long, List<SafeVersionsResponse.SafeVersion>> getSafeVersions() {
      return safeVersions;
    }

    @Override
    public SafeVersionsResponse.Builder toBuilder() {
      // PartialBuilder makes build() on the rebuilt builder yield another Partial.
      SafeVersionsResponse_Builder builder = new PartialBuilder();
      builder.safeVersionsQuery = new SafeVersionsQuery.Builder()
          .mergeFrom(safeVersionsQuery);
      builder.safeVersions.putAll(safeVersions);
      return (SafeVersionsResponse.Builder) builder;
    }

    private static class PartialBuilder extends SafeVersionsResponse.Builder {
      @Override
      public SafeVersionsResponse build() {
        return buildPartial();
      }
    }

    /**
     * This instance is equal to all instances of {@code Partial} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof SafeVersionsResponse_Builder.Partial)) return false;
      SafeVersionsResponse_Builder.Partial other = (SafeVersionsResponse_Builder.Partial) obj;
      return Objects.equals(safeVersionsQuery, other.safeVersionsQuery)
          && Objects.equals(safeVersions, other.safeVersions);
    }

    @Override
    public int hashCode() {
      return Objects.hash(safeVersionsQuery, safeVersions);
    }

    @Override
    public String toString() {
      return "partial SafeVersionsResponse{"
          + "safeVersionsQuery=" + safeVersionsQuery
          + ", safeVersions=" + safeVersions
          + "}";
    }
  }

  // Holds either a built SafeVersionsQuery or a SafeVersionsQuery.Builder
  private Object safeVersionsQuery = null;
  /**
   * Insertion-ordered, and that order carries into the built ImmutableMap. The map is final and
   * owned by this builder: it is cleared in place, never replaced.
   */
  private final LinkedHashMap<Long, List<SafeVersionsResponse.SafeVersion>> safeVersions = new LinkedHashMap<Long, List<SafeVersionsResponse.SafeVersion>>();

  /**
   * Sets or replaces the value for the {@link SafeVersionsResponse#getSafeVersionsQuery() safeVersionsQuery} attribute.
   * If a nested builder is already in use, it is cleared and filled from the given value.
   * @param safeVersionsQuery The value for safeVersionsQuery
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("safeVersionsQuery")
  public SafeVersionsResponse.Builder setSafeVersionsQuery(SafeVersionsQuery safeVersionsQuery) {
    Objects.requireNonNull(safeVersionsQuery);
    // A stored value, or no value, is simply replaced. An existing nested builder is cleared and
    // refilled instead, so references to it from getSafeVersionsQueryBuilder stay attached.
    if (this.safeVersionsQuery == null
        || this.safeVersionsQuery instanceof SafeVersionsQuery) {
      this.safeVersionsQuery = safeVersionsQuery;
    }
    else {
      SafeVersionsQuery.Builder builder =
          (SafeVersionsQuery.Builder) this.safeVersionsQuery;
      builder.clear();
      builder.mergeFrom(safeVersionsQuery);
    }
    return (SafeVersionsResponse.Builder) this;
  }

  /**
   * Sets or replaces the value for the {@link SafeVersionsResponse#getSafeVersionsQuery() safeVersionsQuery} attribute
   * with the value built by the given builder.
   * @param safeVersionsQuery A builder to set the value of safeVersionsQuery
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsResponse.Builder setSafeVersionsQuery(SafeVersionsQuery.Builder safeVersionsQuery) {
    // The given builder is built now; changes made to it afterwards are not seen here.
    return setSafeVersionsQuery(safeVersionsQuery.build());
  }

  /**
   * Provides mutator to modify the existing or default value of the {@link SafeVersionsResponse#getSafeVersionsQuery() safeVersionsQuery} attribute.
   * Use of this method initializes the value to modify with the existing mutable value.
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsResponse.Builder mutateSafeVersionsQuery(Consumer<SafeVersionsQuery.Builder> mutator) {
    mutator.accept(getSafeVersionsQueryBuilder());
    return (SafeVersionsResponse.Builder) this;
  }

  /**
   * Returns builder for the {@link SafeVersionsResponse#getSafeVersionsQuery() safeVersionsQuery} attribute.
   * Use of this method initializes builder with existing current value or new empty builder.
   * @return builder for safeVersionsQuery
   */
  public SafeVersionsQuery.Builder getSafeVersionsQueryBuilder() {
    // Turns the field into a nested builder: null becomes an empty builder and a built value is
    // copied into one. It then stays a builder until clear() resets it or replaces its contents.
    if (safeVersionsQuery == null) {
      safeVersionsQuery = new SafeVersionsQuery.Builder();
    }
    else if (safeVersionsQuery instanceof SafeVersionsQuery) {
      SafeVersionsQuery value = (SafeVersionsQuery) safeVersionsQuery;
      safeVersionsQuery = new SafeVersionsQuery.Builder().mergeFrom(value);
    }
    SafeVersionsQuery.Builder result = (SafeVersionsQuery.Builder) safeVersionsQuery;
    return result;
  }

  /**
   * Put an entry to the {@link SafeVersionsResponse#getSafeVersions() safeVersions} map.
   * @param key The key in the map entry
   * @param value The associated value in the map entry
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsResponse.Builder putSafeVersions(long key, List<SafeVersionsResponse.SafeVersion> value) {
    // Null lists are rejected here. A key already present has its list replaced.
    Objects.requireNonNull(value);
    safeVersions.put(key, value);
    return (SafeVersionsResponse.Builder) this;
  }

  /**
   * Copy all entries contained in {@link Map map} to the {@link SafeVersionsResponse#getSafeVersions() safeVersions} map.
   * @param map The map entries to be added to the map
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("safeVersions")
  public SafeVersionsResponse.Builder putAllSafeVersions(Map<? extends Long, ? extends List<SafeVersionsResponse.SafeVersion>> map) {
    // Also the Jackson setter for "safeVersions". A null key throws NullPointerException when
    // unboxed, and entries before it stay added.
    for (Map.Entry<? extends Long, ? extends List<SafeVersionsResponse.SafeVersion>> entry : map.entrySet()) {
      putSafeVersions(entry.getKey(), entry.getValue());
    }
    return (SafeVersionsResponse.Builder) this;
  }

  /**
   * Removes entries with the specified key.
   * @param key The key of the entry to be removed
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsResponse.Builder removeSafeVersions(long key) {
    safeVersions.remove(key);
    return (SafeVersionsResponse.Builder) this;
  }

  /**
   * Applies the {@code consumer} to the mutable {@link SafeVersionsResponse#getSafeVersions() safeVersions} map.
   * @param consumer The consumer that will accept the map
   * @return {@code this} builder for use in a chained invocation
   * @see #clearSafeVersions()
   * @see #removeSafeVersions(long)
   */
  public SafeVersionsResponse.Builder mutateSafeVersions(Consumer<? super Map<Long, List<SafeVersionsResponse.SafeVersion>>> consumer) {
    // The consumer gets the live map. Unlike putSafeVersions, it can insert nulls, which build()
    // then rejects.
    consumer.accept(safeVersions);
    return (SafeVersionsResponse.Builder) this;
  }

  /**
   * Clears the value of the {@link SafeVersionsResponse#getSafeVersions() safeVersions} map.
   * Use in combination with {@link #removeSafeVersions(long) #removeSafeVersions} or
   * {@link #mutateSafeVersions(Consumer) mutate} to get a modified collection.
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsResponse.Builder clearSafeVersions() {
    safeVersions.clear();
    return (SafeVersionsResponse.Builder) this;
  }

  /**
   * Use in combination with {@link #removeSafeVersions(long) #removeSafeVersions} or {@link #mutateSafeVersions(Consumer) mutate} to get a modified collection.
   * @return A view of the entries.
   */
  public Map<Long, List<SafeVersionsResponse.SafeVersion>> getSafeVersions() {
    return Collections.unmodifiableMap(safeVersions);
  }

  /**
   * Fill a builder with attribute values from the provided {@code com.obbevia.api.data.match.SafeVersionsResponse} instance.
   * An existing safeVersionsQuery is merged with the given one.
   * Map entries will be added, not replaced.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsResponse.Builder mergeFrom(SafeVersionsResponse instance) {
    // With no query yet, the given one is stored as is. Otherwise both are merged in a nested
    // builder, combining their component ids.
    if (safeVersionsQuery == null) {
      this.safeVersionsQuery = instance.getSafeVersionsQuery();
    }
    else {
      this.getSafeVersionsQueryBuilder().mergeFrom(instance.getSafeVersionsQuery());
    }
    // A key already present is overwritten with the incoming list; lists are not concatenated.
    putAllSafeVersions(instance.getSafeVersions());
    return (SafeVersionsResponse.Builder) this;
  }

  public SafeVersionsResponse.Builder mergeFrom(SafeVersionsResponse.Builder builder) {
    // Throws ClassCastException for a builder that does not extend this class.
    SafeVersionsResponse_Builder abstractBuilder = (SafeVersionsResponse_Builder) builder;
    if (abstractBuilder.safeVersionsQuery == null) {
      // nothing to merge
    }
    else if (abstractBuilder.safeVersionsQuery instanceof SafeVersionsQuery) {
      SafeVersionsQuery value = (SafeVersionsQuery) abstractBuilder.safeVersionsQuery;
      if (safeVersionsQuery == null) {
        safeVersionsQuery = value;
      }
      else {
        getSafeVersionsQueryBuilder().mergeFrom(value);
      }
    }
    else {
      // The other side's field is already a builder, so its getSafeVersionsQueryBuilder returns
      // that builder without changing it.
      getSafeVersionsQueryBuilder()
          .mergeFrom(abstractBuilder.getSafeVersionsQueryBuilder());
    }
    putAllSafeVersions(abstractBuilder.safeVersions);
    return (SafeVersionsResponse.Builder) this;
  }

  /**
   * Resets the state of this builder.
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsResponse.Builder clear() {
    // A built value is dropped. A nested builder is kept and cleared, so references to it remain
    // attached to this builder.
    if (safeVersionsQuery == null
        || safeVersionsQuery instanceof SafeVersionsQuery) {
      this.safeVersionsQuery = null;
    }
    else {
      SafeVersionsQuery.Builder builder =
          (SafeVersionsQuery.Builder) this.safeVersionsQuery;
      builder.clear();
    }
    safeVersions.clear();
    return (SafeVersionsResponse.Builder) this;
  }

  /**
   * Builds a new {@link SafeVersionsResponse SafeVersionsResponse}.
   * @return An immutable instance of SafeVersionsResponse
   */
  public SafeVersionsResponse build() {
    // Value copies the map, so this builder stays usable after build().
    return new SafeVersionsResponse_Builder.Value(this);
  }

  @VisibleForTesting
  public SafeVersionsResponse buildPartial() {
    return new SafeVersionsResponse_Builder.Partial(this);
  }
}
