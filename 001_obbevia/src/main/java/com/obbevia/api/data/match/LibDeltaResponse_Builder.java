/*
 * Builds immutable LibDeltaResponse objects holding an ordered list of query-pair/lib-delta
 * entries and a set of query pairs assumed broken. Both builder fields start as shared empty Guava
 * immutable collections. The first call that changes or exposes one swaps it for an ArrayList or
 * LinkedHashSet, so a builder seeded from a value shares that value's collections until it writes.
 * build() and buildPartial() copy the current contents into Value or Partial, and both turn back
 * into builders through toBuilder(), which from() prefers when given one of them.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.BaseStream;

abstract class LibDeltaResponse_Builder {

  /**
   * Value and Partial instances reuse their own collections through toBuilder(); any other
   * LibDeltaResponse implementation is copied element by element via mergeFrom.
   */
  public static LibDeltaResponse.Builder from(LibDeltaResponse value) {
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new LibDeltaResponse.Builder().mergeFrom(value);
    }
  }

  /**
   * Holds the shared empty immutable list, an immutable list taken from a value, or (after any
   * write or get call) a private ArrayList; each mutator checks which one before writing.
   */
  private List<LibDeltaResponse.QueryPairAndLibDelta> queryPairAndLibDeltas = ImmutableList.of();
  /**
   * Uses the same copy-on-write scheme as the list but converts to a LinkedHashSet, which keeps
   * insertion order and drops duplicates: adding pairs A, B, A leaves [A, B].
   */
  private Set<LibDeltaQuery.QueryPair> assumedBrokenUpdates = ImmutableSet.of();

  public LibDeltaResponse.Builder addQueryPairAndLibDeltas(LibDeltaResponse.QueryPairAndLibDelta element) {
    // Copies into an ArrayList before the first add because immutable lists throw on add; later
    // calls skip this because the field is already mutable.
    if (queryPairAndLibDeltas instanceof ImmutableList) {
      queryPairAndLibDeltas = new ArrayList<>(queryPairAndLibDeltas);
    }
    // A null element throws NullPointerException, and elements added before it stay in place.
    queryPairAndLibDeltas.add(Objects.requireNonNull(element));
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder addQueryPairAndLibDeltas(LibDeltaResponse.QueryPairAndLibDelta... elements) {
    return addAllQueryPairAndLibDeltas(Arrays.asList(elements));
  }

  public LibDeltaResponse.Builder addAllQueryPairAndLibDeltas(Spliterator<? extends LibDeltaResponse.QueryPairAndLibDelta> elements) {
    // 0x40 is Spliterator.SIZED. Capacity is reserved only when the exact size is known: 3
    // existing entries plus a sized source of 5 gives ensureCapacity(8). An empty or unsized
    // source skips this.
    if ((elements.characteristics() & 0x40) != 0) {
      long elementsSize = elements.estimateSize();
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (queryPairAndLibDeltas instanceof ImmutableList) {
          queryPairAndLibDeltas = new ArrayList<>(queryPairAndLibDeltas);
        }
        ((ArrayList<LibDeltaResponse.QueryPairAndLibDelta>) queryPairAndLibDeltas).ensureCapacity(queryPairAndLibDeltas.size() + (int) elementsSize);
      }
    }
    // Every element still goes through the single-element add, so each one gets the null check.
    elements.forEachRemaining(this::addQueryPairAndLibDeltas);
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder addAllQueryPairAndLibDeltas(BaseStream<? extends LibDeltaResponse.QueryPairAndLibDelta, ?> elements) {
    return addAllQueryPairAndLibDeltas(elements.spliterator());
  }

  /**
   * Jackson passes the JSON array for this property here when deserializing into the builder, and
   * it is appended to any existing entries.
   */
  @JsonProperty("queryPairAndLibDeltas")
  public LibDeltaResponse.Builder addAllQueryPairAndLibDeltas(Iterable<? extends LibDeltaResponse.QueryPairAndLibDelta> elements) {
    return addAllQueryPairAndLibDeltas(elements.spliterator());
  }

  /**
   * The mutator receives the builder's own mutable list, so its changes apply directly without
   * passing through addQueryPairAndLibDeltas.
   */
  public LibDeltaResponse.Builder mutateQueryPairAndLibDeltas(Consumer<? super List<LibDeltaResponse.QueryPairAndLibDelta>> mutator) {
    if (queryPairAndLibDeltas instanceof ImmutableList) {
      queryPairAndLibDeltas = new ArrayList<>(queryPairAndLibDeltas);
    }
    mutator.accept(queryPairAndLibDeltas);
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder clearQueryPairAndLibDeltas() {
    // An immutable list is replaced by the empty singleton because it cannot be cleared. A mutable
    // list is emptied in place so views returned by getQueryPairAndLibDeltas stay live.
    if (queryPairAndLibDeltas instanceof ImmutableList) {
      queryPairAndLibDeltas = ImmutableList.of();
    } else {
      queryPairAndLibDeltas.clear();
    }
    return (LibDeltaResponse.Builder) this;
  }

  public List<LibDeltaResponse.QueryPairAndLibDelta> getQueryPairAndLibDeltas() {
    // Converting first pins the field to one mutable object, so the returned read-only view keeps
    // showing later adds and clears instead of going stale when a write swaps the field.
    if (queryPairAndLibDeltas instanceof ImmutableList) {
      queryPairAndLibDeltas = new ArrayList<>(queryPairAndLibDeltas);
    }
    return Collections.unmodifiableList(queryPairAndLibDeltas);
  }

  public LibDeltaResponse.Builder addAssumedBrokenUpdates(LibDeltaQuery.QueryPair element) {
    if (assumedBrokenUpdates instanceof ImmutableSet) {
      assumedBrokenUpdates = new LinkedHashSet<>(assumedBrokenUpdates);
    }
    // The set ignores a pair that is already present, and a null pair throws NullPointerException.
    assumedBrokenUpdates.add(Objects.requireNonNull(element));
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder addAssumedBrokenUpdates(LibDeltaQuery.QueryPair... elements) {
    return addAllAssumedBrokenUpdates(Arrays.asList(elements));
  }

  public LibDeltaResponse.Builder addAllAssumedBrokenUpdates(Spliterator<? extends LibDeltaQuery.QueryPair> elements) {
    elements.forEachRemaining(this::addAssumedBrokenUpdates);
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder addAllAssumedBrokenUpdates(BaseStream<? extends LibDeltaQuery.QueryPair, ?> elements) {
    return addAllAssumedBrokenUpdates(elements.spliterator());
  }

  @JsonProperty("assumedBrokenUpdates")
  public LibDeltaResponse.Builder addAllAssumedBrokenUpdates(Iterable<? extends LibDeltaQuery.QueryPair> elements) {
    // Jackson also uses this overload for the JSON set; it iterates directly, with no size hint.
    elements.forEach(this::addAssumedBrokenUpdates);
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder removeAssumedBrokenUpdates(LibDeltaQuery.QueryPair element) {
    if (assumedBrokenUpdates instanceof ImmutableSet) {
      assumedBrokenUpdates = new LinkedHashSet<>(assumedBrokenUpdates);
    }
    // Removing an absent pair leaves the contents unchanged, but an immutable set is still
    // converted to a mutable copy.
    assumedBrokenUpdates.remove(Objects.requireNonNull(element));
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder mutateAssumedBrokenUpdates(Consumer<? super Set<LibDeltaQuery.QueryPair>> mutator) {
    if (assumedBrokenUpdates instanceof ImmutableSet) {
      assumedBrokenUpdates = new LinkedHashSet<>(assumedBrokenUpdates);
    }
    mutator.accept(assumedBrokenUpdates);
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder clearAssumedBrokenUpdates() {
    if (assumedBrokenUpdates instanceof ImmutableSet) {
      assumedBrokenUpdates = ImmutableSet.of();
    } else {
      assumedBrokenUpdates.clear();
    }
    return (LibDeltaResponse.Builder) this;
  }

  public Set<LibDeltaQuery.QueryPair> getAssumedBrokenUpdates() {
    if (assumedBrokenUpdates instanceof ImmutableSet) {
      assumedBrokenUpdates = new LinkedHashSet<>(assumedBrokenUpdates);
    }
    return Collections.unmodifiableSet(assumedBrokenUpdates);
  }

  public LibDeltaResponse.Builder mergeFrom(LibDeltaResponse value) {
    // A Value's lists are already immutable, so a builder still holding the empty singleton adopts
    // a copy of them directly. The identity check fails for a builder cleared after becoming
    // mutable, and such a builder appends instead.
    if (value instanceof Value) {
      if (queryPairAndLibDeltas == ImmutableList.<LibDeltaResponse.QueryPairAndLibDelta>of()) {
        queryPairAndLibDeltas = ImmutableList.copyOf(value.getQueryPairAndLibDeltas());
      } else {
        addAllQueryPairAndLibDeltas(value.getQueryPairAndLibDeltas());
      }
    } else {
      addAllQueryPairAndLibDeltas(value.getQueryPairAndLibDeltas());
    }
    // Merging into the set keeps a pair that is already present once, in its earlier position.
    if (value instanceof Value) {
      if (assumedBrokenUpdates == ImmutableSet.<LibDeltaQuery.QueryPair>of()) {
        assumedBrokenUpdates = ImmutableSet.copyOf(value.getAssumedBrokenUpdates());
      } else {
        addAllAssumedBrokenUpdates(value.getAssumedBrokenUpdates());
      }
    } else {
      addAllAssumedBrokenUpdates(value.getAssumedBrokenUpdates());
    }
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder mergeFrom(LibDeltaResponse.Builder template) {
    // Reads the template's fields directly rather than through its getters, so the template's
    // immutable collections are not converted; its entries are appended to this builder's.
    LibDeltaResponse_Builder base = template;
    addAllQueryPairAndLibDeltas(base.queryPairAndLibDeltas);
    addAllAssumedBrokenUpdates(base.assumedBrokenUpdates);
    return (LibDeltaResponse.Builder) this;
  }

  public LibDeltaResponse.Builder clear() {
    clearQueryPairAndLibDeltas();
    clearAssumedBrokenUpdates();
    return (LibDeltaResponse.Builder) this;
  }

  /**
   * Copies the current contents, so later changes to this builder do not affect the returned
   * value.
   */
  public LibDeltaResponse build() {
    return new Value(this);
  }

  @VisibleForTesting
  public LibDeltaResponse buildPartial() {
    return new Partial(this);
  }

  private static abstract class Rebuildable implements LibDeltaResponse {
    public abstract LibDeltaResponse.Builder toBuilder();
  }

  private static final class Value extends Rebuildable {
    private final ImmutableList<LibDeltaResponse.QueryPairAndLibDelta> queryPairAndLibDeltas;
    private final ImmutableSet<LibDeltaQuery.QueryPair> assumedBrokenUpdates;

    private Value(LibDeltaResponse_Builder builder) {
      this.queryPairAndLibDeltas = ImmutableList.copyOf(builder.queryPairAndLibDeltas);
      this.assumedBrokenUpdates = ImmutableSet.copyOf(builder.assumedBrokenUpdates);
    }

    @Override
    @JsonProperty("queryPairAndLibDeltas")
    public List<LibDeltaResponse.QueryPairAndLibDelta> getQueryPairAndLibDeltas() {
      return queryPairAndLibDeltas;
    }

    @Override
    @JsonProperty("assumedBrokenUpdates")
    public Set<LibDeltaQuery.QueryPair> getAssumedBrokenUpdates() {
      return assumedBrokenUpdates;
    }

    @Override
    public LibDeltaResponse.Builder toBuilder() {
      // Passes its immutable collections to the new builder without copying; the builder's
      // copy-on-write checks copy them before the first change, so this value is never altered
      // through it.
      LibDeltaResponse_Builder builder = new LibDeltaResponse.Builder();
      builder.queryPairAndLibDeltas = queryPairAndLibDeltas;
      builder.assumedBrokenUpdates = assumedBrokenUpdates;
      return (LibDeltaResponse.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // A Partial with identical contents is unequal because it is not a Value.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(queryPairAndLibDeltas, other.queryPairAndLibDeltas)
          && Objects.equals(assumedBrokenUpdates, other.assumedBrokenUpdates);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
          queryPairAndLibDeltas,
          assumedBrokenUpdates);
    }

    @Override
    public String toString() {
      return "LibDeltaResponse{"
          + "queryPairAndLibDeltas=" + queryPairAndLibDeltas + ", "
          + "assumedBrokenUpdates=" + assumedBrokenUpdates
          + "}";
    }
  }

  private static final class Partial extends Rebuildable {
    private final ImmutableList<LibDeltaResponse.QueryPairAndLibDelta> queryPairAndLibDeltas;
    private final ImmutableSet<LibDeltaQuery.QueryPair> assumedBrokenUpdates;

    Partial(LibDeltaResponse_Builder builder) {
      this.queryPairAndLibDeltas = ImmutableList.copyOf(builder.queryPairAndLibDeltas);
      this.assumedBrokenUpdates = ImmutableSet.copyOf(builder.assumedBrokenUpdates);
    }

    @Override
    @JsonProperty("queryPairAndLibDeltas")
    public List<LibDeltaResponse.QueryPairAndLibDelta> getQueryPairAndLibDeltas() {
      return queryPairAndLibDeltas;
    }

    @Override
    @JsonProperty("assumedBrokenUpdates")
    public Set<LibDeltaQuery.QueryPair> getAssumedBrokenUpdates() {
      return assumedBrokenUpdates;
    }

    /**
     * Partial.toBuilder() returns this builder, whose build() delegates to buildPartial(), so a
     * rebuilt partial value stays a Partial.
     */
    private static class PartialBuilder extends LibDeltaResponse.Builder {
      @Override
      public LibDeltaResponse build() {
        return buildPartial();
      }
    }

    @Override
    public LibDeltaResponse.Builder toBuilder() {
      LibDeltaResponse_Builder builder = new PartialBuilder();
      builder.queryPairAndLibDeltas = queryPairAndLibDeltas;
      builder.assumedBrokenUpdates = assumedBrokenUpdates;
      return (LibDeltaResponse.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(queryPairAndLibDeltas, other.queryPairAndLibDeltas)
          && Objects.equals(assumedBrokenUpdates, other.assumedBrokenUpdates);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
          queryPairAndLibDeltas,
          assumedBrokenUpdates);
    }

    @Override
    public String toString() {
      // The "partial" prefix is the only difference from Value.toString() and tells the two apart
      // in output.
      return "partial LibDeltaResponse{"
          + "queryPairAndLibDeltas=" + queryPairAndLibDeltas + ", "
          + "assumedBrokenUpdates=" + assumedBrokenUpdates
          + "}";
    }
  }
}
