/*
 * Accumulates a required boolean flag and a list of Evidence for MatchQueryInternal, then freezes
 * them into an immutable Value, or into a Partial that tolerates missing fields. Required fields
 * are tracked in an EnumSet of unset properties, which the getter and build both check. The list
 * starts as a shared empty ImmutableList and is swapped for an ArrayList on the first change, so a
 * builder made by toBuilder can share a built object's list until it writes. Value and Partial can
 * both be turned back into builders, and from relies on that.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.obbevia.api.data.evidence.Evidence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.BaseStream;

abstract class MatchQueryInternal_Builder {

  /** Creates a builder for {@link MatchQueryInternal MatchQueryInternal}. */
  public static MatchQueryInternal.Builder from(MatchQueryInternal value) {
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new MatchQueryInternal.Builder().mergeFrom(value);
    }
  }

  /**
   * One constant per required property; toString gives the JSON name, so build on a fresh builder
   * fails with the message "Not set: [vulnMethods]".
   */
  private enum Property {
    VULN_METHODS("vulnMethods")
    ;

    private final String name;

    private Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Read only through vulnMethods(), which refuses to return it while VULN_METHODS is still in
   * _unsetProperties.
   */
  private boolean vulnMethods;
  /**
   * Either an ImmutableList (the shared empty one, or one handed over by toBuilder or mergeFrom)
   * or an ArrayList owned by this builder; every in-place change first swaps the immutable form
   * for an ArrayList copy, so a list shared with a built object is never written to.
   */
  private List<Evidence> evidence = ImmutableList.of();

  /**
   * Starts with every property, so a new builder has nothing set; setters remove entries, clear
   * restores a fresh builder's set, and build refuses while any remain.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  @JsonProperty("vulnMethods")
  public MatchQueryInternal.Builder vulnMethods(boolean vulnMethods) {
    this.vulnMethods = vulnMethods;
    // Removing the entry is what lets build and the getter succeed; false counts as a set value
    // just like true.
    _unsetProperties.remove(Property.VULN_METHODS);
    return (MatchQueryInternal.Builder) this;
  }

  public MatchQueryInternal.Builder mapVulnMethods(UnaryOperator<Boolean> mapper) {
    Objects.requireNonNull(mapper);
    // Goes through the checking getter, so mapping an unset flag throws IllegalStateException; a
    // mapper that returns null fails when the result is unboxed.
    return vulnMethods(mapper.apply(vulnMethods()));
  }

  public boolean vulnMethods() {
    Preconditions.checkState(!_unsetProperties.contains(Property.VULN_METHODS), "vulnMethods not set");
    return vulnMethods;
  }

  public MatchQueryInternal.Builder addEvidence(Evidence element) {
    // The first addition converts the immutable list; later additions append to the same
    // ArrayList.
    if (evidence instanceof ImmutableList<?>) {
      evidence = new ArrayList<>(evidence);
    }
    // Nulls are rejected one element at a time, so a batch that reaches a null keeps the elements
    // added before it.
    this.evidence.add(Objects.requireNonNull(element));
    return (MatchQueryInternal.Builder) this;
  }

  public MatchQueryInternal.Builder addEvidence(Evidence... elements) {
    // Arrays.asList gives a SIZED spliterator, so the batch path can reserve room for all elements
    // up front.
    return addAllEvidence(Arrays.asList(elements));
  }

  public MatchQueryInternal.Builder addAllEvidence(Spliterator<? extends Evidence> elements) {
    // Room is reserved only for a known size between 1 and Integer.MAX_VALUE; for example, 3 held
    // and 5 incoming gives ensureCapacity(8). Unsized or empty sources skip this, and the list
    // stays immutable until an element actually arrives.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      if (elementsSize > 0 && elementsSize <= Integer.MAX_VALUE) {
        if (evidence instanceof ImmutableList<?>) {
          evidence = new ArrayList<>(evidence);
        }
        ((ArrayList<Evidence>) evidence).ensureCapacity(evidence.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addEvidence);
    return (MatchQueryInternal.Builder) this;
  }

  public MatchQueryInternal.Builder addAllEvidence(BaseStream<? extends Evidence, ?> elements) {
    return addAllEvidence(elements.spliterator());
  }

  /**
   * Marked as the JSON setter for evidence, so deserialized arrays are appended to whatever the
   * builder already holds.
   */
  @JsonProperty("evidence")
  public MatchQueryInternal.Builder addAllEvidence(Iterable<? extends Evidence> elements) {
    return addAllEvidence(elements.spliterator());
  }

  /**
   * Mutator for view of {@link #evidence()}.
   * <p>Modifying view will eventually modify this builder's state.
   */
  public MatchQueryInternal.Builder mutateEvidence(Consumer<? super List<Evidence>> mutator) {
    // The mutator receives the live mutable list, so its edits land directly in the builder,
    // without the null check that addEvidence applies.
    if (evidence instanceof ImmutableList<?>) {
      evidence = new ArrayList<>(evidence);
    }
    mutator.accept(evidence);
    return (MatchQueryInternal.Builder) this;
  }

  public MatchQueryInternal.Builder clearEvidence() {
    // An immutable list may be shared with a built object, so it is replaced by the empty instance
    // instead of being cleared; an owned ArrayList is cleared in place.
    if (evidence instanceof ImmutableList<?>) {
      evidence = ImmutableList.of();
    } else {
      evidence.clear();
    }
    return (MatchQueryInternal.Builder) this;
  }

  /**
   * Unmodifiable view representing current <strong>undetermined</strong>
   * intermediate value of 'evidence' attribute.
   */
  public List<Evidence> evidence() {
    // Converting first makes the returned view follow later changes to this builder, rather than a
    // snapshot that a later conversion would replace.
    if (evidence instanceof ImmutableList<?>) {
      evidence = new ArrayList<>(evidence);
    }
    return Collections.unmodifiableList(evidence);
  }

  public MatchQueryInternal.Builder mergeFrom(MatchQueryInternal value) {
    MatchQueryInternal_Builder defaults = new MatchQueryInternal.Builder();
    // The flag is copied unless a fresh builder already has it set to the same value; reading it
    // from a Partial with the flag unset throws UnsupportedOperationException.
    if ((defaults._unsetProperties.contains(Property.VULN_METHODS) || (value.vulnMethods() != defaults.vulnMethods()))) {
      vulnMethods(value.vulnMethods());
    }
    if (value instanceof Value) {
      Value object = (Value) value;
      // Reference equality with the shared empty list means this builder's evidence is untouched,
      // so the Value's immutable list is adopted without copying; otherwise its elements are
      // appended after the current ones.
      if (this.evidence == ImmutableList.<Evidence>of()) {
        evidence = object.evidence;
      } else {
        addAllEvidence(value.evidence());
      }
    } else {
      addAllEvidence(value.evidence());
    }
    return (MatchQueryInternal.Builder) this;
  }

  public MatchQueryInternal.Builder mergeFrom(MatchQueryInternal.Builder template) {
    MatchQueryInternal_Builder base = template;
    MatchQueryInternal_Builder defaults = new MatchQueryInternal.Builder();
    // A template contributes the flag only if it has the flag set, and then under the same
    // fresh-default rule as mergeFrom(value).
    if ((!base._unsetProperties.contains(Property.VULN_METHODS) && (defaults._unsetProperties.contains(Property.VULN_METHODS) || (template.vulnMethods() != defaults.vulnMethods())))) {
      vulnMethods(template.vulnMethods());
    }
    // Reads the template's field directly rather than through evidence(), so the template's list
    // is not converted; the evidence is appended.
    addAllEvidence(base.evidence);
    return (MatchQueryInternal.Builder) this;
  }

  /** Resets builder to its default initial state. */
  public MatchQueryInternal.Builder clear() {
    // A fresh builder supplies the reset values, so whatever a new builder considers set stays set
    // after clear.
    MatchQueryInternal_Builder defaults = new MatchQueryInternal.Builder();
    vulnMethods = defaults.vulnMethods;
    clearEvidence();
    _unsetProperties.clear();
    _unsetProperties.addAll(defaults._unsetProperties);
    return (MatchQueryInternal.Builder) this;
  }

  /**
   * Builds new {@link MatchQueryInternal MatchQueryInternal}.
   * @throws IllegalStateException if any attributes are missing
   */
  public MatchQueryInternal build() {
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  @VisibleForTesting
  public MatchQueryInternal buildPartial() {
    return new Partial(this);
  }

  /**
   * Common base of Value and Partial that lets from turn a built object straight back into a
   * builder.
   */
  private static abstract class Rebuildable
      implements MatchQueryInternal {
    public abstract MatchQueryInternal.Builder toBuilder();
  }

  /**
   * Snapshot with every property set; equals and hashCode use both fields, and a Partial is never
   * equal to it.
   */
  private static final class Value
      extends Rebuildable
      {
    private final boolean vulnMethods;
    private final ImmutableList<Evidence> evidence;

    private Value(MatchQueryInternal_Builder builder) {
      this.vulnMethods = builder.vulnMethods;
      // Later builder writes go to an ArrayList, never to this list, so the snapshot stays fixed.
      this.evidence = ImmutableList.copyOf(builder.evidence);
    }

    @JsonProperty("vulnMethods")
    @Override
    public boolean vulnMethods() {
      return vulnMethods;
    }

    @JsonProperty("evidence")
    @Override
    public Collection<Evidence> evidence() {
      return evidence;
    }

    @Override
    public MatchQueryInternal.Builder toBuilder() {
      MatchQueryInternal_Builder builder = new MatchQueryInternal.Builder();
      builder.vulnMethods = this.vulnMethods;
      // Sharing the immutable list is enough, because the builder copies it before its first
      // change.
      builder.evidence = this.evidence;
      // A Value exists only with all properties set, so the new builder starts fully set.
      builder._unsetProperties.clear();
      return (MatchQueryInternal.Builder) builder;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Value)) return false;
      Value other = (Value) o;
      return vulnMethods == other.vulnMethods
          && evidence.equals(other.evidence);
    }

    @Override
    public int hashCode() {
      return Objects.hash(vulnMethods, evidence);
    }

    @Override
    public String toString() {
      return "MatchQueryInternal{"
          + "vulnMethods=" + vulnMethods
          + ", evidence=" + evidence
          + "}";
    }
  }

  /**
   * Snapshot from buildPartial that also keeps which properties were unset; that set takes part in
   * equals, hashCode and toString.
   */
  private static final class Partial
      extends Rebuildable
      {
    private final boolean vulnMethods;
    private final ImmutableList<Evidence> evidence;
    private final EnumSet<Property> _unsetProperties;

    Partial(MatchQueryInternal_Builder builder) {
      this.vulnMethods = builder.vulnMethods;
      this.evidence = ImmutableList.copyOf(builder.evidence);
      // Cloned so that later setter calls on the builder do not change which fields this snapshot
      // reports as unset.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @JsonProperty("vulnMethods")
    @Override
    public boolean vulnMethods() {
      // The builder throws IllegalStateException for an unset field, but this snapshot throws
      // UnsupportedOperationException instead.
      if (_unsetProperties.contains(Property.VULN_METHODS)) throw new UnsupportedOperationException("vulnMethods not set");
      return vulnMethods;
    }

    @JsonProperty("evidence")
    @Override
    public Collection<Evidence> evidence() {
      return evidence;
    }

    /**
     * Its build() returns another Partial, so a partial that is rebuilt through toBuilder stays
     * partial and skips the required-property check.
     */
    private static class PartialBuilder extends MatchQueryInternal.Builder {
      @Override
      public MatchQueryInternal build() {
        return buildPartial();
      }
    }

    @Override
    public MatchQueryInternal.Builder toBuilder() {
      MatchQueryInternal_Builder builder = new PartialBuilder();
      builder.vulnMethods = this.vulnMethods;
      builder.evidence = this.evidence;
      builder._unsetProperties.clear();
      builder._unsetProperties.addAll(this._unsetProperties);
      return (MatchQueryInternal.Builder) builder;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Partial)) return false;
      Partial other = (Partial) o;
      return vulnMethods == other.vulnMethods
          && evidence.equals(other.evidence)
          && _unsetProperties.equals(other._unsetProperties) ;
    }

    @Override
    public int hashCode() {
      return Objects.hash(vulnMethods, evidence, _unsetProperties);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("partial MatchQueryInternal{");
      // Unset fields are left out of the text instead of being shown with their placeholder value.
      if (!_unsetProperties.contains(Property.VULN_METHODS)) result.append("vulnMethods=").append(vulnMethods).append(", ");
      result.append("evidence=").append(evidence);
      return result.append("}").toString();
    }
  }
}
