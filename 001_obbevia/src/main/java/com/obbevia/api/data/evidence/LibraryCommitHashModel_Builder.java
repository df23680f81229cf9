/*
 * Builds immutable LibraryCommitHashModel values, and its JsonProperty setters also let Jackson
 * fill it. The required library property is tracked in an EnumSet of unset properties: getLibrary
 * and build() fail until it is set, while buildPartial() returns a Partial that fails only when
 * its library is read. The instance commit hash list holds finished values and nested builders
 * side by side. It keeps an adopted ImmutableList until the first change, and it turns a stored
 * value into a builder only when that element is read as a builder. Built objects can rebuild
 * themselves through toBuilder, which from() prefers over mergeFrom.
 */
package com.obbevia.api.data.evidence;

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

abstract class LibraryCommitHashModel_Builder {

  /**
   * <p>Creates a new {@code Builder} initialized with values from the
   * given {@code LibraryCommitHashModel} object. The builder is "rebuildable,"
   * which means that if {@code value} was created with a different
   * factory than the default, the new builder may rebuild that value
   * more faithfully.
   */
  public static LibraryCommitHashModel.Builder from(LibraryCommitHashModel value) {
    // Value and Partial both extend Rebuildable, so their own toBuilder restores the
    // unset-property state exactly, including a Partial's missing library. Other implementations
    // go through mergeFrom, which reads getLibrary.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new LibraryCommitHashModel.Builder().mergeFrom(value);
    }
  }

  /**
   * Names the required properties; toString returns the JSON name, so build() reports a missing
   * library as "Not set: [library]".
   */
  private enum Property {
    LIBRARY("library");

    private final String name;

    Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  private LibraryModel library;
  /**
   * Final, so clear() empties this list in place instead of replacing it.
   */
  private final InstanceCommitHashModelBuilderList instanceCommitHashes = new InstanceCommitHashModelBuilderList();

  /**
   * Starts with every property unset; each setter removes its entry, and build() requires the set
   * to be empty.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  @JsonProperty("library")
  public LibraryCommitHashModel.Builder setLibrary(LibraryModel library) {
    // requireNonNull throws before the unset flag changes, so a null argument leaves the builder
    // as it was.
    this.library = Objects.requireNonNull(library);
    _unsetProperties.remove(Property.LIBRARY);
    return (LibraryCommitHashModel.Builder) this;
  }

  public LibraryCommitHashModel.Builder mapLibrary(UnaryOperator<LibraryModel> mapper) {
    Objects.requireNonNull(mapper);
    // Requires library to be set already, because getLibrary throws IllegalStateException
    // otherwise; a mapper returning null ends in setLibrary's NullPointerException.
    return setLibrary(mapper.apply(getLibrary()));
  }

  /**
   * Returns the value that will be associated with the property
   * named {@code "library"} when the {@code build()} method is
   * called. You must set a value for this property by invoking a
   * setter method with this property before invoking any getter
   * method, including this one.
   *
   * @throws IllegalStateException if a value for this property is not set
   * @return the value that will be associated with the property
   */
  public LibraryModel getLibrary() {
    Preconditions.checkState(!_unsetProperties.contains(Property.LIBRARY), "library not set");
    return this.library;
  }

  public LibraryCommitHashModel.Builder addInstanceCommitHashes(InstanceCommitHashModel element) {
    // Stores the finished value itself rather than a builder; addValue rejects null.
    this.instanceCommitHashes.addValue(element);
    return (LibraryCommitHashModel.Builder) this;
  }

  public LibraryCommitHashModel.Builder addInstanceCommitHashes(InstanceCommitHashModel.Builder builder) {
    // Stores a fresh copy made by mergeFrom, so later edits to the caller's builder do not reach
    // this list.
    this.instanceCommitHashes.add(new InstanceCommitHashModel.Builder().mergeFrom(builder));
    return (LibraryCommitHashModel.Builder) this;
  }

  public LibraryCommitHashModel.Builder addInstanceCommitHashes(InstanceCommitHashModel... elements) {
    return addAllInstanceCommitHashes(Arrays.asList(elements));
  }

  public LibraryCommitHashModel.Builder addInstanceCommitHashes(InstanceCommitHashModel.Builder... elementBuilders) {
    return addAllBuildersOfInstanceCommitHashes(Arrays.asList(elementBuilders));
  }

  public LibraryCommitHashModel.Builder addAllInstanceCommitHashes(Spliterator<? extends InstanceCommitHashModel> elements) {
    // Pre-sizes only when the spliterator reports an exact size. The sum is kept in a long, so an
    // estimate of Integer.MAX_VALUE plus 5 existing elements skips pre-sizing instead of
    // overflowing the int cast.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elements.estimateSize() + this.instanceCommitHashes.size();
      if (newSize <= Integer.MAX_VALUE) {
        this.instanceCommitHashes.ensureCapacity((int) newSize);
      }
    }
    // The method reference resolves to the single-value overload, so each element is null-checked
    // and stored as a value.
    elements.forEachRemaining(this::addInstanceCommitHashes);
    return (LibraryCommitHashModel.Builder) this;
  }

  public LibraryCommitHashModel.Builder addAllBuildersOfInstanceCommitHashes(Spliterator<? extends InstanceCommitHashModel.Builder> elementBuilders) {
    if ((elementBuilders.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elementBuilders.estimateSize() + this.instanceCommitHashes.size();
      if (newSize <= Integer.MAX_VALUE) {
        this.instanceCommitHashes.ensureCapacity((int) newSize);
      }
    }
    // Resolves to the builder overload, so each builder is copied before it is stored.
    elementBuilders.forEachRemaining(this::addInstanceCommitHashes);
    return (LibraryCommitHashModel.Builder) this;
  }

  /**
   * Jackson fills the list through this overload; addAllValues may adopt an ImmutableList argument
   * without copying it.
   */
  @JsonProperty("instanceCommitHashes")
  public LibraryCommitHashModel.Builder addAllInstanceCommitHashes(Iterable<? extends InstanceCommitHashModel> elements) {
    this.instanceCommitHashes.addAllValues(elements);
    return (LibraryCommitHashModel.Builder) this;
  }

  public LibraryCommitHashModel.Builder addAllBuildersOfInstanceCommitHashes(Iterable<? extends InstanceCommitHashModel.Builder> elementBuilders) {
    // Delegates to the spliterator overload to get its pre-sizing.
    return addAllBuildersOfInstanceCommitHashes(elementBuilders.spliterator());
  }

  public LibraryCommitHashModel.Builder addAllInstanceCommitHashes(BaseStream<? extends InstanceCommitHashModel, ?> elements) {
    return addAllInstanceCommitHashes(elements.spliterator());
  }

  public LibraryCommitHashModel.Builder addAllBuildersOfInstanceCommitHashes(BaseStream<? extends InstanceCommitHashModel.Builder, ?> elementBuilders) {
    return addAllBuildersOfInstanceCommitHashes(elementBuilders.spliterator());
  }

  public LibraryCommitHashModel.Builder mutateInstanceCommitHashes(Consumer<? super List<InstanceCommitHashModel.Builder>> mutator) {
    // The mutator gets the live list, so its changes apply to this builder directly, and any
    // element it reads is turned into a builder in place.
    mutator.accept(this.instanceCommitHashes);
    return (LibraryCommitHashModel.Builder) this;
  }

  public LibraryCommitHashModel.Builder clearInstanceCommitHashes() {
    this.instanceCommitHashes.clear();
    return (LibraryCommitHashModel.Builder) this;
  }

  /**
   * Returns an unmodifiable view (not a copy) of the builders set for the
   * property named {@code "instanceCommitHashes"}.
   *
   * @return an unmodifiable view of the builders that will be associated with
   *     the property
   */
  public List<InstanceCommitHashModel.Builder> getBuildersOfInstanceCommitHashes() {
    // The view tracks later changes. Its get delegates to the backing list, so even reading it can
    // copy the storage and convert stored values into builders.
    return Collections.unmodifiableList(this.instanceCommitHashes);
  }

  /**
   * Copies values from the given value.
   */
  public LibraryCommitHashModel.Builder mergeFrom(LibraryCommitHashModel value) {
    // The fresh builder acts as a baseline: library is copied unless the baseline already holds an
    // equal value.
    LibraryCommitHashModel_Builder defaults = new LibraryCommitHashModel.Builder();

    // Short-circuit: when the baseline has no library, its getLibrary, which would throw, is never
    // called.
    if (defaults._unsetProperties.contains(Property.LIBRARY)
        || !Objects.equals(value.getLibrary(), defaults.getLibrary())) {
      setLibrary(value.getLibrary());
    }
    // Appends rather than replaces, so merging the same value twice doubles its entries.
    addAllInstanceCommitHashes(value.getInstanceCommitHashes());

    return (LibraryCommitHashModel.Builder) this;
  }

  /**
   * Copies values from the given {@code Builder}.
   */
  public LibraryCommitHashModel.Builder mergeFrom(LibraryCommitHashModel.Builder template) {
    // Upcast to access template's _unsetProperties; has no other effect.
    LibraryCommitHashModel_Builder base = template;
    LibraryCommitHashModel_Builder defaults = new LibraryCommitHashModel.Builder();

    // A template without a library leaves this builder's library unchanged instead of failing.
    if (!base._unsetProperties.contains(Property.LIBRARY) 
        && (defaults._unsetProperties.contains(Property.LIBRARY)
        || !Objects.equals(template.getLibrary(), defaults.getLibrary()))) {
      setLibrary(template.getLibrary());
    }
    // Iterating the template's list goes through its get, which converts the template's stored
    // values into builders before each one is copied here.
    addAllBuildersOfInstanceCommitHashes(base.instanceCommitHashes);

    return (LibraryCommitHashModel.Builder) this;
  }

  /**
   * Resets the state of this builder.
   */
  public LibraryCommitHashModel.Builder clear() {
    // Resets to the state of a freshly constructed builder.
    LibraryCommitHashModel_Builder defaults = new LibraryCommitHashModel.Builder();
    this.library = defaults.library;
    this.clearInstanceCommitHashes();
    this._unsetProperties.clear();
    // Copies the baseline's unset set, so properties are unset again exactly as in a new builder.
    this._unsetProperties.addAll(defaults._unsetProperties);
    return (LibraryCommitHashModel.Builder) this;
  }

  /**
   * Returns a newly-created {@code LibraryCommitHashModel}
   * based on the contents of the {@code Builder}.
   */
  public LibraryCommitHashModel build() {
    Preconditions.checkState(
        _unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    // Nested builders are finished with build(), which can throw if one of them is incomplete.
    return new Value(this);
  }

  @VisibleForTesting
  public LibraryCommitHashModel buildPartial() {
    // Records which properties are unset, and nested builders are finished with buildPartial
    // instead of build.
    return new Partial(this);
  }

  /**
   * Lets from() recognise values built here and rebuild them through toBuilder.
   */
  private abstract static class Rebuildable implements LibraryCommitHashModel {
    public abstract LibraryCommitHashModel.Builder toBuilder();
  }

  private static final class Value extends Rebuildable {
    private final LibraryModel library;
    private final ImmutableList<InstanceCommitHashModel> instanceCommitHashes;

    private Value(LibraryCommitHashModel_Builder builder) {
      this.library = builder.library;
      // An unmodified adopted ImmutableList is shared as is, without copying.
      this.instanceCommitHashes = builder.instanceCommitHashes.build();
    }

    @JsonProperty("library")
    @Override
    public LibraryModel getLibrary() {
      return library;
    }

    @JsonProperty("instanceCommitHashes")
    @Override
    public List<InstanceCommitHashModel> getInstanceCommitHashes() {
      return instanceCommitHashes;
    }

    @Override
    public LibraryCommitHashModel.Builder toBuilder() {
      // Assigns fields directly and then clears the unset set, since a Value exists only after
      // build() found library set.
      LibraryCommitHashModel_Builder builder = new LibraryCommitHashModel.Builder();

      builder.library = this.library;
      // The new builder's list is empty, so addAllValues adopts this ImmutableList without
      // copying.
      builder.addAllInstanceCommitHashes(this.instanceCommitHashes);
      builder._unsetProperties.clear();

      return (LibraryCommitHashModel.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Only another Value can be equal; a Partial with the same contents is not.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(this.library, other.library)
          && Objects.equals(this.instanceCommitHashes, other.instanceCommitHashes);
    }

    @Override
    public int hashCode() {
      return Objects.hash(library, instanceCommitHashes);
    }

    @Override
    public String toString() {
      return "LibraryCommitHashModel" + "{"
          + "library=" + library + ", "
          + "instanceCommitHashes=" + instanceCommitHashes + "}";
    }
  }

  private static final class Partial extends Rebuildable {
    private final LibraryModel library;
    private final ImmutableList<InstanceCommitHashModel> instanceCommitHashes;
    /**
     * Cloned, so later changes to the builder do not alter this snapshot.
     */
    private final EnumSet<Property> _unsetProperties;

    Partial(LibraryCommitHashModel_Builder builder) {
      this.library = builder.library;
      this.instanceCommitHashes = builder.instanceCommitHashes.buildPartial();
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @JsonProperty("library")
    @Override
    public LibraryModel getLibrary() {
      // Throws instead of returning the null that an unset library leaves in the field.
      if (_unsetProperties.contains(Property.LIBRARY)) {
        throw new UnsupportedOperationException("library not set");
      }
      return library;
    }

    @JsonProperty("instanceCommitHashes")
    @Override
    public List<InstanceCommitHashModel> getInstanceCommitHashes() {
      return instanceCommitHashes;
    }

    /**
     * Keeps a rebuilt Partial partial: build() on it returns buildPartial() instead of failing on
     * the missing library.
     */
    private static class PartialBuilder extends LibraryCommitHashModel.Builder {
      @Override
      public LibraryCommitHashModel build() {
        return buildPartial();
      }
    }

    @Override
    public LibraryCommitHashModel.Builder toBuilder() {
      LibraryCommitHashModel_Builder builder = new PartialBuilder();

      builder.library = this.library;
      builder.addAllInstanceCommitHashes(this.instanceCommitHashes);
      builder._unsetProperties.clear();
      // Restores exactly the properties that were unset when this Partial was built.
      builder._unsetProperties.addAll(this._unsetProperties);

      return (LibraryCommitHashModel.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(this.library, other.library)
          && Objects.equals(this.instanceCommitHashes, other.instanceCommitHashes)
          && Objects.equals(this._unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      // Includes the unset set, matching equals.
      return Objects.hash(library, instanceCommitHashes, _unsetProperties);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("partial LibraryCommitHashModel{");
      // An unset library is left out of the text rather than printed as null.
      if (!_unsetProperties.contains(Property.LIBRARY)) {
        result.append("library=").append(library).append(", ");
      }
      return result.append("instanceCommitHashes=").append(instanceCommitHashes).append("}")
          .toString();
    }
  }

  /**
   * The raw storage mixes InstanceCommitHashModel values and builders, and every list method
   * exposes them as builders.
   */
  private class InstanceCommitHashModelBuilderList extends AbstractList<InstanceCommitHashModel.Builder> implements RandomAccess {
    /**
     * Starts as a shared empty ImmutableList; each mutating method first copies the storage into
     * an ArrayList.
     */
    private List elements = ImmutableList.of();

    @Override
    public int size() {
      return elements.size();
    }

    @Override
    public InstanceCommitHashModel.Builder get(int index) {
      Object element = elements.get(index);

      // Replaces the value with an equivalent builder in place, so edits through the returned
      // builder persist: [v0, b1] becomes [b0, b1] after get(0).
      if (element instanceof InstanceCommitHashModel) {
        // An ImmutableList rejects set, so the storage is copied first.
        if (elements instanceof ImmutableList) {
          elements = new ArrayList<>(elements);
        }
        element = new InstanceCommitHashModel.Builder()
            .mergeFrom((InstanceCommitHashModel) element);
        elements.set(index, element);
      }

      return (InstanceCommitHashModel.Builder) element;
    }

    @Override
    public InstanceCommitHashModel.Builder set(int index, InstanceCommitHashModel.Builder element) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      Object oldElement = elements.set(index, element);
      // Converts a replaced value so the return matches the builder-typed signature.
      if (oldElement instanceof InstanceCommitHashModel) {
        oldElement = new InstanceCommitHashModel.Builder()
            .mergeFrom((InstanceCommitHashModel) oldElement);
      }
      return (InstanceCommitHashModel.Builder) oldElement;
    }

    @Override
    public void add(int index, InstanceCommitHashModel.Builder element) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      elements.add(index, element);
    }

    @Override
    public InstanceCommitHashModel.Builder remove(int index) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      Object oldElement = elements.remove(index);
      if (oldElement instanceof InstanceCommitHashModel) {
        oldElement = new InstanceCommitHashModel.Builder()
            .mergeFrom((InstanceCommitHashModel) oldElement);
      }
      return (InstanceCommitHashModel.Builder) oldElement;
    }

    /**
     * Every other assignment leaves either an ImmutableList or an ArrayList, so after this copy
     * the ArrayList cast holds.
     */
    void ensureCapacity(int minCapacity) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      ((ArrayList) elements).ensureCapacity(minCapacity);
    }

    /**
     * Values are stored without conversion until get, set or remove needs a builder.
     */
    void addValue(InstanceCommitHashModel element) {
      Objects.requireNonNull(element);
      if (elements instanceof ImmutableList) {
        elements = new ArrayList<>(elements);
      }
      elements.add(element);
    }

    void addAllValues(Iterable<? extends InstanceCommitHashModel> values) {
      // An empty list adopts an ImmutableList argument outright, which is how toBuilder avoids
      // copying.
      if (elements.isEmpty() && values instanceof ImmutableList) {
        elements = (ImmutableList) values;
      } else {
        if (elements instanceof ImmutableList) {
          elements = new ArrayList<>(elements);
        }
        if (values instanceof Collection) {
          // Pre-sizes from the collection size before adding elements one by one.
          int newSize = elements.size() + ((Collection) values).size();
          ((ArrayList) elements).ensureCapacity(newSize);
        }
        // Each element goes through addValue, so a null anywhere throws after the earlier elements
        // are already added.
        values.forEach(this::addValue);
      }
    }

    ImmutableList<InstanceCommitHashModel> build() {
      // An unmodified adopted list is returned without building anything.
      if (elements instanceof ImmutableList) {
        return (ImmutableList) elements;
      }
      ImmutableList.Builder<InstanceCommitHashModel> values = ImmutableList.builder();
      // Finishes each element in order, whether it is a stored value or a builder.
      for (Object element : elements) {
        values.add(build(element));
      }
      return values.build();
    }

    private InstanceCommitHashModel build(Object element) {
      if (element instanceof InstanceCommitHashModel) {
        return (InstanceCommitHashModel) element;
      } else {
        // The nested builder's build() may throw if that builder is incomplete.
        return ((InstanceCommitHashModel.Builder) element).build();
      }
    }

    ImmutableList<InstanceCommitHashModel> buildPartial() {
      // Same shortcut as build() for an unmodified adopted list.
      if (elements instanceof ImmutableList) {
        return (ImmutableList) elements;
      }
      ImmutableList.Builder<InstanceCommitHashModel> values = ImmutableList.builder();
      for (Object element : elements) {
        values.add(buildPartial(element));
      }
      return values.build();
    }

    private InstanceCommitHashModel buildPartial(Object element) {
      if (element instanceof InstanceCommitHashModel) {
        return (InstanceCommitHashModel) element;
      } else {
        // Partial building lets incomplete nested builders through instead of throwing.
        return ((InstanceCommitHashModel.Builder) element).buildPartial();
      }
    }
  }
}
