package com.obbevia.methods;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.obbevia.analysis.latte.frameworks.Frameworks;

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

/**
 * Builds instances of type {@link VulnMethodsInput VulnMethodsInput}. Initialize attributes and
 * then invoke the {@link #build()} method to create an immutable instance.
 *
 * <p><em>{@code VulnMethodsInput_Builder} is not thread-safe and generally should not be stored in
 * a field or collection, but instead used immediately to create instances.</em>
 */
abstract class VulnMethodsInput_Builder {
  /**
   * Creates a builder initialized to the given instance, if it was created by this builder.
   * Otherwise a new builder is returned, filled with the values of the given instance.
   * @param instance The instance to pre-fill a new builder with
   * @return A builder pre-filled with an instance
   */
  public static VulnMethodsInput.Builder from(VulnMethodsInput instance) {
    // Built instances, full or partial, supply their own builder. A partial instance therefore
    // yields a builder whose build() still produces partial instances.
    if (instance instanceof Immutable) {
      return ((Immutable) instance).toBuilder();
    } else {
      // Any other implementation is copied element by element through its accessors.
      return new VulnMethodsInput.Builder().mergeFrom(instance);
    }
  }

  /**
   * Each collection field holds either a Guava immutable collection, possibly shared with a built
   * value or another builder, or a mutable copy that only this builder owns. Every mutator copies
   * the field before its first change, so a shared collection is never written to.
   */
  private Set<CallSite> dynamicEdges = ImmutableSet.of();
  /**
   * Once this field is no longer an ImmutableList, it is always an ArrayList. The pre-sizing cast
   * in addAllStaticCallChains relies on that.
   */
  private List<List<CallSite>> staticCallChains = ImmutableList.of();
  private Set<MethodInfo> publicMethods = ImmutableSet.of();
  private Set<Frameworks.Module> frameworkMethods = ImmutableSet.of();

