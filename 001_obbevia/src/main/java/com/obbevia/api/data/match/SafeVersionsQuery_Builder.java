package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Longs;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.BaseStream;

/**
 * Base of SafeVersionsQuery.Builder. Every method casts this to that builder type, so only that
 * builder or its subclasses should extend it.
 */
abstract class SafeVersionsQuery_Builder {
  /**
   * Returns a builder with attribute values copied from the provided {@code com.obbevia.api.data.match.SafeVersionsQuery} instance.
   * @param instance The instance from which to copy values
   * @return A builder with attribute values copied from the provided instance
   */
  public static SafeVersionsQuery.Builder from(SafeVersionsQuery instance) {
    // Instances made here are rebuilt through toBuilder, so a Partial comes back with a builder
    // whose build() still returns a Partial. Any other implementation is copied into a fresh
    // builder.
    if (instance instanceof SafeVersionsQuery_Builder.Rebuildable) {
      return ((SafeVersionsQuery_Builder.Rebuildable) instance).toBuilder();
    }
    else {
      return new SafeVersionsQuery.Builder().mergeFrom(instance);
    }
  }

  /**
   * Common parent of Value and Partial, so from() can recognise both with one instanceof check.
   */
  private abstract static class Rebuildable implements SafeVersionsQuery {
    public abstract SafeVersionsQuery.Builder toBuilder();
  }

  private static final class Value extends SafeVersionsQuery_Builder.Rebuildable {
    private final ImmutableSet<Long> componentIds;

    private Value(SafeVersionsQuery_Builder builder) {
      this.componentIds = ImmutableSet.copyOf(builder.componentIds);
    }

    @JsonProperty("componentIds")
    @Override
    public Set<Long> getComponentIds() {
      return componentIds;
    }

    @Override
    public SafeVersionsQuery.Builder toBuilder() {
      SafeVersionsQuery_Builder builder = new SafeVersionsQuery.Builder();
      // Sharing the immutable set is allowed because every builder mutator first swaps an
      // ImmutableSet for its own LinkedHashSet copy. Later edits to the builder never reach this
      // instance.
      builder.componentIds = componentIds;
      return (SafeVersionsQuery.Builder) builder;
    }

    /**
     * This instance is equal to all instances of {@code Value} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object obj) {
      // Only another Value can be equal. A Partial or another SafeVersionsQuery implementation
      // with the same ids never is.
      if (!(obj instanceof SafeVersionsQuery_Builder.Value)) return false;
      SafeVersionsQuery_Builder.Value other = (SafeVersionsQuery_Builder.Value) obj;
      return Objects.equals(componentIds, other.componentIds);
    }

    @Override
    public int hashCode() {
      return Objects.hash(componentIds);
    }

    @Override
    public String toString() {
      return "SafeVersionsQuery{componentIds=" + componentIds + "}";
    }
  }

  /**
   * Produced by buildPartial. It holds the same data as Value, but equals, toString and toBuilder
   * keep it distinct.
   */
  private static final class Partial extends SafeVersionsQuery_Builder.Rebuildable {
    private final ImmutableSet<Long> componentIds;

    Partial(
        SafeVersionsQuery_Builder builder) {
      this.componentIds = ImmutableSet.copyOf(builder.componentIds);
    }

    @JsonProperty("componentIds")
    @Override
    public Set<Long> getComponentIds() {
      return componentIds;
    }

    @Override
    public SafeVersionsQuery.Builder toBuilder() {
      // PartialBuilder makes the rebuilt builder produce a Partial again instead of a Value.
      SafeVersionsQuery_Builder builder = new PartialBuilder();
      builder.componentIds = componentIds;
      return (SafeVersionsQuery.Builder) builder;
    }

    private static class PartialBuilder extends SafeVersionsQuery.Builder {
      @Override
      public SafeVersionsQuery build() {
        return buildPartial();
      }
    }

    /**
     * This instance is equal to all instances of {@code Partial} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof SafeVersionsQuery_Builder.Partial)) return false;
      SafeVersionsQuery_Builder.Partial other = (SafeVersionsQuery_Builder.Partial) obj;
      return Objects.equals(componentIds, other.componentIds);
    }

    @Override
    public int hashCode() {
      return Objects.hash(componentIds);
    }

    @Override
    public String toString() {
      return "partial SafeVersionsQuery{componentIds=" + componentIds + "}";
    }
  }

  /**
   * Holds either an ImmutableSet, which may be shared and is copied before any change, or a
   * LinkedHashSet owned by this builder. It starts as the empty constant, which mergeFrom tests by
   * identity.
   */
  private Set<Long> componentIds = ImmutableSet.of();

  /**
   * Adds a single {@code componentId} to the Set componentIds.
   * If the value is already present (as determined by {@code equals}), nothing will be added.
   * @param element The value that will be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsQuery.Builder addComponentIds(long element) {
    // The set may be shared with a built instance or the empty constant. It is copied into an
    // insertion-ordered LinkedHashSet before the first change.
    if (componentIds instanceof ImmutableSet) {
      this.componentIds = new LinkedHashSet<>(componentIds);
    }
    this.componentIds.add(element);
    return (SafeVersionsQuery.Builder) this;
  }

  /**
   * Adds elements to the Set componentIds.
   * If the value is already present (as determined by {@code equals}), nothing will be added.
   * @param elements An array of entries to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsQuery.Builder addComponentIds(long... elements) {
    return addAllComponentIds(Longs.asList(elements));
  }

  /**
   * Adds all remaining elements of the spliterator to the Set componentIds.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   * @see #addComponentIds(long)
   */
  public SafeVersionsQuery.Builder addAllComponentIds(Spliterator<? extends Long> elements) {
    // Each Long is unboxed to call addComponentIds(long), so a null element throws
    // NullPointerException. Elements before it stay added.
    elements.forEachRemaining(this::addComponentIds);
    return (SafeVersionsQuery.Builder) this;
  }

