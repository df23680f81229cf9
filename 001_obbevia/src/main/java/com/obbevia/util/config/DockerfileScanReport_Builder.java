/*
 * Collects a required filepath and an ordered list of issues, then turns them into immutable
 * DockerfileScanReport instances. Each required attribute is tracked in an EnumSet of unset
 * properties: setters remove entries, build() refuses while any remain, and buildPartial() skips
 * that check but records what was missing. Issues sit in one list that mixes finished issue values
 * and issue builders; a value becomes a builder only when read through the List view, and building
 * turns every element back into an issue. Instances made here can give back a builder through
 * toBuilder, which from() prefers, while other implementations are copied through mergeFrom.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.BaseStream;

/**
 * Builds instances of type {@link DockerfileScanReport DockerfileScanReport}.
 * Initialize attributes and then invoke the {@link #build()} method to create an
 * immutable instance.
 *
 * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
 * but instead used immediately to create instances.</em>
 */
abstract class DockerfileScanReport_Builder {

  /**
   * Returns a builder populated with the attribute values of the given instance.
   * @return A DockerfileScanReport builder
   */
  public static DockerfileScanReport.Builder from(DockerfileScanReport value) {
    // A Partial yields a builder whose build() stays partial, so missing attributes survive the
    // round trip; any other implementation is copied attribute by attribute.
    return value instanceof Rebuildable
       ? ((Rebuildable)value).toBuilder()
       : new DockerfileScanReport.Builder().mergeFrom(value);
  }