  /**
   * Adds an element to the {@link VulnMethodsInput#dynamicEdges()} attribute.
   * <em>If not set:</em> an empty set
   * @param element The element to add
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addDynamicEdges(CallSite element) {
    if (dynamicEdges instanceof ImmutableSet) {
      dynamicEdges = new LinkedHashSet<>(dynamicEdges);
    }
    // A null element throws NullPointerException and leaves the set unchanged. A duplicate is
    // ignored, and LinkedHashSet keeps first-insertion order.
    this.dynamicEdges.add(Objects.requireNonNull(element));
    // The cast holds because every concrete builder extends VulnMethodsInput.Builder. Returning
    // that subtype lets chained calls keep the full builder API.
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Adds elements to the set of {@link VulnMethodsInput#dynamicEdges() dynamicEdges}.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addDynamicEdges(CallSite... elements) {
    return addAllDynamicEdges(Arrays.asList(elements));
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#dynamicEdges() dynamicEdges}.
   * A spliterator is accepted and will be traversed once, extracting each element as if added by
   * {@link #addDynamicEdges(CallSite) addDynamicEdges}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllDynamicEdges(
      Spliterator<? extends CallSite> elements) {
    // The spliterator is consumed. If an element is null, the elements before it stay added and
    // the rest are not reached.
    elements.forEachRemaining(this::addDynamicEdges);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#dynamicEdges() dynamicEdges}.
   * A stream is accepted and will be traversed once, extracting each element as if added by
   * {@link #addDynamicEdges(CallSite) addDynamicEdges}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllDynamicEdges(
      BaseStream<? extends CallSite, ?> elements) {
    // Obtaining the spliterator is a terminal operation, so the stream cannot be used again
    // afterwards.
    return addAllDynamicEdges(elements.spliterator());
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#dynamicEdges() dynamicEdges}.
   * An iterable is accepted and will be traversed once, extracting each element as if added by
   * {@link #addDynamicEdges(CallSite) addDynamicEdges}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllDynamicEdges(
      Iterable<? extends CallSite> elements) {
    elements.forEach(this::addDynamicEdges);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Removes an element from the {@link VulnMethodsInput#dynamicEdges()} attribute.
   * @param element The element to remove
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder removeDynamicEdges(CallSite element) {
    // Removing an absent element changes nothing, but the field is still turned into a mutable
    // copy.
    if (dynamicEdges instanceof ImmutableSet) {
      dynamicEdges = new LinkedHashSet<>(dynamicEdges);
    }
    this.dynamicEdges.remove(Objects.requireNonNull(element));
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Optional mutator for the set of {@link VulnMethodsInput#dynamicEdges() dynamicEdges}.
   * Included for those cases when there is no "add" or "remove" method available on this {@code Builder}.
   * @param mutator direct consumer of the mutable set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder mutateDynamicEdges(Consumer<? super Set<CallSite>> mutator) {
    if (dynamicEdges instanceof ImmutableSet) {
      dynamicEdges = new LinkedHashSet<>(dynamicEdges);
    }
    // The consumer receives the backing set itself, which bypasses the null checks. A null added
    // here makes build() fail, because ImmutableSet.copyOf rejects null elements.
    mutator.accept(dynamicEdges);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Clears the value for the {@link VulnMethodsInput#dynamicEdges()} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder clearDynamicEdges() {
    // An immutable field may be shared, so it is replaced by the empty set rather than cleared. A
    // private mutable copy is cleared in place and keeps its identity.
    if (dynamicEdges instanceof ImmutableSet) {
      dynamicEdges = ImmutableSet.of();
    } else {
      dynamicEdges.clear();
    }
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Returns a view of the set of {@link VulnMethodsInput#dynamicEdges() dynamicEdges}.
   * @return unmodifiable view of the elements
   */
  public Set<CallSite> dynamicEdges() {
    // The copy is made before wrapping so that the returned view stays live and shows later adds
    // and removes. Wrapping the immutable set would leave the view stuck on the old contents once
    // a mutator replaced the field.
    if (dynamicEdges instanceof ImmutableSet) {
      dynamicEdges = new LinkedHashSet<>(dynamicEdges);
    }
    return Collections.unmodifiableSet(dynamicEdges);
  }