  /**
   * Adds all elements of the stream to the Set componentIds.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   * @see #addComponentIds(long)
   */
  public SafeVersionsQuery.Builder addAllComponentIds(BaseStream<? extends Long, ?> elements) {
    return addAllComponentIds(elements.spliterator());
  }

  /**
   * Adds all elements of the iterable to the Set componentIds.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   * @see #addComponentIds(long)
   */
  @JsonProperty("componentIds")
  public SafeVersionsQuery.Builder addAllComponentIds(Iterable<? extends Long> elements) {
    // Also the Jackson setter for "componentIds". Duplicate ids collapse into one entry, and a
    // null element throws NullPointerException on unboxing.
    elements.forEach(this::addComponentIds);
    return (SafeVersionsQuery.Builder) this;
  }

  /**
   * Removes a {@code componentId} from the Set componentIds.
   * @param element The value to be removed from the Set
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsQuery.Builder removeComponentIds(long element) {
    if (componentIds instanceof ImmutableSet) {
      this.componentIds = new LinkedHashSet<>(componentIds);
    }
    this.componentIds.remove(element);
    return (SafeVersionsQuery.Builder) this;
  }

  /**
   * Applies the {@code mutator} to the mutable Set componentIds.
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsQuery.Builder mutateComponentIds(Consumer<? super Set<Long>> mutator) {
    if (componentIds instanceof ImmutableSet) {
      this.componentIds = new LinkedHashSet<>(componentIds);
    }
    // The mutator gets the builder's own set, so its changes land directly in the builder,
    // including changes made later through a kept reference.
    mutator.accept(componentIds);
    return (SafeVersionsQuery.Builder) this;
  }

  /**
   * Clears the value of the Set componentIds.
   * Use in combination with {@link #removeComponentIds(long) #removeComponentIds} or
   * {@link #mutateComponentIds(Consumer) mutate} to get a modified collection.
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsQuery.Builder clearComponentIds() {
    // A shared ImmutableSet is replaced rather than cleared. An owned LinkedHashSet is cleared in
    // place.
    if (componentIds instanceof ImmutableSet) {
      this.componentIds = ImmutableSet.of();
    }
    else {
      componentIds.clear();
    }
    return (SafeVersionsQuery.Builder) this;
  }

  /**
   * Use in combination with {@link #removeComponentIds(long) #removeComponentIds} or {@link #mutateComponentIds(Consumer) mutate} to get a modified collection.
   * @return A view of the components.
   */
  public Set<Long> getComponentIds() {
    // Switching to an owned copy first means the returned view keeps reflecting later adds and
    // removes.
    if (componentIds instanceof ImmutableSet) {
      this.componentIds = new LinkedHashSet<>(componentIds);
    }
    return Collections.unmodifiableSet(componentIds);
  }

  /**
   * Fill a builder with attribute values from the provided {@code com.obbevia.api.data.match.SafeVersionsQuery} instance.
   * Collection elements will be added, not replaced.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsQuery.Builder mergeFrom(SafeVersionsQuery instance) {
    // When nothing has been added yet, a Value's immutable set is taken whole instead of element
    // by element. A builder emptied by clearing a LinkedHashSet fails the identity test and takes
    // the add path, which gives the same result.
    if (instance instanceof SafeVersionsQuery_Builder.Value && componentIds == ImmutableSet.<Long>of()) {
      this.componentIds = ImmutableSet.copyOf(
            ((SafeVersionsQuery_Builder.Value) instance).getComponentIds());
    }
    else {
      addAllComponentIds(instance.getComponentIds());
    }
    return (SafeVersionsQuery.Builder) this;
  }

  public SafeVersionsQuery.Builder mergeFrom(SafeVersionsQuery.Builder builder) {
    // Throws ClassCastException for a builder that does not extend this class.
    SafeVersionsQuery_Builder abstractBuilder = (SafeVersionsQuery_Builder) builder;
    addAllComponentIds(abstractBuilder.componentIds);
    return (SafeVersionsQuery.Builder) this;
  }

  /**
   * Resets the state of this builder.
   * @return {@code this} builder for use in a chained invocation
   */
  public SafeVersionsQuery.Builder clear() {
    clearComponentIds();
    return (SafeVersionsQuery.Builder) this;
  }

  /**
   * Builds a new {@link SafeVersionsQuery SafeVersionsQuery}.
   * @return An immutable instance of SafeVersionsQuery
   */
  public SafeVersionsQuery build() {
    // Value copies the set, so this builder can keep being changed after build() without affecting
    // the result.
    return new SafeVersionsQuery_Builder.Value(this);
  }

  @VisibleForTesting
  public SafeVersionsQuery buildPartial() {
    return new SafeVersionsQuery_Builder.Partial(this);
  }
}