  /**
   * toString gives the attribute name, so the "Not set: %s" message in build() reads like "Not
   * set: [filepath]".
   */
  private enum Property {
    FILEPATH("filepath");
    private final String name;

    Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return this.name;
    }
  }

  /**
   * Holds null until filepath(String) runs; only meaningful once FILEPATH is gone from
   * _unsetProperties.
   */
  private String filepath;
  /**
   * Final and never replaced: clear and merges change it in place, so the list handed to
   * mutateIssues stays live.
   */
  private final DockerfileScanIssueBuilderList issues = new DockerfileScanIssueBuilderList();

  /**
   * Starts full, so a fresh builder reports every required attribute as missing.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  @JsonProperty("filepath")
  public DockerfileScanReport.Builder filepath(String filepath) {
    // A null argument throws NullPointerException before any state changes, so FILEPATH stays
    // unset.
    this.filepath = Objects.requireNonNull(filepath);
    _unsetProperties.remove(Property.FILEPATH);
    return (DockerfileScanReport.Builder) this;
  }

  public DockerfileScanReport.Builder mapFilepath(UnaryOperator<String> mapper) {
    // Reads through filepath(), so this throws IllegalStateException when filepath was never set;
    // a mapper returning null is rejected by the setter.
    Objects.requireNonNull(mapper);
    return filepath(
        mapper.apply(filepath()));
  }

  public String filepath() {
    // Throws rather than returning the null placeholder held while unset.
    Preconditions.checkState(!_unsetProperties.contains(Property.FILEPATH), "filepath not set");
    return filepath;
  }

  public DockerfileScanReport.Builder addIssues(DockerfileScanReport.DockerfileScanIssue element) {
    // Stores the finished issue itself; it becomes a builder only if later read through the List
    // view.
    issues.addValue(element);
    return (DockerfileScanReport.Builder) this;
  }

  public DockerfileScanReport.Builder addIssues(DockerfileScanReport.DockerfileScanIssue.Builder builder) {
    // Copies into a fresh builder, so later changes to the caller's builder do not reach this
    // list.
    issues.add(new DockerfileScanReport.DockerfileScanIssue.Builder().mergeFrom(builder));
    return (DockerfileScanReport.Builder) this;
  }

  public DockerfileScanReport.Builder addIssues(DockerfileScanReport.DockerfileScanIssue... elements) {
    // Arrays.asList is only an Iterable here, so this resolves to the Iterable overload.
    return addAllIssues(Arrays.asList(elements));
  }

  public DockerfileScanReport.Builder addIssues(DockerfileScanReport.DockerfileScanIssue.Builder... elementBuilders) {
    // Resolves to the Iterable overload, which goes on to the Spliterator version for its capacity
    // hint.
    return addAllBuildersOfIssues(Arrays.asList(elementBuilders));
  }

  public DockerfileScanReport.Builder addAllIssues(Spliterator<? extends DockerfileScanReport.DockerfileScanIssue> elements) {
    // Presizes only for SIZED spliterators: 3 existing issues plus an estimate of 5 reserve room
    // for 8. A sum above Integer.MAX_VALUE skips the hint, since the int cast would overflow.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elements.estimateSize() + issues.size();
      if (newSize <= Integer.MAX_VALUE) {
        issues.ensureCapacity((int) newSize);
      }
    }
    // Each element goes through addIssues, so a null throws part way, leaving the earlier elements
    // added.
    elements.forEachRemaining(this::addIssues);
    return (DockerfileScanReport.Builder) this;
  }

  public DockerfileScanReport.Builder addAllBuildersOfIssues(Spliterator<? extends DockerfileScanReport.DockerfileScanIssue.Builder> elementBuilders) {
    if ((elementBuilders.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elementBuilders.estimateSize() + issues.size();
      if (newSize <= Integer.MAX_VALUE) {
        issues.ensureCapacity((int) newSize);
      }
    }
    // Each builder is copied through addIssues(Builder), not stored as given.
    elementBuilders.forEachRemaining(this::addIssues);
    return (DockerfileScanReport.Builder) this;
  }

  @JsonProperty("issues")
  public DockerfileScanReport.Builder addAllIssues(Iterable<? extends DockerfileScanReport.DockerfileScanIssue> elements) {
    // Jackson maps the "issues" field here, so deserialized issues are appended to any already
    // present rather than replacing them.
    this.issues.addAllValues(elements);
    return (DockerfileScanReport.Builder) this;
  }

  public DockerfileScanReport.Builder addAllBuildersOfIssues(Iterable<? extends DockerfileScanReport.DockerfileScanIssue.Builder> elementBuilders) {
    return addAllBuildersOfIssues(elementBuilders.spliterator());
  }

  public DockerfileScanReport.Builder addAllIssues(BaseStream<? extends DockerfileScanReport.DockerfileScanIssue, ?> elements) {
    // Obtaining the spliterator is a terminal operation, so the stream cannot be used afterwards.
    return addAllIssues(elements.spliterator());
  }

  public DockerfileScanReport.Builder addAllBuildersOfIssues(BaseStream<? extends DockerfileScanReport.DockerfileScanIssue.Builder, ?> elementBuilders) {
    return addAllBuildersOfIssues(elementBuilders.spliterator());
  }

  public DockerfileScanReport.Builder mutateIssues(Consumer<? super List<DockerfileScanReport.DockerfileScanIssue.Builder>> mutator) {
    // The mutator gets the live list: set, add and remove change this builder, and reading an
    // element converts a stored issue into a builder in place.
    mutator.accept(issues);
    return (DockerfileScanReport.Builder) this;
  }

  public DockerfileScanReport.Builder clearIssues() {
    issues.clear();
    return (DockerfileScanReport.Builder) this;
  }

  public List<DockerfileScanReport.DockerfileScanIssue.Builder> buildersOfIssues() {
    // The wrapper blocks structural changes, but get still returns the stored builders, so editing
    // one changes what build() produces.
    return Collections.unmodifiableList(issues);
  }

  /**
   * Fill a builder with attribute values from the provided {@code DockerfileScanReport} instance.
   * Regular attribute values will be replaced with those from the given instance.
   * Collection elements and entries will be added, not replaced.
   * @param value The instance from which to copy values
   * @return this {@code Builder} for use in a chained invocation
   */
  public DockerfileScanReport.Builder mergeFrom(DockerfileScanReport value) {
    // When the fresh builder leaves FILEPATH unset, the short circuit skips defaults.filepath(),
    // which would throw, and the value is copied. A Partial with no filepath throws
    // UnsupportedOperationException from value.filepath().
    DockerfileScanReport_Builder defaults = new DockerfileScanReport.Builder();
    if (defaults._unsetProperties.contains(Property.FILEPATH)
        || !Objects.equals(value.filepath(), defaults.filepath())) {
      filepath(value.filepath());
    }
    // Issues are appended: merging the same report twice doubles its issues.
    addAllIssues(value.issues());
    return (DockerfileScanReport.Builder) this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code com.obbevia.util.config.DockerfileScanReport.Builder} instance.
   * Regular attribute values will be replaced with those from the given builder.
   * Unset attributes of the given builder will not replace values.
   * Collection elements and entries will be added, not replaced.
   * @param template The builder from which to copy values
   * @return this {@code Builder} for use in a chained invocation
   */
  public DockerfileScanReport.Builder mergeFrom(DockerfileScanReport.Builder template) {
    // Viewing the template as this class gives access to its private unset set and issue list.
    DockerfileScanReport_Builder base = template;
    DockerfileScanReport_Builder defaults = new DockerfileScanReport.Builder();
    // An unset filepath in the template leaves this builder's filepath unchanged.
    if (!base._unsetProperties.contains(Property.FILEPATH)
        && (defaults._unsetProperties.contains(Property.FILEPATH)
        || !Objects.equals(template.filepath(), defaults.filepath()))) {
      filepath(template.filepath());
    }
    // Each template element is read through get, which turns stored issues in the template into
    // builders, and each is then copied into a new builder here.
    addAllBuildersOfIssues(base.issues);
    return (DockerfileScanReport.Builder) this;
  }

  /**
   * Resets the {@code Builder} to its default state (empty attributes).
   * @return {@code this} builder for use in a chained invocation, if desired
   */
  public DockerfileScanReport.Builder clear() {
    DockerfileScanReport_Builder defaults = new DockerfileScanReport.Builder();
    // Copies the field directly, because the getter throws while FILEPATH is unset.
    filepath = defaults.filepath;
    clearIssues();
    // Restoring the defaults' unset set makes required attributes count as missing again.
    this._unsetProperties.clear();
    this._unsetProperties.addAll(defaults._unsetProperties);
    return (DockerfileScanReport.Builder) this;
  }

  /**
   * Builds a new {@link DockerfileScanReport DockerfileScanReport}.
   * @return An immutable instance of DockerfileScanReport
   * @throws java.lang.IllegalStateException if any required attributes are missing
   */
  public DockerfileScanReport build() {
    // A builder with only issues added fails here with "Not set: [filepath]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    // The Value holds an ImmutableList of issues, so later builder changes do not reach it.
    return new Value(this);
  }

  /**
   * Builds a new partial {@link DockerfileScanReport DockerfileScanReport} without checking for unset required attributes.
   * @return A new partial instance
   */
  @VisibleForTesting
  public DockerfileScanReport buildPartial() {
    // The Partial records which attributes were unset, and nested issue builders are also built
    // partially, so missing fields there are tolerated.
    return new Partial(this);
  }

  /**
   * Shared base that lets from() recognise instances made here and ask them for a builder.
   */
  private static abstract class Rebuildable implements DockerfileScanReport {
    public abstract DockerfileScanReport.Builder toBuilder();
  }

  private static final class Value extends Rebuildable {
    private final String filepath;
    private final ImmutableList<DockerfileScanReport.DockerfileScanIssue> issues;

    private Value(DockerfileScanReport_Builder builder) {
      this.filepath = builder.filepath;
      // If the list still holds the ImmutableList given to addAllValues, it is returned as is,
      // without copying.
      this.issues = builder.issues.build();
    }

    @JsonProperty("filepath")
    @Override
    public String filepath() {
      return filepath;
    }

    @JsonProperty("issues")
    @Override
    public List<DockerfileScanReport.DockerfileScanIssue> issues() {
      return issues;
    }

    /**
     * This instance is equal to all instances of {@code Value} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object obj) {
      // Only another Value can be equal; a Partial with the same fields is not.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(filepath, other.filepath) &&
          Objects.equals(issues, other.issues);
    }

    /**
     * Computes hash code from attributes: {@code filepath}, {@code issues}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      return Objects.hash(filepath, issues);
    }

    /**
     * Prints the immutable value {@code DockerfileScanReport} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      return "DockerfileScanReport{"
          + "filepath=" + filepath
          + ", issues=" + issues
          + "}";
    }

    @Override
    public DockerfileScanReport.Builder toBuilder() {
      DockerfileScanReport_Builder builder = new DockerfileScanReport.Builder();
      builder.filepath = filepath;
      // Into the fresh empty list an ImmutableList is adopted without copying.
      builder.addAllIssues(issues);
      // A Value exists only after build() passed its check, so every attribute counts as set.
      builder._unsetProperties.clear();
      return (DockerfileScanReport.Builder) builder;
    }
  }

  private static final class Partial extends Rebuildable {
    private final String filepath;
    private final ImmutableList<DockerfileScanReport.DockerfileScanIssue> issues;
    private final EnumSet<Property> _unsetProperties;

    Partial(DockerfileScanReport_Builder builder) {
      this.filepath = builder.filepath;
      this.issues = builder.issues.buildPartial();
      // Cloned so that later changes to the builder do not alter what this partial records as
      // missing.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @JsonProperty("filepath")
    @Override
    public String filepath() {
      // Unlike the builder's getter, this throws UnsupportedOperationException for a missing
      // attribute.
      if (_unsetProperties.contains(Property.FILEPATH)) {
        throw new UnsupportedOperationException("filepath not set");
      }
      return filepath;
    }

    @JsonProperty("issues")
    @Override
    public List<DockerfileScanReport.DockerfileScanIssue> issues() {
      return issues;
    }

    /**
     * build() delegates to buildPartial, so a builder taken from a partial keeps making partials
     * and never throws for missing attributes.
     */
    private static class PartialBuilder extends DockerfileScanReport.Builder {
      @Override public DockerfileScanReport build() {
        return buildPartial();
      }
    }

    @Override
    public DockerfileScanReport.Builder toBuilder() {
      DockerfileScanReport_Builder builder = new PartialBuilder();
      builder.filepath = filepath;
      builder.addAllIssues(issues);
      builder._unsetProperties.clear();
      // Copies the recorded unset set so attributes missing before stay missing.
      builder._unsetProperties.addAll(_unsetProperties);
      return (DockerfileScanReport.Builder) builder;
    }

    /**
     * This instance is equal to all instances of {@code Partial} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      // Includes the unset set, so two partials that both hold a null filepath are unequal if only
      // one counts it as set.
      return Objects.equals(filepath, other.filepath) &&
          Objects.equals(issues, other.issues) &&
          Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(filepath, issues, _unsetProperties);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("partial DockerfileScanReport{");
      // Omits filepath when unset, giving for example "partial DockerfileScanReport{issues=[]}".
      if (!_unsetProperties.contains(Property.FILEPATH)) {
        result.append("filepath=").append(filepath);
        result.append(", ");
      }
      return result.append("issues=").append(issues)
        .append("}").toString();
    }
  }

  /**
   * Holds issue values and issue builders in one list, starting from a shared empty ImmutableList
   * and switching to an ArrayList copy before the first change.
   */
  private class DockerfileScanIssueBuilderList extends AbstractList<DockerfileScanReport.DockerfileScanIssue.Builder> implements RandomAccess {
    /**
     * Raw type because elements may be either issues or issue builders.
     */
    private List elements = ImmutableList.of();

    @Override
    public int size() {
      return elements.size();
    }

    @Override
    public DockerfileScanReport.DockerfileScanIssue.Builder get(int index) {
      Object element = elements.get(index);
      // A stored issue is swapped for an equivalent builder and written back, so edits to the
      // returned builder persist; the switch to ArrayList must come first, since the ImmutableList
      // rejects set.
      if (element instanceof DockerfileScanReport.DockerfileScanIssue) {
        if (elements instanceof ImmutableList) {
          elements = new ArrayList<>(elements);
        }
        element = new DockerfileScanReport.DockerfileScanIssue.Builder().mergeFrom(
            (DockerfileScanReport.DockerfileScanIssue) element);
        elements.set(index, element);
      }
      return (DockerfileScanReport.DockerfileScanIssue.Builder) element;
    }

    @Override
    public DockerfileScanReport.DockerfileScanIssue.Builder set(int index, DockerfileScanReport.DockerfileScanIssue.Builder element) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      Object oldElement = elements.set(index, element);
      // A replaced issue is returned as a new builder to match the declared element type.
      if (oldElement instanceof DockerfileScanReport.DockerfileScanIssue) {
        oldElement = new DockerfileScanReport.DockerfileScanIssue.Builder().mergeFrom(
            (DockerfileScanReport.DockerfileScanIssue) oldElement);
      }
      return (DockerfileScanReport.DockerfileScanIssue.Builder) oldElement;
    }

    @Override
    public void add(int index, DockerfileScanReport.DockerfileScanIssue.Builder element) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      elements.add(index, element);
    }

    @Override
    public DockerfileScanReport.DockerfileScanIssue.Builder remove(int index) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      Object oldElement = elements.remove(index);
      if (oldElement instanceof DockerfileScanReport.DockerfileScanIssue) {
        oldElement = new DockerfileScanReport.DockerfileScanIssue.Builder().mergeFrom(
            (DockerfileScanReport.DockerfileScanIssue) oldElement);
      }
      return (DockerfileScanReport.DockerfileScanIssue.Builder) oldElement;
    }

    /**
     * After the copy step elements is an ArrayList, which makes the cast below succeed.
     */
    void ensureCapacity(int minCapacity) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      ((ArrayList) elements).ensureCapacity(minCapacity);
    }

    void addValue(DockerfileScanReport.DockerfileScanIssue element) {
      // Nulls are refused, keeping build() free of null elements.
      Objects.requireNonNull(element);
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      elements.add(element);
    }

    void addAllValues(Iterable<? extends DockerfileScanReport.DockerfileScanIssue> values) {
      // An adopted ImmutableList cannot change underneath this list, and build() can then return
      // it unchanged.
      if (this.elements.isEmpty() && values instanceof ImmutableList) {
        this.elements = (ImmutableList) values;
      } else {
        if (elements instanceof ImmutableList) {
          elements = new ArrayList<>(elements);
        }
        // Presizes for Collections, whose size is known before iterating.
        if (values instanceof Collection) {
          int newSize = elements.size() + ((Collection) values).size();
          ((ArrayList) elements).ensureCapacity(newSize);
        }
        // Each value goes through addValue, so a null element throws after earlier ones were
        // added.
        values.forEach(this::addValue);
      }
    }

    ImmutableList<DockerfileScanReport.DockerfileScanIssue> build() {
      // An ImmutableList here is either the initial empty list or an adopted one, so it holds only
      // issues and is returned as is.
      if (elements instanceof ImmutableList) {
        return (ImmutableList<DockerfileScanReport.DockerfileScanIssue>) elements;
      }
      ImmutableList.Builder<DockerfileScanReport.DockerfileScanIssue> values = ImmutableList.builder();
      for (Object element : elements) {
        // Builders are built at this point; one missing required fields makes its own build()
        // throw, failing the whole report.
        values.add(build(element));
      }
      return values.build();
    }

    private DockerfileScanReport.DockerfileScanIssue build(Object element) {
      if (element instanceof DockerfileScanReport.DockerfileScanIssue) {
        return (DockerfileScanReport.DockerfileScanIssue) element;
      } else {
        return ((DockerfileScanReport.DockerfileScanIssue.Builder) element).build();
      }
    }

    /**
     * Same as build(), except that nested builders are built partially, so their missing
     * attributes do not throw.
     */
    ImmutableList<DockerfileScanReport.DockerfileScanIssue> buildPartial() {
      if (elements instanceof ImmutableList) {
        return (ImmutableList<DockerfileScanReport.DockerfileScanIssue>) elements;
      }
      ImmutableList.Builder<DockerfileScanReport.DockerfileScanIssue> values = ImmutableList.builder();
      for (Object element : elements) {
        values.add(buildPartial(element));
      }
      return values.build();
    }

    private DockerfileScanReport.DockerfileScanIssue buildPartial(Object element) {
      if (element instanceof DockerfileScanReport.DockerfileScanIssue) {
        return (DockerfileScanReport.DockerfileScanIssue) element;
      } else {
        return ((DockerfileScanReport.DockerfileScanIssue.Builder) element).buildPartial();
      }
    }
  }
}
