package com.obbevia.methods;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.BaseStream;

/**
 * Builds instances of type {@link VulnMethodsConfig VulnMethodsConfig}.
 * Initialize attributes and then invoke the {@link #build()} method to create an
 * immutable instance.
 * <p><em>{@code VulnMethodsConfig_Builder} is not thread-safe and generally should not be stored in a field or collection,
 * but instead used immediately to create instances.</em>
 */
abstract class VulnMethodsConfig_Builder {
  /**
   * Builds an instance of type {@link VulnMethodsConfig VulnMethodsConfig} initialized with the given value.
   * @param instance The instance from which to copy values
   * @return A new VulnMethodsConfig builder
   */
  public static VulnMethodsConfig.Builder from(VulnMethodsConfig instance) {
    // Rebuildable instances copy their fields straight into a new builder. A Partial comes back as
    // a PartialBuilder, so build() keeps producing partial values.
    if (instance instanceof Rebuildable) {
      return ((Rebuildable) instance).toBuilder();
    } else {
      return new VulnMethodsConfig.Builder().mergeFrom(instance);
    }
  }

  /**
   * Starts as the shared empty ImmutableSet. It becomes a LinkedHashSet, which keeps insertion
   * order, on the first change.
   */
  private Set<String> ignoredDirectories = ImmutableSet.of();
  private boolean parallel;

  /**
   * Adds one element to {@link VulnMethodsConfig#ignoredDirectories() ignoredDirectories} set.
   * @param element A ignoredDirectories element
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder addIgnoredDirectories(String element) {
    // The immutable set may be shared with a value built earlier via toBuilder. So it is swapped
    // for a mutable copy instead of being modified.
    if (ignoredDirectories instanceof ImmutableSet) {
      ignoredDirectories = new LinkedHashSet<>(ignoredDirectories);
    }
    // A null element throws NullPointerException, and a duplicate leaves the set unchanged.
    ignoredDirectories.add(Objects.requireNonNull(element));
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * Adds elements to {@link VulnMethodsConfig#ignoredDirectories() ignoredDirectories} set.
   * @param elements An array of ignoredDirectories elements
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder addIgnoredDirectories(String... elements) {
    return addAllIgnoredDirectories(Arrays.asList(elements));
  }

  /**
   * Adds the remaining elements of a spliterator to {@link VulnMethodsConfig#ignoredDirectories() ignoredDirectories} set.
   * @param elements A spliterator of ignoredDirectories elements
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder addAllIgnoredDirectories(Spliterator<? extends String> elements) {
    // Elements are added one by one, so a null midway throws after the earlier elements have
    // already been added.
    elements.forEachRemaining(this::addIgnoredDirectories);
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * Adds the elements of a stream to {@link VulnMethodsConfig#ignoredDirectories() ignoredDirectories} set.
   * @param elements A stream of ignoredDirectories elements
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder addAllIgnoredDirectories(BaseStream<? extends String, ?> elements) {
    return addAllIgnoredDirectories(elements.spliterator());
  }

  /**
   * Adds elements to {@link VulnMethodsConfig#ignoredDirectories() ignoredDirectories} set.
   * @param elements An iterable of ignoredDirectories elements
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder addAllIgnoredDirectories(Iterable<? extends String> elements) {
    elements.forEach(this::addIgnoredDirectories);
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * Removes one element from {@link VulnMethodsConfig#ignoredDirectories() ignoredDirectories} set.
   * @param element A ignoredDirectories element
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder removeIgnoredDirectories(String element) {
    if (ignoredDirectories instanceof ImmutableSet) {
      ignoredDirectories = new LinkedHashSet<>(ignoredDirectories);
    }
    ignoredDirectories.remove(Objects.requireNonNull(element));
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * Applies a mutator to the {@link VulnMethodsConfig#ignoredDirectories() ignoredDirectories} set.
   * @param mutator A consumer that may change the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder mutateIgnoredDirectories(Consumer<? super Set<String>> mutator) {
    if (ignoredDirectories instanceof ImmutableSet) {
      ignoredDirectories = new LinkedHashSet<>(ignoredDirectories);
    }
    mutator.accept(ignoredDirectories);
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * Removes all elements from {@link VulnMethodsConfig#ignoredDirectories() ignoredDirectories} set.
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder clearIgnoredDirectories() {
    if (ignoredDirectories instanceof ImmutableSet) {
      // Resets to the empty immutable set rather than copying a set only to clear it.
      ignoredDirectories = ImmutableSet.of();
    } else {
      ignoredDirectories.clear();
    }
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * @return An unmodifiable view of the current {@code ignoredDirectories} set
   */
  public Set<String> ignoredDirectories() {
    if (ignoredDirectories instanceof ImmutableSet) {
      // Forces the mutable copy so the returned view keeps reflecting later additions. A view over
      // the immutable set would go stale once the field is replaced.
      ignoredDirectories = new LinkedHashSet<>(ignoredDirectories);
    }
    return Collections.unmodifiableSet(ignoredDirectories);
  }

