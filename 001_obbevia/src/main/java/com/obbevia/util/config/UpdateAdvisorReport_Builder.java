/*
 * Collects UpdateAdvice entries for an UpdateAdvisorReport and turns them into an immutable
 * report. Entries are held in one lazy list that mixes finished UpdateAdvice values and
 * UpdateAdvice.Builder instances, and it stays the caller's ImmutableList until something modifies
 * it. build() finishes each stored builder with build(), and buildPartial() uses buildPartial()
 * instead. The resulting Value or Partial can hand back a prefilled builder through toBuilder(),
 * and from() uses that route when it can. Every mutator returns this cast to the concrete Builder,
 * so calls chain.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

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
import java.util.stream.BaseStream;

abstract class UpdateAdvisorReport_Builder {

  /** Creates a new builder using {@code value} as a template. */
  public static UpdateAdvisorReport.Builder from(UpdateAdvisorReport value) {
    // Only the private Value and Partial classes extend Rebuildable, so a report built here is
    // rebuilt through toBuilder(). That keeps a partial report on the partial path. Any other
    // implementation is copied through getUpdateAdvices().
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new UpdateAdvisorReport.Builder().mergeFrom(value);
    }
  }

  /**
   * Stores values and builders side by side. Reading an entry through this list turns a stored
   * value into a builder in place.
   */
  private final UpdateAdviceBuilderList updateAdvices = new UpdateAdviceBuilderList();

  public UpdateAdvisorReport.Builder addUpdateAdvices(UpdateAdvice element) {
    updateAdvices.addValue(element);
    return (UpdateAdvisorReport.Builder) this;
  }

  public UpdateAdvisorReport.Builder addUpdateAdvices(UpdateAdvice.Builder builder) {
    // Stores a new builder merged from the argument, not the argument itself.
    updateAdvices.add(new UpdateAdvice.Builder().mergeFrom(builder));
    return (UpdateAdvisorReport.Builder) this;
  }

  public UpdateAdvisorReport.Builder addUpdateAdvices(UpdateAdvice... elements) {
    return addAllUpdateAdvices(Arrays.asList(elements));
  }

  public UpdateAdvisorReport.Builder addUpdateAdvices(UpdateAdvice.Builder... elementBuilders) {
    return addAllBuildersOfUpdateAdvices(Arrays.asList(elementBuilders));
  }

  public UpdateAdvisorReport.Builder addAllUpdateAdvices(Spliterator<? extends UpdateAdvice> elements) {
    // Presizes only when the spliterator reports an exact size. For example, 3 stored and 5
    // incoming gives ensureCapacity(8). A sum above Integer.MAX_VALUE skips presizing but still
    // adds every element.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elements.estimateSize() + updateAdvices.size();
      if (newSize <= Integer.MAX_VALUE) {
        updateAdvices.ensureCapacity((int) newSize);
      }
    }
    // Resolves to the single-value overload, so each element goes through addValue and a null is
    // rejected.
    elements.forEachRemaining(this::addUpdateAdvices);
    return (UpdateAdvisorReport.Builder) this;
  }

  public UpdateAdvisorReport.Builder addAllBuildersOfUpdateAdvices(Spliterator<? extends UpdateAdvice.Builder> elementBuilders) {
    if ((elementBuilders.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elementBuilders.estimateSize() + updateAdvices.size();
      if (newSize <= Integer.MAX_VALUE) {
        updateAdvices.ensureCapacity((int) newSize);
      }
    }
    // Resolves to the builder overload, so each incoming builder is copied rather than shared.
    elementBuilders.forEachRemaining(this::addUpdateAdvices);
    return (UpdateAdvisorReport.Builder) this;
  }

  /**
   * Jackson fills the "updateAdvices" property through this overload.
   */
  @JsonProperty("updateAdvices")
  public UpdateAdvisorReport.Builder addAllUpdateAdvices(Iterable<? extends UpdateAdvice> elements) {
    // If nothing is stored yet and the argument is an ImmutableList, it is adopted without a copy.
    updateAdvices.addAllValues(elements);
    return (UpdateAdvisorReport.Builder) this;
  }

  public UpdateAdvisorReport.Builder addAllBuildersOfUpdateAdvices(Iterable<? extends UpdateAdvice.Builder> elementBuilders) {
    return addAllBuildersOfUpdateAdvices(elementBuilders.spliterator());
  }

  public UpdateAdvisorReport.Builder addAllUpdateAdvices(BaseStream<? extends UpdateAdvice, ?> elements) {
    return addAllUpdateAdvices(elements.spliterator());
  }

  public UpdateAdvisorReport.Builder addAllBuildersOfUpdateAdvices(BaseStream<? extends UpdateAdvice.Builder, ?> elementBuilders) {
    return addAllBuildersOfUpdateAdvices(elementBuilders.spliterator());
  }

  public UpdateAdvisorReport.Builder mutateUpdateAdvices(Consumer<? super List<UpdateAdvice.Builder>> mutator) {
    // The mutator receives the live lazy list, so its edits change this builder, and any get() it
    // makes converts that value into a builder.
    mutator.accept(updateAdvices);
    return (UpdateAdvisorReport.Builder) this;
  }

  public UpdateAdvisorReport.Builder clearUpdateAdvices() {
    updateAdvices.clear();
    return (UpdateAdvisorReport.Builder) this;
  }

  public List<UpdateAdvice.Builder> getBuildersOfUpdateAdvices() {
    // The view blocks structural changes, but get() through it still converts values and returns
    // live builders whose edits persist.
    return Collections.unmodifiableList(updateAdvices);
  }

  public UpdateAdvisorReport.Builder mergeFrom(UpdateAdvisorReport value) {
    // Appends to the existing entries rather than replacing them. For a built Value the list is an
    // ImmutableList, so an empty builder adopts it without copying.
    addAllUpdateAdvices(value.getUpdateAdvices());
    return (UpdateAdvisorReport.Builder) this;
  }

  public UpdateAdvisorReport.Builder mergeFrom(UpdateAdvisorReport.Builder template) {
    // The upcast is needed because Java gives no access to the private updateAdvices field through
    // a reference typed as the subclass.
    UpdateAdvisorReport_Builder base = template;
    // Iterating the template's list goes through its get(), which converts the template's stored
    // values into builders in the template itself; each one is then copied here.
    addAllBuildersOfUpdateAdvices(base.updateAdvices);
    return (UpdateAdvisorReport.Builder) this;
  }

  public UpdateAdvisorReport.Builder clear() {
    clearUpdateAdvices();
    return (UpdateAdvisorReport.Builder) this;
  }

  public UpdateAdvisorReport build() {
    return new Value(this);
  }

  @VisibleForTesting
  public UpdateAdvisorReport buildPartial() {
    // Each stored builder is finished with buildPartial() instead of build().
    return new Partial(this);
  }

  /** Common base of the built values; each can create a builder prefilled with its contents. */
  private abstract static class Rebuildable implements UpdateAdvisorReport {
    public abstract Builder toBuilder();
  }

  /** Implementation backing {@link #build()}. */
  private static final class Value extends Rebuildable {
    private final ImmutableList<UpdateAdvice> updateAdvices;

    private Value(UpdateAdvisorReport_Builder builder) {
      super();
      // A list never modified since it was adopted or created comes back as the same ImmutableList
      // with no copy.
      this.updateAdvices = builder.updateAdvices.build();
    }

    @JsonProperty("updateAdvices")
    @Override
    public List<UpdateAdvice> getUpdateAdvices() {
      return updateAdvices;
    }

    @Override
    public Builder toBuilder() {
      Builder builder = new Builder();
      // Passing the ImmutableList lets the new builder adopt it, so the copy happens only when the
      // builder is first changed.
      builder.addAllUpdateAdvices(updateAdvices);
      return builder;
    }

    @Override
    public boolean equals(Object obj) {
      // A Partial never equals a Value, even with the same entries.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(this.updateAdvices, other.updateAdvices);
    }

    @Override
    public int hashCode() {
      return Objects.hash(updateAdvices);
    }

    @Override
    public String toString() {
      return "UpdateAdvisorReport{"
          + "updateAdvices=" + updateAdvices
          + "}";
    }
  }

  /**
   * Implementation backing {@link #buildPartial()}.
   *
   * <p>Builders obtained from it use {@code PartialBuilder}, whose {@code build()} delegates to
   * {@code buildPartial()}.
   */
  private static final class Partial extends Rebuildable {
    private final ImmutableList<UpdateAdvice> updateAdvices;

    Partial(UpdateAdvisorReport_Builder builder) {
      super();
      this.updateAdvices = builder.updateAdvices.buildPartial();
    }

    @JsonProperty("updateAdvices")
    @Override
    public List<UpdateAdvice> getUpdateAdvices() {
      return updateAdvices;
    }

    /**
     * Overriding build() keeps a builder obtained from a partial report producing partial reports.
     */
    private static class PartialBuilder extends Builder {
      @Override
      public UpdateAdvisorReport build() {
        return buildPartial();
      }
    }

    @Override
    public Builder toBuilder() {
      Builder builder = new PartialBuilder();
      builder.addAllUpdateAdvices(updateAdvices);
      return builder;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(this.updateAdvices, other.updateAdvices);
    }

    @Override
    public int hashCode() {
      return Objects.hash(updateAdvices);
    }

    @Override
    public String toString() {
      return "partial UpdateAdvisorReport{"
          + "updateAdvices=" + updateAdvices
          + "}";
    }
  }

  /**
   * The list copies itself into an ArrayList before the first change, so adopted ImmutableLists
   * are never written to.
   */
  private class UpdateAdviceBuilderList extends AbstractList<UpdateAdvice.Builder> implements RandomAccess {

    // Holds UpdateAdvice values and UpdateAdvice.Builder instances; stays an
    // ImmutableList until first modified.
    private List elements = ImmutableList.of();

    @Override
    public int size() {
      return elements.size();
    }

    @Override
    public UpdateAdvice.Builder get(int index) {
      Object element = elements.get(index);
      if (element instanceof UpdateAdvice) {
        if (elements instanceof ImmutableList) {
          // Switch to mutable
          elements = new ArrayList<Object>(elements);
        }
        // The new builder is stored back, so later get() calls on the same index return the same
        // builder and edits made through it reach build(). For example, with entries [value,
        // builder], get(0) copies to an ArrayList and replaces the value.
        element = new UpdateAdvice.Builder().mergeFrom((UpdateAdvice) element);
        elements.set(index, element);
      }
      return (UpdateAdvice.Builder) element;
    }

    @Override
    public UpdateAdvice.Builder set(int index, UpdateAdvice.Builder element) {
      if (elements instanceof ImmutableList) {
        // Switch to mutable
        elements = new ArrayList<Object>(elements);
      }
      Object oldElement = elements.set(index, element);
      if (oldElement instanceof UpdateAdvice) {
        // A replaced value is returned as a new builder built from it, which is detached from this
        // list.
        oldElement = new UpdateAdvice.Builder().mergeFrom((UpdateAdvice) oldElement);
      }
      return (UpdateAdvice.Builder) oldElement;
    }

    @Override
    public void add(int index, UpdateAdvice.Builder element) {
      if (elements instanceof ImmutableList) {
        // Switch to mutable
        elements = new ArrayList<Object>(elements);
      }
      elements.add(index, element);
    }

    @Override
    public UpdateAdvice.Builder remove(int index) {
      if (elements instanceof ImmutableList) {
        // Switch to mutable
        elements = new ArrayList<Object>(elements);
      }
      Object oldElement = elements.remove(index);
      if (oldElement instanceof UpdateAdvice) {
        // As in set, a removed value comes back as a detached builder.
        oldElement = new UpdateAdvice.Builder().mergeFrom((UpdateAdvice) oldElement);
      }
      return (UpdateAdvice.Builder) oldElement;
    }

    /**
     * The switch to an ArrayList has to happen first, because the cast below works only on an
     * ArrayList.
     */
    void ensureCapacity(int minCapacity) {
      if (elements instanceof ImmutableList) {
        // Switch to mutable
        elements = new ArrayList<Object>(elements);
      }
      ((ArrayList<Object>) elements).ensureCapacity(minCapacity);
    }

    void addValue(UpdateAdvice element) {
      // A null value fails here with NullPointerException before anything is stored.
      Objects.requireNonNull(element);
      if (elements instanceof ImmutableList) {
        // Switch to mutable
        elements = new ArrayList<Object>(elements);
      }
      elements.add(element);
    }

    void addAllValues(Iterable<? extends UpdateAdvice> values) {
      if (elements.isEmpty() && values instanceof ImmutableList) {
        elements = (ImmutableList<?>) values;
      } else {
        if (elements instanceof ImmutableList) {
          // Switch to mutable
          elements = new ArrayList<Object>(elements);
        }
        if (values instanceof Collection) {
          // Only a Collection reports its size up front; other Iterables are added without
          // presizing.
          int newSize = elements.size() + ((Collection<?>) values).size();
          ((ArrayList<Object>) elements).ensureCapacity(newSize);
        }
        values.forEach(this::addValue);
      }
    }

    ImmutableList<UpdateAdvice> build() {
      // An ImmutableList here only ever holds values, either the empty initial list or one adopted
      // in addAllValues, so it is returned as is.
      if (elements instanceof ImmutableList) {
        return (ImmutableList<UpdateAdvice>) elements;
      } else {
        ImmutableList.Builder<UpdateAdvice> values = ImmutableList.builder();
        for (Object element : elements) {
          // Entries keep their order; values pass through and builders are built.
          values.add(build(element));
        }
        return values.build();
      }
    }

    private UpdateAdvice build(Object element) {
      if (element instanceof UpdateAdvice) {
        return (UpdateAdvice) element;
      } else {
        UpdateAdvice.Builder builder = (UpdateAdvice.Builder) element;
        return builder.build();
      }
    }

    ImmutableList<UpdateAdvice> buildPartial() {
      if (elements instanceof ImmutableList) {
        return (ImmutableList<UpdateAdvice>) elements;
      } else {
        ImmutableList.Builder<UpdateAdvice> values = ImmutableList.builder();
        for (Object element : elements) {
          values.add(buildPartial(element));
        }
        return values.build();
      }
    }

    private UpdateAdvice buildPartial(Object element) {
      if (element instanceof UpdateAdvice) {
        return (UpdateAdvice) element;
      } else {
        UpdateAdvice.Builder builder = (UpdateAdvice.Builder) element;
        return builder.buildPartial();
      }
    }
  }
}
