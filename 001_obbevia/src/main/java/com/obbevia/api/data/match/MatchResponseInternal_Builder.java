/*
 * Collects LibraryMatchWithArtifactsApiModel entries for MatchResponseInternal and freezes them
 * into an immutable Value, or into a Partial through buildPartial. The only property has a valid
 * empty default, so build has no missing-field check, and Value and Partial differ only in type.
 * The list starts as a shared empty ImmutableList and becomes an owned ArrayList on the first
 * change, which lets a builder from toBuilder or mergeFrom share a built object's list until it
 * writes. from turns built objects back into builders through toBuilder.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.BaseStream;

abstract class MatchResponseInternal_Builder {

  /** Creates a builder for {@link MatchResponseInternal MatchResponseInternal}. */
  public static MatchResponseInternal.Builder from(MatchResponseInternal value) {
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new MatchResponseInternal.Builder().mergeFrom(value);
    }
  }

  /**
   * Either an ImmutableList (the shared empty one, or one shared with a built object) or an owned
   * ArrayList; every in-place change converts the immutable form first, so a shared list is never
   * written to.
   */
  private List<LibraryMatchWithArtifactsApiModel> components = ImmutableList.of();

  public MatchResponseInternal.Builder addComponents(LibraryMatchWithArtifactsApiModel element) {
    if (components instanceof ImmutableList<?>) {
      components = new ArrayList<>(components);
    }
    // Nulls are rejected per element, so a batch that hits a null keeps the elements added before
    // it.
    this.components.add(Objects.requireNonNull(element));
    return (MatchResponseInternal.Builder) this;
  }

  public MatchResponseInternal.Builder addComponents(LibraryMatchWithArtifactsApiModel... elements) {
    return addAllComponents(Arrays.asList(elements));
  }

  public MatchResponseInternal.Builder addAllComponents(Spliterator<? extends LibraryMatchWithArtifactsApiModel> elements) {
    // Room is reserved only for a known size from 1 to Integer.MAX_VALUE; for example, 2 held and
    // 4 incoming gives ensureCapacity(6), while unsized sources skip this.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      if (elementsSize > 0 && elementsSize <= Integer.MAX_VALUE) {
        if (components instanceof ImmutableList<?>) {
          components = new ArrayList<>(components);
        }
        ((ArrayList<LibraryMatchWithArtifactsApiModel>) components).ensureCapacity(components.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addComponents);
    return (MatchResponseInternal.Builder) this;
  }

  public MatchResponseInternal.Builder addAllComponents(BaseStream<? extends LibraryMatchWithArtifactsApiModel, ?> elements) {
    return addAllComponents(elements.spliterator());
  }

  /**
   * Marked as the JSON setter for components, so deserialized arrays are appended to what the
   * builder holds.
   */
  @JsonProperty("components")
  public MatchResponseInternal.Builder addAllComponents(Iterable<? extends LibraryMatchWithArtifactsApiModel> elements) {
    return addAllComponents(elements.spliterator());
  }

  /**
   * Mutator for view of {@link #components()}.
   * <p>Modifying view will eventually modify this builder's state.
   */
  public MatchResponseInternal.Builder mutateComponents(Consumer<? super List<LibraryMatchWithArtifactsApiModel>> mutator) {
    // The mutator edits the live list directly, without the per-element null check of
    // addComponents.
    if (components instanceof ImmutableList<?>) {
      components = new ArrayList<>(components);
    }
    mutator.accept(components);
    return (MatchResponseInternal.Builder) this;
  }

  public MatchResponseInternal.Builder clearComponents() {
    // A possibly shared immutable list is swapped for the empty instance rather than cleared; an
    // owned ArrayList is cleared in place.
    if (components instanceof ImmutableList<?>) {
      components = ImmutableList.of();
    } else {
      components.clear();
    }
    return (MatchResponseInternal.Builder) this;
  }

  /**
   * Unmodifiable view representing current <strong>undetermined</strong>
   * intermediate value of 'components' attribute.
   */
  public List<LibraryMatchWithArtifactsApiModel> components() {
    // Converting first makes the returned view track later changes to this builder.
    if (components instanceof ImmutableList<?>) {
      components = new ArrayList<>(components);
    }
    return Collections.unmodifiableList(components);
  }

  public MatchResponseInternal.Builder mergeFrom(MatchResponseInternal value) {
    if (value instanceof Value) {
      Value object = (Value) value;
      // Identity with the shared empty list means nothing was added yet, so the Value's immutable
      // list is adopted as is; otherwise its items are appended.
      if (this.components == ImmutableList.<LibraryMatchWithArtifactsApiModel>of()) {
        components = object.components;
      } else {
        addAllComponents(value.components());
      }
    } else {
      addAllComponents(value.components());
    }
    return (MatchResponseInternal.Builder) this;
  }

  public MatchResponseInternal.Builder mergeFrom(MatchResponseInternal.Builder template) {
    MatchResponseInternal_Builder base = template;
    // Reads the template's field directly, leaving the template's list unconverted, and appends
    // its items.
    addAllComponents(base.components);
    return (MatchResponseInternal.Builder) this;
  }

  /** Resets builder to its default initial state. */
  public MatchResponseInternal.Builder clear() {
    clearComponents();
    return (MatchResponseInternal.Builder) this;
  }

  /**
   * Builds new {@link MatchResponseInternal MatchResponseInternal}.
   */
  public MatchResponseInternal build() {
    return new Value(this);
  }

  @VisibleForTesting
  public MatchResponseInternal buildPartial() {
    // Holds the same data that build would produce, but as a Partial, which never equals a Value
    // with the same components.
    return new Partial(this);
  }

  private static abstract class Rebuildable
      implements MatchResponseInternal {
    public abstract MatchResponseInternal.Builder toBuilder();
  }

  private static final class Value
      extends Rebuildable
      {
    private final ImmutableList<LibraryMatchWithArtifactsApiModel> components;

    private Value(MatchResponseInternal_Builder builder) {
      // Builder writes always go to an ArrayList rather than this list, so the snapshot stays
      // fixed.
      this.components = ImmutableList.copyOf(builder.components);
    }

    @JsonProperty("components")
    @Override
    public List<LibraryMatchWithArtifactsApiModel> components() {
      return components;
    }

    @Override
    public MatchResponseInternal.Builder toBuilder() {
      MatchResponseInternal_Builder builder = new MatchResponseInternal.Builder();
      // Safe to share, because the builder converts it before any change.
      builder.components = this.components;
      return (MatchResponseInternal.Builder) builder;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Value)) return false;
      Value other = (Value) o;
      return components.equals(other.components);
    }

    @Override
    public int hashCode() {
      return Objects.hash(components);
    }

    @Override
    public String toString() {
      return "MatchResponseInternal{"
          + "components=" + components
          + "}";
    }
  }

  private static final class Partial
      extends Rebuildable
      {
    private final ImmutableList<LibraryMatchWithArtifactsApiModel> components;

    Partial(MatchResponseInternal_Builder builder) {
      this.components = ImmutableList.copyOf(builder.components);
    }

    @JsonProperty("components")
    @Override
    public List<LibraryMatchWithArtifactsApiModel> components() {
      return components;
    }

    /**
     * Its build() returns another Partial, so rebuilding a partial keeps it partial.
     */
    private static class PartialBuilder extends MatchResponseInternal.Builder {
      @Override
      public MatchResponseInternal build() {
        return buildPartial();
      }
    }

    @Override
    public MatchResponseInternal.Builder toBuilder() {
      MatchResponseInternal_Builder builder = new PartialBuilder();
      builder.components = this.components;
      return (MatchResponseInternal.Builder) builder;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Partial)) return false;
      Partial other = (Partial) o;
      return components.equals(other.components);
    }

    @Override
    public int hashCode() {
      return Objects.hash(components);
    }

    @Override
    public String toString() {
      return "partial MatchResponseInternal{"
          + "components=" + components
          + "}";
    }
  }
}