  /**
   * Initializes the value for the {@link VulnMethodsConfig#parallel() parallel} attribute.
   * @param parallel The value for parallel 
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder parallel(boolean parallel) {
    this.parallel = parallel;
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * Replaces the {@link VulnMethodsConfig#parallel() parallel} attribute with the result of the mapper.
   * @param mapper A function applied to the current value
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder mapParallel(UnaryOperator<Boolean> mapper) {
    // The mapper gets the boxed current value. Returning null throws NullPointerException on
    // unboxing.
    return parallel(mapper.apply(parallel()));
  }

  /**
   * @return The current value of the {@code parallel} attribute
   */
  public boolean parallel() {
    return parallel;
  }

  /**
   * Fill a builder with attribute values from the provided {@code VulnMethodsConfig} instance.
   * Collection elements will be added, not replaced.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder mergeFrom(VulnMethodsConfig instance) {
    // This is a reference comparison. When the builder still holds the shared empty set and the
    // source is a Value, its immutable set is adopted whole. In every other case the elements are
    // added to the ones already present.
    if (instance instanceof Value && ignoredDirectories == ImmutableSet.<String>of()) {
      ignoredDirectories = ImmutableSet.copyOf(instance.ignoredDirectories());
    } else {
      addAllIgnoredDirectories(instance.ignoredDirectories());
    }
    VulnMethodsConfig_Builder defaults = new VulnMethodsConfig.Builder();
    // Parallel is copied only when it differs from a fresh builder's default of false. For
    // example, if this builder has true and the instance has false, the builder stays true.
    if (instance.parallel() != defaults.parallel()) {
      parallel(instance.parallel());
    }
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * Fill a builder with attribute values from the provided builder.
   * Collection elements will be added, not replaced.
   * @param template The builder from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsConfig.Builder mergeFrom(VulnMethodsConfig.Builder template) {
    VulnMethodsConfig_Builder base = template;
    // Reads the template's field directly. Its getter would force the template's set to be copied.
    addAllIgnoredDirectories(base.ignoredDirectories);
    VulnMethodsConfig_Builder defaults = new VulnMethodsConfig.Builder();
    if (template.parallel() != defaults.parallel()) {
      parallel(template.parallel());
    }
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * Resets the {@code VulnMethodsConfig.Builder} to its original default state discarding any changes.
   * @return {@code this} builder
   */
  public VulnMethodsConfig.Builder clear() {
    clearIgnoredDirectories();
    VulnMethodsConfig_Builder defaults = new VulnMethodsConfig.Builder();
    // The reset value comes from a fresh Builder, so it tracks whatever the constructor sets.
    parallel = defaults.parallel;
    return (VulnMethodsConfig.Builder) this;
  }

  /**
   * Builds a new {@link VulnMethodsConfig VulnMethodsConfig}.
   * @return An immutable instance of VulnMethodsConfig
   */
  public VulnMethodsConfig build() {
    return new Value(this);
  }

  /**
   * Builds a new partial {@link VulnMethodsConfig VulnMethodsConfig}.
   * @return An immutable instance of VulnMethodsConfig
   */
  @VisibleForTesting
  public VulnMethodsConfig buildPartial() {
    return new Partial(this);
  }