  /**
   * Adds an element to the {@link VulnMethodsInput#staticCallChains()} attribute.
   * <em>If not set:</em> an empty list
   * @param element The element to add
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addStaticCallChains(List<CallSite> element) {
    if (staticCallChains instanceof ImmutableList) {
      staticCallChains = new ArrayList<>(staticCallChains);
    }
    // Lists keep duplicates and order, so the same chain added twice appears twice.
    this.staticCallChains.add(Objects.requireNonNull(element));
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Adds elements to the list of {@link VulnMethodsInput#staticCallChains() staticCallChains}.
   * @param elements The elements to be added to the list
   * @return {@code this} builder for use in a chained invocation
   */
  @SafeVarargs
  public final VulnMethodsInput.Builder addStaticCallChains(List<CallSite>... elements) {
    // Arrays.asList wraps the array without copying it. A null array argument throws
    // NullPointerException.
    return addAllStaticCallChains(Arrays.asList(elements));
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#staticCallChains() staticCallChains}.
   * A spliterator is accepted and will be traversed once, extracting each element as if added by
   * {@link #addStaticCallChains(List) addStaticCallChains}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the list
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllStaticCallChains(
      Spliterator<? extends List<CallSite>> elements) {
    // Pre-size the backing list when the number of elements is known
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long size = elements.estimateSize();
      // This guards the int cast. An unknown or oversized estimate skips pre-sizing, and a size of
      // 0 avoids a needless copy. For example, a SIZED spliterator of 3 chains added to 2 existing
      // ones reserves capacity for 5.
      if (size > 0L && size <= Integer.MAX_VALUE) {
        if (staticCallChains instanceof ImmutableList) {
          staticCallChains = new ArrayList<>(staticCallChains);
        }
        ((ArrayList<List<CallSite>>) staticCallChains).ensureCapacity(staticCallChains.size() + (int) size);
      }
    }
    // Pre-sizing only reserves room. Each element still goes through addStaticCallChains and its
    // null check.
    elements.forEachRemaining(this::addStaticCallChains);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#staticCallChains() staticCallChains}.
   * A stream is accepted and will be traversed once, extracting each element as if added by
   * {@link #addStaticCallChains(List) addStaticCallChains}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the list
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllStaticCallChains(
      BaseStream<? extends List<CallSite>, ?> elements) {
    return addAllStaticCallChains(elements.spliterator());
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#staticCallChains() staticCallChains}.
   * An iterable is accepted and will be traversed once, extracting each element as if added by
   * {@link #addStaticCallChains(List) addStaticCallChains}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the list
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllStaticCallChains(
      Iterable<? extends List<CallSite>> elements) {
    // This goes through a spliterator, unlike the set variants, so that sized sources such as
    // collections get the pre-sizing.
    return addAllStaticCallChains(elements.spliterator());
  }

  /**
   * Optional mutator for the list of {@link VulnMethodsInput#staticCallChains() staticCallChains}.
   * Included for those cases when there is no "add" method available on this {@code Builder}.
   * @param mutator direct consumer of the mutable list
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder mutateStaticCallChains(Consumer<? super List<List<CallSite>>> mutator) {
    if (staticCallChains instanceof ImmutableList) {
      staticCallChains = new ArrayList<>(staticCallChains);
    }
    mutator.accept(staticCallChains);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Clears the value for the {@link VulnMethodsInput#staticCallChains()} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder clearStaticCallChains() {
    // An immutable list may be shared with a value, so it is swapped for the empty list instead of
    // being cleared. A mutable copy is cleared in place.
    if (staticCallChains instanceof ImmutableList) {
      staticCallChains = ImmutableList.of();
    } else {
      staticCallChains.clear();
    }
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Returns a view of the list of {@link VulnMethodsInput#staticCallChains() staticCallChains}.
   * @return unmodifiable view of the elements
   */
  public List<List<CallSite>> staticCallChains() {
    // The list is copied first for the same reason as in dynamicEdges(): the returned view must
    // track later changes.
    if (staticCallChains instanceof ImmutableList) {
      staticCallChains = new ArrayList<>(staticCallChains);
    }
    return Collections.unmodifiableList(staticCallChains);
  }

  /**
   * Adds an element to the {@link VulnMethodsInput#publicMethods()} attribute.
   * <em>If not set:</em> an empty set
   * @param element The element to add
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addPublicMethods(MethodInfo element) {
    if (publicMethods instanceof ImmutableSet) {
      publicMethods = new LinkedHashSet<>(publicMethods);
    }
    this.publicMethods.add(Objects.requireNonNull(element));
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Adds elements to the set of {@link VulnMethodsInput#publicMethods() publicMethods}.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addPublicMethods(MethodInfo... elements) {
    return addAllPublicMethods(Arrays.asList(elements));
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#publicMethods() publicMethods}.
   * A spliterator is accepted and will be traversed once, extracting each element as if added by
   * {@link #addPublicMethods(MethodInfo) addPublicMethods}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllPublicMethods(
      Spliterator<? extends MethodInfo> elements) {
    elements.forEachRemaining(this::addPublicMethods);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#publicMethods() publicMethods}.
   * A stream is accepted and will be traversed once, extracting each element as if added by
   * {@link #addPublicMethods(MethodInfo) addPublicMethods}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllPublicMethods(
      BaseStream<? extends MethodInfo, ?> elements) {
    return addAllPublicMethods(elements.spliterator());
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#publicMethods() publicMethods}.
   * An iterable is accepted and will be traversed once, extracting each element as if added by
   * {@link #addPublicMethods(MethodInfo) addPublicMethods}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllPublicMethods(
      Iterable<? extends MethodInfo> elements) {
    elements.forEach(this::addPublicMethods);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Removes an element from the {@link VulnMethodsInput#publicMethods()} attribute.
   * @param element The element to remove
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder removePublicMethods(MethodInfo element) {
    if (publicMethods instanceof ImmutableSet) {
      publicMethods = new LinkedHashSet<>(publicMethods);
    }
    this.publicMethods.remove(Objects.requireNonNull(element));
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Optional mutator for the set of {@link VulnMethodsInput#publicMethods() publicMethods}.
   * Included for those cases when there is no "add" or "remove" method available on this {@code Builder}.
   * @param mutator direct consumer of the mutable set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder mutatePublicMethods(Consumer<? super Set<MethodInfo>> mutator) {
    if (publicMethods instanceof ImmutableSet) {
      publicMethods = new LinkedHashSet<>(publicMethods);
    }
    mutator.accept(publicMethods);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Clears the value for the {@link VulnMethodsInput#publicMethods()} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder clearPublicMethods() {
    if (publicMethods instanceof ImmutableSet) {
      publicMethods = ImmutableSet.of();
    } else {
      publicMethods.clear();
    }
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Returns a view of the set of {@link VulnMethodsInput#publicMethods() publicMethods}.
   * @return unmodifiable view of the elements
   */
  public Set<MethodInfo> publicMethods() {
    if (publicMethods instanceof ImmutableSet) {
      publicMethods = new LinkedHashSet<>(publicMethods);
    }
    return Collections.unmodifiableSet(publicMethods);
  }

  /**
   * Adds an element to the {@link VulnMethodsInput#frameworkMethods()} attribute.
   * <em>If not set:</em> an empty set
   * @param element The element to add
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addFrameworkMethods(Frameworks.Module element) {
    if (frameworkMethods instanceof ImmutableSet) {
      frameworkMethods = new LinkedHashSet<>(frameworkMethods);
    }
    this.frameworkMethods.add(Objects.requireNonNull(element));
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Adds elements to the set of {@link VulnMethodsInput#frameworkMethods() frameworkMethods}.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addFrameworkMethods(Frameworks.Module... elements) {
    return addAllFrameworkMethods(Arrays.asList(elements));
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#frameworkMethods() frameworkMethods}.
   * A spliterator is accepted and will be traversed once, extracting each element as if added by
   * {@link #addFrameworkMethods(Frameworks.Module) addFrameworkMethods}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllFrameworkMethods(
      Spliterator<? extends Frameworks.Module> elements) {
    elements.forEachRemaining(this::addFrameworkMethods);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#frameworkMethods() frameworkMethods}.
   * A stream is accepted and will be traversed once, extracting each element as if added by
   * {@link #addFrameworkMethods(Frameworks.Module) addFrameworkMethods}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllFrameworkMethods(
      BaseStream<? extends Frameworks.Module, ?> elements) {
    return addAllFrameworkMethods(elements.spliterator());
  }

  /**
   * Adds all elements to {@link VulnMethodsInput#frameworkMethods() frameworkMethods}.
   * An iterable is accepted and will be traversed once, extracting each element as if added by
   * {@link #addFrameworkMethods(Frameworks.Module) addFrameworkMethods}.
   * {@code null} elements are not supported.
   * @param elements The elements to be added to the set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder addAllFrameworkMethods(
      Iterable<? extends Frameworks.Module> elements) {
    elements.forEach(this::addFrameworkMethods);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Removes an element from the {@link VulnMethodsInput#frameworkMethods()} attribute.
   * @param element The element to remove
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder removeFrameworkMethods(Frameworks.Module element) {
    if (frameworkMethods instanceof ImmutableSet) {
      frameworkMethods = new LinkedHashSet<>(frameworkMethods);
    }
    this.frameworkMethods.remove(Objects.requireNonNull(element));
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Optional mutator for the set of {@link VulnMethodsInput#frameworkMethods() frameworkMethods}.
   * Included for those cases when there is no "add" or "remove" method available on this {@code Builder}.
   * @param mutator direct consumer of the mutable set
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder mutateFrameworkMethods(Consumer<? super Set<Frameworks.Module>> mutator) {
    if (frameworkMethods instanceof ImmutableSet) {
      frameworkMethods = new LinkedHashSet<>(frameworkMethods);
    }
    mutator.accept(frameworkMethods);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Clears the value for the {@link VulnMethodsInput#frameworkMethods()} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder clearFrameworkMethods() {
    if (frameworkMethods instanceof ImmutableSet) {
      frameworkMethods = ImmutableSet.of();
    } else {
      frameworkMethods.clear();
    }
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Returns a view of the set of {@link VulnMethodsInput#frameworkMethods() frameworkMethods}.
   * @return unmodifiable view of the elements
   */
  public Set<Frameworks.Module> frameworkMethods() {
    if (frameworkMethods instanceof ImmutableSet) {
      frameworkMethods = new LinkedHashSet<>(frameworkMethods);
    }
    return Collections.unmodifiableSet(frameworkMethods);
  }

  /**
   * Fill a builder with attribute values from the provided {@code VulnMethodsInput} instance.
   * Collection elements will be added, not replaced.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder mergeFrom(VulnMethodsInput instance) {
    // The identity test holds only while the field is still the shared empty set, meaning it is
    // untouched or was cleared while immutable. Only then can the other value's set be taken
    // whole, since merging into an empty attribute is the same as replacing it. In every other
    // case the elements are added and duplicates are dropped.
    if (instance instanceof Value && dynamicEdges == ImmutableSet.<CallSite>of()) {
      dynamicEdges = ImmutableSet.copyOf(((Value) instance).dynamicEdges());
    } else {
      addAllDynamicEdges(instance.dynamicEdges());
    }
    // Unlike the sets, a list merge appends, so chains already present appear twice. The identity
    // shortcut applies only to a list that is still the shared empty one.
    if (instance instanceof Value && staticCallChains == ImmutableList.<List<CallSite>>of()) {
      staticCallChains = ImmutableList.copyOf(((Value) instance).staticCallChains());
    } else {
      addAllStaticCallChains(instance.staticCallChains());
    }
    if (instance instanceof Value && publicMethods == ImmutableSet.<MethodInfo>of()) {
      publicMethods = ImmutableSet.copyOf(((Value) instance).publicMethods());
    } else {
      addAllPublicMethods(instance.publicMethods());
    }
    if (instance instanceof Value && frameworkMethods == ImmutableSet.<Frameworks.Module>of()) {
      frameworkMethods = ImmutableSet.copyOf(((Value) instance).frameworkMethods());
    } else {
      addAllFrameworkMethods(instance.frameworkMethods());
    }
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code VulnMethodsInput.Builder} instance.
   * Collection elements will be added, not replaced.
   * @param builder The builder from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder mergeFrom(VulnMethodsInput.Builder builder) {
    // Reading the source through this type gives access to its private fields. Reading them
    // directly avoids the getters' side effect of turning the source's collections into mutable
    // copies.
    VulnMethodsInput_Builder abstractBuilder = builder;
    addAllDynamicEdges(abstractBuilder.dynamicEdges);
    addAllStaticCallChains(abstractBuilder.staticCallChains);
    addAllPublicMethods(abstractBuilder.publicMethods);
    addAllFrameworkMethods(abstractBuilder.frameworkMethods);
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Resets the builder to an empty state.
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnMethodsInput.Builder clear() {
    // Each attribute resets through its own clear method, so shared immutable collections are
    // replaced rather than modified.
    clearDynamicEdges();
    clearStaticCallChains();
    clearPublicMethods();
    clearFrameworkMethods();
    return (VulnMethodsInput.Builder) this;
  }

  /**
   * Builds a new {@link VulnMethodsInput VulnMethodsInput}.
   * @return An immutable instance of VulnMethodsInput
   */
  public VulnMethodsInput build() {
    // The value copies the current contents, so later changes to this builder do not affect it,
    // and the builder stays usable.
    return new Value(this);
  }

  /**
   * Builds a new partial {@link VulnMethodsInput VulnMethodsInput}.
   * This builder remains unmodified.
   * @return An immutable partial instance of VulnMethodsInput
   */
  @VisibleForTesting
  public VulnMethodsInput buildPartial() {
    // Like build(), this copies the contents and leaves the builder unchanged.
    return new Partial(this);
  }

  /**
   * This is the shared base of full and partial instances. from() uses it to tell built instances
   * apart from other implementations.
   */
  private abstract static class Immutable implements VulnMethodsInput {

    public abstract VulnMethodsInput.Builder toBuilder();
  }

  /**
   * Immutable implementation of {@link VulnMethodsInput}, created by {@link #build()}.
   */
  private static final class Value extends Immutable {
    private final ImmutableSet<CallSite> dynamicEdges;
    private final ImmutableList<List<CallSite>> staticCallChains;
    private final ImmutableSet<MethodInfo> publicMethods;
    private final ImmutableSet<Frameworks.Module> frameworkMethods;

    private Value(VulnMethodsInput_Builder builder) {
      // copyOf on a field that is already immutable can reuse it. A mutable field is copied, which
      // detaches the value from the builder.
      this.dynamicEdges = ImmutableSet.copyOf(builder.dynamicEdges);
      this.staticCallChains = ImmutableList.copyOf(builder.staticCallChains);
      this.publicMethods = ImmutableSet.copyOf(builder.publicMethods);
      this.frameworkMethods = ImmutableSet.copyOf(builder.frameworkMethods);
    }

    /**
     * @return The value of the {@code dynamicEdges} attribute
     */
    @Override
    public Set<CallSite> dynamicEdges() {
      return dynamicEdges;
    }

    /**
     * @return The value of the {@code staticCallChains} attribute
     */
    @Override
    public List<List<CallSite>> staticCallChains() {
      return staticCallChains;
    }

    /**
     * @return The value of the {@code publicMethods} attribute
     */
    @Override
    public Set<MethodInfo> publicMethods() {
      return publicMethods;
    }

    /**
     * @return The value of the {@code frameworkMethods} attribute
     */
    @Override
    public Set<Frameworks.Module> frameworkMethods() {
      return frameworkMethods;
    }

    /**
     * Creates a builder pre-filled with the values of this instance.
     * @return A new builder
     */
    @Override
    public VulnMethodsInput.Builder toBuilder() {
      VulnMethodsInput_Builder builder = new VulnMethodsInput.Builder();
      // Sharing the value's immutable collections is sound because the builder copies each one on
      // its first mutation. Until then, building again needs no element copies.
      builder.dynamicEdges = dynamicEdges;
      builder.staticCallChains = staticCallChains;
      builder.publicMethods = publicMethods;
      builder.frameworkMethods = frameworkMethods;
      return (VulnMethodsInput.Builder) builder;
    }

    /**
     * This instance is equal to all instances of {@code Value} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
      if (this == another) return true;
      // A Value equals only another Value, so a Partial with the same contents is never equal to
      // it. Set attributes compare without regard to order, and the list attribute compares in
      // order.
      return another instanceof Value
          && equalTo((Value) another);
    }

    private boolean equalTo(Value another) {
      return Objects.equals(dynamicEdges, another.dynamicEdges)
          && Objects.equals(staticCallChains, another.staticCallChains)
          && Objects.equals(publicMethods, another.publicMethods)
          && Objects.equals(frameworkMethods, another.frameworkMethods);
    }

    /**
     * Computes a hash code from attributes: {@code dynamicEdges}, {@code staticCallChains}, {@code publicMethods}, {@code frameworkMethods}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      // The hash uses the same four attributes as equalTo, so equal values have equal hash codes.
      return Objects.hash(dynamicEdges, staticCallChains, publicMethods, frameworkMethods);
    }

    /**
     * Prints the immutable value {@code VulnMethodsInput} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return "VulnMethodsInput{"
          + "dynamicEdges=" + dynamicEdges
          + ", staticCallChains=" + staticCallChains
          + ", publicMethods=" + publicMethods
          + ", frameworkMethods=" + frameworkMethods
          + "}";
    }
  }

  /**
   * This holds the same attributes as Value but is a distinct kind. buildPartial() produces it,
   * and toBuilder() keeps what it derives partial.
   */
  private static final class Partial extends Immutable {
    private final ImmutableSet<CallSite> dynamicEdges;
    private final ImmutableList<List<CallSite>> staticCallChains;
    private final ImmutableSet<MethodInfo> publicMethods;
    private final ImmutableSet<Frameworks.Module> frameworkMethods;

    Partial(VulnMethodsInput_Builder builder) {
      this.dynamicEdges = ImmutableSet.copyOf(builder.dynamicEdges);
      this.staticCallChains = ImmutableList.copyOf(builder.staticCallChains);
      this.publicMethods = ImmutableSet.copyOf(builder.publicMethods);
      this.frameworkMethods = ImmutableSet.copyOf(builder.frameworkMethods); }

    @Override
    public Set<CallSite> dynamicEdges() {
      return dynamicEdges;
    }

    @Override
    public List<List<CallSite>> staticCallChains() {
      return staticCallChains;
    }

    @Override
    public Set<MethodInfo> publicMethods() {
      return publicMethods;
    }

    @Override
    public Set<Frameworks.Module> frameworkMethods() {
      return frameworkMethods;
    }

    /**
     * Creates a builder pre-filled with the values of this instance, whose
     * {@code build()} produces partial instances.
     * @return A new partial builder
     */
    @Override
    public VulnMethodsInput.Builder toBuilder() {
      // A PartialBuilder ensures that instances derived from a partial one stay partial when
      // built.
      VulnMethodsInput_Builder builder = new PartialBuilder();
      builder.dynamicEdges = dynamicEdges;
      builder.staticCallChains = staticCallChains;
      builder.publicMethods = publicMethods;
      builder.frameworkMethods = frameworkMethods;
      return (VulnMethodsInput.Builder) builder;
    }

    private static class PartialBuilder extends VulnMethodsInput.Builder {
      @Override
      public VulnMethodsInput build() {
        // Because build() is overridden here, any caller of build() on this builder gets a
        // Partial, not a Value.
        return buildPartial();
      }
    }

    @Override
    public boolean equals(Object another) {
      if (this == another) return true;
      // This mirrors Value.equals: a partial instance never equals a full one, even with identical
      // contents.
      return another instanceof Partial
          && equalTo((Partial) another);
    }

    private boolean equalTo(Partial another) {
      return Objects.equals(dynamicEdges, another.dynamicEdges)
          && Objects.equals(staticCallChains, another.staticCallChains)
          && Objects.equals(publicMethods, another.publicMethods)
          && Objects.equals(frameworkMethods, another.frameworkMethods);
    }

    @Override
    public int hashCode() {
      // The hash uses the same attributes as equalTo, which keeps it consistent with equals.
      return Objects.hash(dynamicEdges, staticCallChains, publicMethods, frameworkMethods);
    }

    @Override
    public String toString() {
      return "partial VulnMethodsInput{"
          + "dynamicEdges=" + dynamicEdges
          + ", staticCallChains=" + staticCallChains
          + ", publicMethods=" + publicMethods
          + ", frameworkMethods=" + frameworkMethods
          + "}";
    }
  }
}
