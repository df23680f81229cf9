package com.obbevia.api.data.methods;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.obbevia.api.data.analytics.AgentRuntimeData;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.BaseStream;

import javax.annotation.Nullable;

/**
 * Base for the generated builder. Nested elements are kept as built values until first read as
 * builders, so copying a large value stays cheap.
 */
abstract class InstanceVulnMethodUpload_Builder {
  public static InstanceVulnMethodUpload.Builder from(InstanceVulnMethodUpload value) {
    // Built values from this class rebuild their own state directly; any other implementation is
    // copied field by field through mergeFrom.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new InstanceVulnMethodUpload.Builder().mergeFrom(value);
    }
  }

  /**
   * Adds one element to {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods} list.
   * @param element A vulnMethods element
   * @return {@code this} builder for use in a chained invocation
   * @see InstanceVulnMethodUpload#getVulnMethods()
   */
  public InstanceVulnMethodUpload.Builder addVulnMethods(InstanceVulnMethod element) {
    vulnMethods.addValue(element);
    return (InstanceVulnMethodUpload.Builder) this;
  }

  /**
   * Adds a copy of the given element builder to {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods} list.
   * @param builder A vulnMethods element builder
   * @return {@code this} builder for use in a chained invocation
   * @see InstanceVulnMethodUpload#getVulnMethods()
   */
  public InstanceVulnMethodUpload.Builder addVulnMethods(InstanceVulnMethod.Builder builder) {
    // The given builder is copied, so later changes to it do not reach this list.
    vulnMethods.add(new InstanceVulnMethod.Builder().mergeFrom(builder));
    return (InstanceVulnMethodUpload.Builder) this;
  }

  /**
   * Adds elements to {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods} list.
   * @param elements An array of vulnMethods elements
   * @return {@code this} builder for use in a chained invocation
   * @see InstanceVulnMethodUpload#getVulnMethods()
   */
  public InstanceVulnMethodUpload.Builder addVulnMethods(InstanceVulnMethod... elements) {
    return addAllVulnMethods(Arrays.asList(elements));
  }

  /**
   * Adds elements to {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods} list.
   * @param elements An array of vulnMethods element builders
   * @return {@code this} builder for use in a chained invocation
   * @see InstanceVulnMethodUpload#getVulnMethods()
   */
  public InstanceVulnMethodUpload.Builder addVulnMethods(InstanceVulnMethod.Builder... elements) {
    return addAllBuildersOfVulnMethods(Arrays.asList(elements));
  }

  /**
   * Adds elements to {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods} list.
   * @param elements A spliterator of vulnMethods elements
   * @return {@code this} builder for use in a chained invocation
   * @see InstanceVulnMethodUpload#getVulnMethods()
   */
  public InstanceVulnMethodUpload.Builder addAllVulnMethods(Spliterator<? extends InstanceVulnMethod> elements) {
    // Only a SIZED spliterator gives a reliable count to pre-size from. For example, 10 held plus
    // an estimate of 5 reserves room for 15.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elements.estimateSize() + vulnMethods.size();
      // The sum is a long and is skipped when it does not fit an int capacity, so the loop below
      // just grows the list as it goes.
      if (newSize <= Integer.MAX_VALUE) {
        vulnMethods.ensureCapacity((int) newSize);
      }
    }
    elements.forEachRemaining(this::addVulnMethods);
    return (InstanceVulnMethodUpload.Builder) this;
  }

  public InstanceVulnMethodUpload.Builder addAllBuildersOfVulnMethods(Spliterator<? extends InstanceVulnMethod.Builder> elementBuilders) {
    if ((elementBuilders.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elementBuilders.estimateSize() + vulnMethods.size();
      if (newSize <= Integer.MAX_VALUE) {
        vulnMethods.ensureCapacity((int) newSize);
      }
    }
    // This resolves to the builder overload, so each incoming builder is copied rather than
    // shared.
    elementBuilders.forEachRemaining(this::addVulnMethods);
    return (InstanceVulnMethodUpload.Builder) this;
  }

  /**
   * Adds elements to {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods} list.
   * @param elements An iterable of vulnMethods elements
   * @return {@code this} builder for use in a chained invocation
   * @see InstanceVulnMethodUpload#getVulnMethods()
   */
  @JsonProperty("vulnMethods")
  public InstanceVulnMethodUpload.Builder addAllVulnMethods(Iterable<? extends InstanceVulnMethod> elements) {
    vulnMethods.addAllValues(elements);
    return (InstanceVulnMethodUpload.Builder) this;
  }

  public InstanceVulnMethodUpload.Builder addAllBuildersOfVulnMethods(Iterable<? extends InstanceVulnMethod.Builder> elementBuilders) {
    return addAllBuildersOfVulnMethods(elementBuilders.spliterator());
  }

  /**
   * Adds elements to {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods} list.
   * @param elements A stream of vulnMethods elements
   * @return {@code this} builder for use in a chained invocation
   * @see InstanceVulnMethodUpload#getVulnMethods()
   */
  public InstanceVulnMethodUpload.Builder addAllVulnMethods(BaseStream<? extends InstanceVulnMethod, ?> elements) {
    return addAllVulnMethods(elements.spliterator());
  }

  public InstanceVulnMethodUpload.Builder addAllBuildersOfVulnMethods(BaseStream<? extends InstanceVulnMethod.Builder, ?> elementBuilders) {
    return addAllBuildersOfVulnMethods(elementBuilders.spliterator());
  }

  /**
   * Passes the live list of {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods} element builders to the given mutator.
   * @param mutator function that may modify the list in place
   * @return {@code this} builder for use in a chained invocation
   * @see InstanceVulnMethodUpload#getVulnMethods()
   */
  public InstanceVulnMethodUpload.Builder mutateVulnMethods(Consumer<? super List<InstanceVulnMethod.Builder>> mutator) {
    // The mutator gets the live list, so edits take effect at once. Elements it reads through get
    // are turned into builders in place.
    mutator.accept(vulnMethods);
    return (InstanceVulnMethodUpload.Builder) this;
  }

  /**
   * Clears the list associated with {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods}.
   * @return {@code this} builder for use in a chained invocation
   */
  public InstanceVulnMethodUpload.Builder clearVulnMethods() {
    vulnMethods.clear();
    return (InstanceVulnMethodUpload.Builder) this;
  }

  /**
   * Returns an unmodifiable view of the element builders associated with {@link InstanceVulnMethodUpload#getVulnMethods() vulnMethods} list.
   * @return unmodifiable list of builders for inner elements
   */
  public List<InstanceVulnMethod.Builder> getBuildersOfVulnMethods() {
    // The view blocks structural changes only. Builders read from it are live, so changing one
    // changes what build produces.
    return Collections.unmodifiableList(vulnMethods);
  }

  /**
   * Sets the value for {@link InstanceVulnMethodUpload#getAgentRuntimeData agentRuntimeData}.
   * @param agentRuntimeData The value for {@link InstanceVulnMethodUpload#getAgentRuntimeData agentRuntimeData} 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("agentRuntimeData")
  public InstanceVulnMethodUpload.Builder setAgentRuntimeData(@Nullable AgentRuntimeData agentRuntimeData) {
    this.agentRuntimeData = agentRuntimeData;
    return (InstanceVulnMethodUpload.Builder) this;
  }

  /**
   * Applies transformation function {@link InstanceVulnMethodUpload#getAgentRuntimeData() agentRuntimeData} attribute value and assigns it back.
   * @param mapper transformation function to be applied to attribute value
   * @return {@code this} builder for chained invocation
   */
  public InstanceVulnMethodUpload.Builder mapAgentRuntimeData(UnaryOperator<AgentRuntimeData> mapper) {
    // The mapper is required even when there is no value to map.
    java.util.Objects.requireNonNull(mapper);
    AgentRuntimeData value = getAgentRuntimeData();
    // A null value is left alone. A mapper result of null clears the field.
    if (value != null) {
      setAgentRuntimeData(mapper.apply(value));
    }
    return (InstanceVulnMethodUpload.Builder) this;
  }

  @Nullable
  public AgentRuntimeData getAgentRuntimeData() {
    return agentRuntimeData;
  }

  /**
   * Fill a builder with attribute values from the provided {@code InstanceVulnMethodUpload} instance.
   * Regular attribute values will be replaced with those from the given instance.
   * Absent optional values will not replace present values.
   * Collection elements and entries will be added, not replaced.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public InstanceVulnMethodUpload.Builder mergeFrom(InstanceVulnMethodUpload instance) {
    // Elements are appended to any already present, never replaced.
    addAllVulnMethods(instance.getVulnMethods());
    InstanceVulnMethodUpload_Builder defaultInstance = new InstanceVulnMethodUpload.Builder();
    // Only a value differing from the default (null) overwrites, so merging an instance without
    // agentRuntimeData keeps the current one.
    if (!Objects.equals(instance.getAgentRuntimeData(), defaultInstance.getAgentRuntimeData())) {
      setAgentRuntimeData(instance.getAgentRuntimeData());
    }
    return (InstanceVulnMethodUpload.Builder) this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code InstanceVulnMethodUpload.Builder}.
   * Regular attribute values will be replaced with those from the given builder.
   * Absent optional values will not replace present values.
   * Collection elements and entries will be added, not replaced.
   * @param builder The builder from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public InstanceVulnMethodUpload.Builder mergeFrom(InstanceVulnMethodUpload.Builder builder) {
    // This relies on every Builder being a subclass of this class, which gives access to its
    // private list.
    InstanceVulnMethodUpload_Builder base = (InstanceVulnMethodUpload_Builder) builder;
    // The source's elements are copied as builders, so the two builders stay independent.
    addAllBuildersOfVulnMethods(base.vulnMethods);
    InstanceVulnMethodUpload_Builder defaultInstance = new InstanceVulnMethodUpload.Builder();
    if (!Objects.equals(builder.getAgentRuntimeData(), defaultInstance.getAgentRuntimeData())) {
      setAgentRuntimeData(builder.getAgentRuntimeData());
    }
    return (InstanceVulnMethodUpload.Builder) this;
  }

  /**
   * Resets the builder to its default values.
   * @return {@code this} builder for use in a chained invocation
   */
  public InstanceVulnMethodUpload.Builder clear() {
    clearVulnMethods();
    InstanceVulnMethodUpload_Builder defaultInstance = new InstanceVulnMethodUpload.Builder();
    // The field is reset to whatever a fresh builder holds, keeping clear in step with the
    // default.
    this.agentRuntimeData = defaultInstance.agentRuntimeData;
    return (InstanceVulnMethodUpload.Builder) this;
  }

  /**
   * Builds actual instance.
   * @return An immutable instance of InstanceVulnMethodUpload
   */
  public InstanceVulnMethodUpload build() {
    // Every element builder is built here, so an invalid nested element fails this call.
    return new Value(this);
  }

  /**
   * Builds an instance from partially built elements.
   * @return An immutable, partial instance of InstanceVulnMethodUpload
   */
  @VisibleForTesting
  public InstanceVulnMethodUpload buildPartial() {
    return new Partial(this);
  }

  /**
   * Built values that can produce a builder pre-filled with their own state.
   */
  private abstract static class Rebuildable implements InstanceVulnMethodUpload {
    public abstract InstanceVulnMethodUpload.Builder toBuilder();
  }

  /**
   * Full immutable snapshot. It is never equal to a Partial, even with the same fields.
   */
  private static final class Value extends Rebuildable {
    private final ImmutableList<InstanceVulnMethod> vulnMethods;
    private final @Nullable AgentRuntimeData agentRuntimeData;

    private Value(InstanceVulnMethodUpload_Builder builder) {
      // When the list is still an ImmutableList it is shared, not copied. That holds because the
      // builder copies before any later write.
      this.vulnMethods = builder.vulnMethods.build();
      this.agentRuntimeData = builder.agentRuntimeData;
    }

    /**
     * @return The value of the {@code vulnMethods} attribute
     */
    @JsonProperty("vulnMethods")
    @Override
    public List<InstanceVulnMethod> getVulnMethods() {
      return vulnMethods;
    }

    /**
     * @return The value of the {@code agentRuntimeData} attribute
     */
    @JsonProperty("agentRuntimeData")
    @Override
    public @Nullable AgentRuntimeData getAgentRuntimeData() {
      return agentRuntimeData;
    }

    @Override
    public InstanceVulnMethodUpload.Builder toBuilder() {
      InstanceVulnMethodUpload_Builder builder = new InstanceVulnMethodUpload.Builder();
      // On this empty builder an ImmutableList is adopted without copying, so toBuilder costs no
      // per-element work until an element is edited.
      builder.addAllVulnMethods(vulnMethods);
      builder.agentRuntimeData = agentRuntimeData;
      return (InstanceVulnMethodUpload.Builder) builder;
    }

    /**
     * Only another Value can be equal, matching the class check in the Partial counterpart.
     */
    @Override
    public boolean equals(Object another) {
      if (this == another) return true;
      return another instanceof Value
          && equalTo((Value) another);
    }

    private boolean equalTo(Value another) {
      return Objects.equals(vulnMethods, another.vulnMethods)
          && Objects.equals(agentRuntimeData, another.agentRuntimeData);
    }

    @Override
    public int hashCode() {
      return Objects.hash(vulnMethods, agentRuntimeData);
    }

    /**
     * Prints the immutable value {@code InstanceVulnMethodUpload} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder("InstanceVulnMethodUpload{");
      builder.append("vulnMethods=").append(vulnMethods);
      // A null agentRuntimeData is left out of the text rather than printed as null.
      if (agentRuntimeData != null) {
        builder.append(", ");
        builder.append("agentRuntimeData=").append(agentRuntimeData);
      }
      return builder.append("}").toString();
    }
  }

  /**
   * Result of buildPartial. Nested elements are built partially, and it compares equal only to
   * other partials.
   */
  private static final class Partial extends Rebuildable {
    private final ImmutableList<InstanceVulnMethod> vulnMethods;
    private final @Nullable AgentRuntimeData agentRuntimeData;

    Partial(InstanceVulnMethodUpload_Builder builder) {
      this.vulnMethods = builder.vulnMethods.buildPartial();
      this.agentRuntimeData = builder.agentRuntimeData;
    }

    @JsonProperty("vulnMethods")
    @Override
    public List<InstanceVulnMethod> getVulnMethods() {
      return vulnMethods;
    }

    @JsonProperty("agentRuntimeData")
    @Override
    public @Nullable AgentRuntimeData getAgentRuntimeData() {
      return agentRuntimeData;
    }

    /**
     * A builder rebuilt from a partial keeps making partials, so build on it never validates.
     */
    private static class PartialBuilder extends InstanceVulnMethodUpload.Builder {
      @Override
      public InstanceVulnMethodUpload build() {
        return buildPartial();
      }
    }

    @Override
    public InstanceVulnMethodUpload.Builder toBuilder() {
      InstanceVulnMethodUpload_Builder builder = new PartialBuilder();
      builder.addAllVulnMethods(vulnMethods);
      builder.agentRuntimeData = agentRuntimeData;
      return (InstanceVulnMethodUpload.Builder) builder;
    }

    @Override
    public boolean equals(Object another) {
      if (this == another) return true;
      return another instanceof Partial
          && equalTo((Partial) another);
    }

    private boolean equalTo(Partial another) {
      return Objects.equals(vulnMethods, another.vulnMethods)
          && Objects.equals(agentRuntimeData, another.agentRuntimeData);
    }

    @Override
    public int hashCode() {
      return Objects.hash(vulnMethods, agentRuntimeData);
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder("partial InstanceVulnMethodUpload{");
      builder.append("vulnMethods=").append(vulnMethods);
      if (agentRuntimeData != null) {
        builder.append(", ");
        builder.append("agentRuntimeData=").append(agentRuntimeData);
      }
      return builder.append("}").toString();
    }
  }

  /**
   * Holds a mix of built InstanceVulnMethod values and InstanceVulnMethod.Builder objects, exposed
   * to callers only as builders.
   */
  private final InstanceVulnMethodUpload_Builder.InstanceVulnMethodBuilderList vulnMethods = new InstanceVulnMethodUpload_Builder.InstanceVulnMethodBuilderList();

  private class InstanceVulnMethodBuilderList extends AbstractList<InstanceVulnMethod.Builder> implements RandomAccess {
    /**
     * Raw on purpose: the list holds values and builders side by side. It starts as a shared
     * ImmutableList and is copied to an ArrayList before the first write.
     */
    private List elements = ImmutableList.of();

    @Override
    public int size() {
      return elements.size();
    }

    @Override
    public InstanceVulnMethod.Builder get(int index) {
      Object element = elements.get(index);
      // A stored value is swapped for an equivalent builder and written back, so changes made
      // through the returned builder are kept.
      if (element instanceof InstanceVulnMethod) {
        // The shared immutable list must be copied before the write-back, or set would throw and
        // another holder of the list would be affected.
        if (elements instanceof ImmutableList<?>) {
          elements = new ArrayList<>(elements);
        }
        element = new InstanceVulnMethod.Builder().mergeFrom((InstanceVulnMethod) element);
        elements.set(index, element);
      }
      return (InstanceVulnMethod.Builder) element;
    }

    @Override
    public InstanceVulnMethod.Builder set(int index, InstanceVulnMethod.Builder element) {
      if (elements instanceof ImmutableList<?>) {
        elements = new ArrayList<>(elements);
      }
      Object oldElement = elements.set(index, (element));
      // The old element is returned as a builder to match the list type. A converted value yields
      // a fresh, unlinked builder.
      if (oldElement instanceof InstanceVulnMethod) {
        oldElement = new InstanceVulnMethod.Builder().mergeFrom((InstanceVulnMethod) oldElement);
      }
      return (InstanceVulnMethod.Builder) oldElement;
    }

    @Override
    public void add(int index, InstanceVulnMethod.Builder element) {
      if (elements instanceof ImmutableList<?>) {
        elements = new ArrayList<>(elements);
      }
      elements.add(index, element);
    }

    @Override
    public InstanceVulnMethod.Builder remove(int index) {
      if (elements instanceof ImmutableList<?>) {
        elements = new ArrayList<>(elements);
      }
      Object oldElement = elements.remove(index);
      if (oldElement instanceof InstanceVulnMethod) {
        oldElement = new InstanceVulnMethod.Builder().mergeFrom((InstanceVulnMethod) oldElement);
      }
      return (InstanceVulnMethod.Builder) oldElement;
    }

    /**
     * After the copy above the backing list is always an ArrayList, which makes the cast safe.
     */
    void ensureCapacity(int minCapacity) {
      if (elements instanceof ImmutableList<?>) {
        elements = new ArrayList<>(elements);
      }
      ((ArrayList) elements).ensureCapacity(minCapacity);
    }

    void addValue(InstanceVulnMethod element) {
      // Null elements are rejected here, so build never sees one.
      java.util.Objects.requireNonNull(element);
      if (elements instanceof ImmutableList<?>) {
        elements = new ArrayList<>(elements);
      }
      elements.add(element);
    }

    void addAllValues(Iterable<? extends InstanceVulnMethod> values) {
      // With nothing held yet, an incoming ImmutableList is adopted as is, with no copy. Any later
      // write copies it first.
      if (elements.isEmpty() && (values instanceof ImmutableList<?>)) {
        elements = (ImmutableList<InstanceVulnMethod>) values;
      } else {
        if (elements instanceof ImmutableList<?>) {
          elements = new ArrayList<>(elements);
        }
        // Only a Collection reports its size up front. For example, 3 held plus 4 incoming
        // reserves room for 7.
        if (values instanceof Collection<?>) {
          int newSize = elements.size() + ((Collection) values).size();
          ((ArrayList) elements).ensureCapacity(newSize);
        }
        // Each element goes through addValue, so a null anywhere stops the loop part way, after
        // earlier elements were already added.
        values.forEach(this::addValue);
      }
    }

    /**
     * An untouched immutable list is returned as is, since it holds only built values.
     */
    ImmutableList<InstanceVulnMethod> build() {
      if (elements instanceof ImmutableList<?>) {
        return (ImmutableList<InstanceVulnMethod>) elements;
      }
      ImmutableList.Builder<InstanceVulnMethod> values = ImmutableList.builder();
      for (Object element : elements) {
        values.add(build(element));
      }
      return values.build();
    }

    /**
     * Values pass through unchanged. Builders are built, which may throw if they are incomplete.
     */
    private InstanceVulnMethod build(Object element) {
      if (element instanceof InstanceVulnMethod) {
        return (InstanceVulnMethod) element;
      } else {
        return ((InstanceVulnMethod.Builder) element).build();
      }
    }

    /**
     * Same as build, but nested builders are built partially, so incomplete elements are allowed.
     */
    ImmutableList<InstanceVulnMethod> buildPartial() {
      if (elements instanceof ImmutableList<?>) {
        return (ImmutableList<InstanceVulnMethod>) elements;
      }
      ImmutableList.Builder<InstanceVulnMethod> values = ImmutableList.builder();
      for (Object element : elements) {
        values.add(buildPartial(element));
      }
      return values.build();
    }

    private InstanceVulnMethod buildPartial(Object element) {
      if (element instanceof InstanceVulnMethod) {
        return (InstanceVulnMethod) element;
      } else {
        return ((InstanceVulnMethod.Builder) element).buildPartial();
      }
    }
  }

  /**
   * Null means absent. mergeFrom and clear treat null as the default value.
   */
  private @Nullable AgentRuntimeData agentRuntimeData = null;
}