  private static abstract class Rebuildable implements VulnMethodsConfig {
    public abstract VulnMethodsConfig.Builder toBuilder();
  }

  private static final class Value extends Rebuildable {
    private final ImmutableSet<String> ignoredDirectories;
    private final boolean parallel;

    private Value(VulnMethodsConfig_Builder builder) {
      // A snapshot, so later changes to the builder never alter this value.
      this.ignoredDirectories = ImmutableSet.copyOf(builder.ignoredDirectories);
      this.parallel = builder.parallel;
    }

    /**
     * @return The value of the {@code ignoredDirectories} attribute
     */
    @Override
    public Set<String> ignoredDirectories() {
      return ignoredDirectories;
    }

    /**
     * @return The value of the {@code parallel} attribute
     */
    @Override
    public boolean parallel() {
      return parallel;
    }

    @Override
    public VulnMethodsConfig.Builder toBuilder() {
      VulnMethodsConfig_Builder builder = new VulnMethodsConfig.Builder();
      // Shares the immutable set with the new builder. The copy-on-write mutators leave this value
      // untouched.
      builder.ignoredDirectories = this.ignoredDirectories;
      builder.parallel = this.parallel;
      return (VulnMethodsConfig.Builder) builder;
    }

    /**
     * This instance is equal to all instances of {@code Value} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
      if (this == another) return true;
      // Equal only to other Value instances, so a Partial with the same attributes is never equal
      // to it.
      return another instanceof Value
          && equalTo((Value) another);
    }

    private boolean equalTo(Value another) {
      return Objects.equals(ignoredDirectories, another.ignoredDirectories)
          && parallel == another.parallel;
    }

    /**
     * Computes a hash code from attributes: {@code ignoredDirectories}, {@code parallel}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      return Objects.hash(
          ignoredDirectories,
          parallel);
    }

    /**
     * Prints the immutable value {@code VulnMethodsConfig} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return "VulnMethodsConfig{"
          + "ignoredDirectories=" + ignoredDirectories
          + ", parallel=" + parallel
          + "}";
    }
  }

  /**
   * Produced by buildPartial. Its equality and toString are separate from Value.
   */
  private static final class Partial extends Rebuildable {
    private final ImmutableSet<String> ignoredDirectories;
    private final boolean parallel;

    Partial(VulnMethodsConfig_Builder builder) {
      this.ignoredDirectories = ImmutableSet.copyOf(builder.ignoredDirectories);
      this.parallel = builder.parallel;
    }

    /**
     * @return The value of the {@code ignoredDirectories} attribute
     */
    @Override
    public Set<String> ignoredDirectories() {
      return ignoredDirectories;
    }

    /**
     * @return The value of the {@code parallel} attribute
     */
    @Override
    public boolean parallel() {
      return parallel;
    }

    /**
     * Makes build() return another Partial, so rebuilding a partial value stays partial.
     */
    private static class PartialBuilder extends VulnMethodsConfig.Builder {
      @Override
      public VulnMethodsConfig build() {
        return buildPartial();
      }
    }

    @Override
    public VulnMethodsConfig.Builder toBuilder() {
      VulnMethodsConfig_Builder builder = new PartialBuilder();
      builder.ignoredDirectories = this.ignoredDirectories;
      builder.parallel = this.parallel;
      return (VulnMethodsConfig.Builder) builder;
    }

    /**
     * This instance is equal to all instances of {@code Partial} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
      if (this == another) return true;
      return another instanceof Partial
          && equalTo((Partial) another);
    }

    private boolean equalTo(Partial another) {
      return Objects.equals(ignoredDirectories, another.ignoredDirectories)
          && parallel == another.parallel;
    }

    /**
     * Computes a hash code from attributes: {@code ignoredDirectories}, {@code parallel}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      return Objects.hash(
          ignoredDirectories,
          parallel);
    }

    /**
     * Prints the partial value {@code VulnMethodsConfig} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return "partial VulnMethodsConfig{"
          + "ignoredDirectories=" + ignoredDirectories
          + ", parallel=" + parallel
          + "}";
    }
  }
}
