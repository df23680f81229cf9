package com.obbevia.sgl.lang.step;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Named}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableNamed.builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableNamed implements Named {
  // When built through the builder or the with-methods, step and start are never null. A null end
  // stands for an absent value.
  private final Step step;
  private final String start;
  private final @Nullable String end;

  // No null checks happen here; the builder and the with-methods enforce them before calling.
  private ImmutableNamed(Step step, String start, @Nullable String end) {
    this.step = step;
    this.start = start;
    this.end = end;
  }

  /**
   * @return The value of the {@code step} attribute
   */
  @Override
  public Step step() {
    return step;
  }

  /**
   * @return The value of the {@code start} attribute
   */
  @Override
  public String start() {
    return start;
  }

  /**
   * @return The value of the {@code end} attribute
   */
  @Override
  public Optional<String> end() {
    return Optional.ofNullable(end);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Named#step() step} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for step
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNamed withStep(Step value) {
    // The same reference returns this without allocating. A null value never matches the non-null
    // field, so it reaches requireNonNull and throws.
    if (this.step == value) return this;
    Step newValue = Objects.requireNonNull(value, "step");
    return new ImmutableNamed(newValue, this.start, this.end);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Named#start() start} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for start
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableNamed withStart(String value) {
    // start.equals(null) is false, so a null value also reaches requireNonNull and throws
    // NullPointerException.
    if (this.start.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "start");
    return new ImmutableNamed(this.step, newValue, this.end);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link Named#end() end} attribute.
   * @param value The value for end
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNamed withEnd(String value) {
    // Null is rejected before the equality check, unlike in withStep and withStart.
    String newValue = Objects.requireNonNull(value, "end");
    if (Objects.equals(this.end, newValue)) return this;
    return new ImmutableNamed(this.step, this.start, newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Named#end() end} attribute.
   * An equality check is used on the unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for end
   * @return A modified copy of {@code this} object
   */
  public final ImmutableNamed withEnd(Optional<String> optional) {
    // An empty Optional clears end. A null Optional throws NullPointerException at orElse.
    String value = optional.orElse(null);
    if (Objects.equals(this.end, value)) return this;
    return new ImmutableNamed(this.step, this.start, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableNamed} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableNamed
        && equalTo((ImmutableNamed) another);
  }

  private boolean equalTo(ImmutableNamed another) {
    return step.equals(another.step)
        && start.equals(another.start)
        && Objects.equals(end, another.end);
  }

  /**
   * Computes a hash code from attributes: {@code step}, {@code start}, {@code end}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + x, written as a shift and add. After the first step, h is
    // 5381 * 33 + step.hashCode() = 177573 + step.hashCode(). Overflow wraps silently, and an
    // absent end adds 0.
    int h = 5381;
    h += (h << 5) + step.hashCode();
    h += (h << 5) + start.hashCode();
    h += (h << 5) + Objects.hashCode(end);
    return h;
  }

  /**
   * Prints the immutable value {@code Named} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // With omitNullValues, an absent end is left out of the printed form.
    return MoreObjects.toStringHelper("Named")
        .omitNullValues()
        .add("step", step)
        .add("start", start)
        .add("end", end)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link Named} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Named instance
   */
  public static ImmutableNamed copyOf(Named instance) {
    // Instances that are already immutable are shared, not copied.
    if (instance instanceof ImmutableNamed) {
      return (ImmutableNamed) instance;
    }
    return ImmutableNamed.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableNamed ImmutableNamed}.
   * <pre>
   * ImmutableNamed.builder()
   *    .step(com.obbevia.sgl.lang.step.Step) // required {@link Named#step() step}
   *    .start(String) // required {@link Named#start() start}
   *    .end(String) // optional {@link Named#end() end}
   *    .build();
   * </pre>
   * @return A new ImmutableNamed builder
   */
  public static ImmutableNamed.Builder builder() {
    return new ImmutableNamed.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableNamed ImmutableNamed}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit of initBits. The field starts at 0x3 with both
     * attributes unset, and each setter clears its own bit, so build succeeds only when initBits
     * is 0. For example, after only step() is called, initBits is 0x2 and the error lists "start".
     */
    private static final long INIT_BIT_STEP = 0x1L;
    private static final long INIT_BIT_START = 0x2L;
    private long initBits = 0x3L;

    private @Nullable Step step;
    private @Nullable String start;
    private @Nullable String end;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Named} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(Named instance) {
      Objects.requireNonNull(instance, "instance");
      step(instance.step());
      start(instance.start());
      // An absent end in the source leaves any end already set on this builder unchanged.
      Optional<String> endOptional = instance.end();
      if (endOptional.isPresent()) {
        end(endOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link Named#step() step} attribute.
     * @param step The value for step 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder step(Step step) {
      this.step = Objects.requireNonNull(step, "step");
      initBits &= ~INIT_BIT_STEP;
      return this;
    }

    /**
     * Initializes the value for the {@link Named#start() start} attribute.
     * @param start The value for start 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder start(String start) {
      this.start = Objects.requireNonNull(start, "start");
      initBits &= ~INIT_BIT_START;
      return this;
    }

    /**
     * Initializes the value for the {@link Named#end() end} attribute.
     * @param end The value for end
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder end(String end) {
      // end is optional, so it has no init bit and build never fails for lack of it.
      this.end = Objects.requireNonNull(end, "end");
      return this;
    }

    /**
     * Initializes the optional value {@link Named#end() end} to end.
     * @param end The value for end
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder end(Optional<String> end) {
      // An empty Optional resets end to null, discarding an earlier value.
      this.end = end.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableNamed ImmutableNamed}.
     * @return An immutable instance of Named
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableNamed build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // step and start are non-null here, because their bits are cleared only by setters that
      // reject null.
      return new ImmutableNamed(step, start, end);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_STEP) != 0) attributes.add("step");
      if ((initBits & INIT_BIT_START) != 0) attributes.add("start");
      return "Cannot build Named, some of required attributes are not set " + attributes;
    }
  }
}
