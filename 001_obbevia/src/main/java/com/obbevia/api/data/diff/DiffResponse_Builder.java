package com.obbevia.api.data.diff;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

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

/**
 * Builder state for DiffResponse. Each list field is always either an ImmutableList, which is
 * never mutated, or an ArrayList this builder owns. The casts to ArrayList in the addAll methods
 * depend on there being no third kind. diffQuery is the only required attribute, and whether it is
 * set is tracked through _unsetProperties rather than by a null check.
 */
abstract class DiffResponse_Builder {
  /**
   * Creates a builder that looks just like the provided prototype.
   */
  public static DiffResponse.Builder from(DiffResponse value) {
    // Starts from a fresh builder, so mergeFrom overwrites or extends whatever values that builder
    // begins with. The list attributes of a built value are shared rather than appended element by
    // element.
    return new DiffResponse.Builder().mergeFrom(value);
  }

  /**
   * Used only by Partial.toString. skipNulls lets an unset diffQuery drop out together with its
   * separator, giving "{librariesAdded=[], ...}" rather than "{null, librariesAdded=[], ...}".
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

  private DiffQuery diffQuery;
  /**
   * Every list field starts as the shared empty ImmutableList. The first call that must change one
   * swaps in an ArrayList copy, so a list that is never touched allocates nothing. mergeFrom
   * detects an untouched list by its identity with ImmutableList.of().
   */
  private List<LibraryResourceModel> librariesAdded = ImmutableList.of();
  private List<LibraryResourceModel> librariesRemoved = ImmutableList.of();
  private List<VulnResourceModel> vulnerabilitiesAdded = ImmutableList.of();
  private List<VulnResourceModel> vulnerabilitiesRemoved = ImmutableList.of();
  private List<LicenseResourceModel> licensesAdded = ImmutableList.of();
  private List<LicenseResourceModel> licensesRemoved = ImmutableList.of();
  private List<LicenseIssueResourceModel> licenseIssuesFixed = ImmutableList.of();
  private List<LicenseIssueResourceModel> licenseIssuesIntroduced = ImmutableList.of();
  private List<OutOfDateIssueResourceModel> outOfDateIssuesFixed = ImmutableList.of();
  private List<OutOfDateIssueResourceModel> outOfDateIssuesIntroduced = ImmutableList.of();
  private List<VulnIssueResourceModel> vulnIssuesFixed = ImmutableList.of();
  private List<VulnIssueResourceModel> vulnIssuesIntroduced = ImmutableList.of();
  /**
   * Holds the required attributes that have no value yet. build() succeeds only when this set is
   * empty. setDiffQuery removes DIFF_QUERY, and clear() restores the set from a fresh builder.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * Initializes the value for the {@link DiffResponse#getDiffQuery() diffQuery} attribute.
   * @param diffQuery The value for diffQuery 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("diffQuery")
  public DiffResponse.Builder setDiffQuery(DiffQuery diffQuery) {
    // A null diffQuery throws NullPointerException before anything changes, so the field and the
    // unset flag never disagree.
    this.diffQuery = Preconditions.checkNotNull(diffQuery);
    _unsetProperties.remove(Property.DIFF_QUERY);
    return (DiffResponse.Builder) this;
  }

  /**
   * Replaces the value for the {@link DiffResponse#getDiffQuery() diffQuery} attribute
   * with the result of applying {@code mapper} to the current value.
   * @param mapper The function applied to the current diffQuery
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mapDiffQuery(UnaryOperator<DiffQuery> mapper) {
    // Rejects a null mapper at once, even when diffQuery is unset.
    Preconditions.checkNotNull(mapper);
    // getDiffQuery throws IllegalStateException when diffQuery has not been set, so the mapper is
    // never handed a missing value. A null result is rejected by setDiffQuery and leaves the old
    // value in place.
    return setDiffQuery(mapper.apply(getDiffQuery()));
  }

  /**
   * @return The value of the {@code diffQuery} attribute
   */
  public DiffQuery getDiffQuery() {
    // The field alone cannot tell "unset" from a value, because clear() writes a fresh builder's
    // field into it directly. The unset set is the authority.
    Preconditions.checkState(!_unsetProperties.contains(Property.DIFF_QUERY), "diffQuery not set");
    return diffQuery;
  }

  /**
   * Adds one element to {@link DiffResponse#getLibrariesAdded() librariesAdded} collection.
   * @param element A librariesAdded element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLibrariesAdded(LibraryResourceModel element) {
    // Copy on first write. The shared empty list, or a list shared from a built value by
    // mergeFrom, must not be modified in place.
    if (librariesAdded instanceof ImmutableList<?>) {
      librariesAdded = new ArrayList<>(librariesAdded);
    }
    // Nulls are refused here, and every bulk add for this attribute passes through this method one
    // element at a time.
    librariesAdded.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getLibrariesAdded() librariesAdded} collection.
   * @param elements An array of librariesAdded elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLibrariesAdded(LibraryResourceModel... elements) {
    // Arrays.asList wraps the array without copying it. A null array throws NullPointerException
    // at once, while a null entry fails only when its turn comes in the single-element add.
    return addAllLibrariesAdded(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getLibrariesAdded() librariesAdded} collection.
   * @param elements An iterable of librariesAdded elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("librariesAdded")
  public DiffResponse.Builder addAllLibrariesAdded(Iterable<? extends LibraryResourceModel> elements) {
    // Goes through the spliterator so that a sized source, such as any Collection, can presize the
    // list before elements arrive.
    return addAllLibrariesAdded(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLibrariesAdded() librariesAdded
   */
  public DiffResponse.Builder addAllLibrariesAdded(BaseStream<? extends LibraryResourceModel, ?> elements) {
    // Consumes the stream, so the caller cannot reuse it after this call.
    return addAllLibrariesAdded(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLibrariesAdded() librariesAdded
   */
  public DiffResponse.Builder addAllLibrariesAdded(Spliterator<? extends LibraryResourceModel> elements) {
    // Presizing happens only when the source reports an exact size. Unsized sources are still
    // added, one element at a time.
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // A zero-length source skips the copy, so adding an empty collection leaves the shared empty
      // list untouched. Sizes above Integer.MAX_VALUE are skipped so that the (int) cast below
      // cannot truncate. For example, 3 elements already held plus 5 incoming gives
      // ensureCapacity(8).
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (librariesAdded instanceof ImmutableList<?>) {
          librariesAdded = new ArrayList<>(librariesAdded);
        }
        ((ArrayList<LibraryResourceModel>) librariesAdded).ensureCapacity(librariesAdded.size() + (int) elementsSize);
      }
    }
    // Each element goes through addLibrariesAdded. A null element therefore throws
    // NullPointerException partway through, and the elements before it stay in the list.
    elements.forEachRemaining(this::addLibrariesAdded);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getLibrariesAdded() librariesAdded} attribute.
   * @param mutator A function that modifies the librariesAdded list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateLibrariesAdded(Consumer<? super List<LibraryResourceModel>> mutator) {
    // The mutator receives the builder's own ArrayList, not a copy, so every change it makes is
    // kept.
    if (librariesAdded instanceof ImmutableList<?>) {
      librariesAdded = new ArrayList<>(librariesAdded);
    }
    mutator.accept(librariesAdded);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getLibrariesAdded() librariesAdded} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearLibrariesAdded() {
    // An immutable list cannot be cleared in place, so it is swapped for the shared empty list. An
    // ArrayList is cleared in place, so views already returned by getLibrariesAdded show it empty
    // too.
    if (librariesAdded instanceof ImmutableList<?>) {
      librariesAdded = ImmutableList.of();
    } else {
      librariesAdded.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code librariesAdded} attribute
   */
  public List<LibraryResourceModel> getLibrariesAdded() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (librariesAdded instanceof ImmutableList<?>) {
      librariesAdded = new ArrayList<>(librariesAdded);
    }
    // Writes through the returned list throw UnsupportedOperationException. Changes must go
    // through the add, mutate and clear methods.
    return Collections.unmodifiableList(librariesAdded);
  }

  /**
   * Adds one element to {@link DiffResponse#getLibrariesRemoved() librariesRemoved} collection.
   * @param element A librariesRemoved element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLibrariesRemoved(LibraryResourceModel element) {
    // Same copy-on-first-write and null rule as addLibrariesAdded.
    if (librariesRemoved instanceof ImmutableList<?>) {
      librariesRemoved = new ArrayList<>(librariesRemoved);
    }
    librariesRemoved.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getLibrariesRemoved() librariesRemoved} collection.
   * @param elements An array of librariesRemoved elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLibrariesRemoved(LibraryResourceModel... elements) {
    return addAllLibrariesRemoved(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getLibrariesRemoved() librariesRemoved} collection.
   * @param elements An iterable of librariesRemoved elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("librariesRemoved")
  public DiffResponse.Builder addAllLibrariesRemoved(Iterable<? extends LibraryResourceModel> elements) {
    return addAllLibrariesRemoved(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLibrariesRemoved() librariesRemoved
   */
  public DiffResponse.Builder addAllLibrariesRemoved(BaseStream<? extends LibraryResourceModel, ?> elements) {
    return addAllLibrariesRemoved(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLibrariesRemoved() librariesRemoved
   */
  public DiffResponse.Builder addAllLibrariesRemoved(Spliterator<? extends LibraryResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Same presizing bounds as addAllLibrariesAdded. An empty or unsized source leaves the
      // shared empty list in place.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (librariesRemoved instanceof ImmutableList<?>) {
          librariesRemoved = new ArrayList<>(librariesRemoved);
        }
        ((ArrayList<LibraryResourceModel>) librariesRemoved).ensureCapacity(librariesRemoved.size() + (int) elementsSize);
      }
    }
    // A null element throws partway, and earlier elements remain added.
    elements.forEachRemaining(this::addLibrariesRemoved);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getLibrariesRemoved() librariesRemoved} attribute.
   * @param mutator A function that modifies the librariesRemoved list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateLibrariesRemoved(Consumer<? super List<LibraryResourceModel>> mutator) {
    if (librariesRemoved instanceof ImmutableList<?>) {
      librariesRemoved = new ArrayList<>(librariesRemoved);
    }
    // The mutator edits the builder's own list directly.
    mutator.accept(librariesRemoved);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getLibrariesRemoved() librariesRemoved} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearLibrariesRemoved() {
    // Keeps outstanding views live by clearing an ArrayList in place rather than replacing it.
    if (librariesRemoved instanceof ImmutableList<?>) {
      librariesRemoved = ImmutableList.of();
    } else {
      librariesRemoved.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code librariesRemoved} attribute
   */
  public List<LibraryResourceModel> getLibrariesRemoved() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (librariesRemoved instanceof ImmutableList<?>) {
      librariesRemoved = new ArrayList<>(librariesRemoved);
    }
    // Returns a read-only view, not a snapshot.
    return Collections.unmodifiableList(librariesRemoved);
  }

  /**
   * Adds one element to {@link DiffResponse#getVulnerabilitiesAdded() vulnerabilitiesAdded} collection.
   * @param element A vulnerabilitiesAdded element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addVulnerabilitiesAdded(VulnResourceModel element) {
    if (vulnerabilitiesAdded instanceof ImmutableList<?>) {
      vulnerabilitiesAdded = new ArrayList<>(vulnerabilitiesAdded);
    }
    // Copies the shared list before the first write. Null elements are rejected.
    vulnerabilitiesAdded.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getVulnerabilitiesAdded() vulnerabilitiesAdded} collection.
   * @param elements An array of vulnerabilitiesAdded elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addVulnerabilitiesAdded(VulnResourceModel... elements) {
    return addAllVulnerabilitiesAdded(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getVulnerabilitiesAdded() vulnerabilitiesAdded} collection.
   * @param elements An iterable of vulnerabilitiesAdded elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("vulnerabilitiesAdded")
  public DiffResponse.Builder addAllVulnerabilitiesAdded(Iterable<? extends VulnResourceModel> elements) {
    return addAllVulnerabilitiesAdded(elements.spliterator());
  }

  /**
   * @see DiffResponse#getVulnerabilitiesAdded() vulnerabilitiesAdded
   */
  public DiffResponse.Builder addAllVulnerabilitiesAdded(BaseStream<? extends VulnResourceModel, ?> elements) {
    return addAllVulnerabilitiesAdded(elements.spliterator());
  }

  /**
   * @see DiffResponse#getVulnerabilitiesAdded() vulnerabilitiesAdded
   */
  public DiffResponse.Builder addAllVulnerabilitiesAdded(Spliterator<? extends VulnResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Presizes only for an exact, non-zero size that fits in an int.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (vulnerabilitiesAdded instanceof ImmutableList<?>) {
          vulnerabilitiesAdded = new ArrayList<>(vulnerabilitiesAdded);
        }
        ((ArrayList<VulnResourceModel>) vulnerabilitiesAdded).ensureCapacity(vulnerabilitiesAdded.size() + (int) elementsSize);
      }
    }
    // Elements are added one by one, so the null check applies to each of them.
    elements.forEachRemaining(this::addVulnerabilitiesAdded);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getVulnerabilitiesAdded() vulnerabilitiesAdded} attribute.
   * @param mutator A function that modifies the vulnerabilitiesAdded list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateVulnerabilitiesAdded(Consumer<? super List<VulnResourceModel>> mutator) {
    if (vulnerabilitiesAdded instanceof ImmutableList<?>) {
      vulnerabilitiesAdded = new ArrayList<>(vulnerabilitiesAdded);
    }
    mutator.accept(vulnerabilitiesAdded);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getVulnerabilitiesAdded() vulnerabilitiesAdded} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearVulnerabilitiesAdded() {
    // Swaps in the shared empty list only when nothing has been written yet. Otherwise it clears
    // in place.
    if (vulnerabilitiesAdded instanceof ImmutableList<?>) {
      vulnerabilitiesAdded = ImmutableList.of();
    } else {
      vulnerabilitiesAdded.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code vulnerabilitiesAdded} attribute
   */
  public List<VulnResourceModel> getVulnerabilitiesAdded() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (vulnerabilitiesAdded instanceof ImmutableList<?>) {
      vulnerabilitiesAdded = new ArrayList<>(vulnerabilitiesAdded);
    }
    return Collections.unmodifiableList(vulnerabilitiesAdded);
  }

  /**
   * Adds one element to {@link DiffResponse#getVulnerabilitiesRemoved() vulnerabilitiesRemoved} collection.
   * @param element A vulnerabilitiesRemoved element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addVulnerabilitiesRemoved(VulnResourceModel element) {
    if (vulnerabilitiesRemoved instanceof ImmutableList<?>) {
      vulnerabilitiesRemoved = new ArrayList<>(vulnerabilitiesRemoved);
    }
    // Copy-on-first-write keeps a list shared from a built value unchanged.
    vulnerabilitiesRemoved.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getVulnerabilitiesRemoved() vulnerabilitiesRemoved} collection.
   * @param elements An array of vulnerabilitiesRemoved elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addVulnerabilitiesRemoved(VulnResourceModel... elements) {
    return addAllVulnerabilitiesRemoved(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getVulnerabilitiesRemoved() vulnerabilitiesRemoved} collection.
   * @param elements An iterable of vulnerabilitiesRemoved elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("vulnerabilitiesRemoved")
  public DiffResponse.Builder addAllVulnerabilitiesRemoved(Iterable<? extends VulnResourceModel> elements) {
    return addAllVulnerabilitiesRemoved(elements.spliterator());
  }

  /**
   * @see DiffResponse#getVulnerabilitiesRemoved() vulnerabilitiesRemoved
   */
  public DiffResponse.Builder addAllVulnerabilitiesRemoved(BaseStream<? extends VulnResourceModel, ?> elements) {
    return addAllVulnerabilitiesRemoved(elements.spliterator());
  }

  /**
   * @see DiffResponse#getVulnerabilitiesRemoved() vulnerabilitiesRemoved
   */
  public DiffResponse.Builder addAllVulnerabilitiesRemoved(Spliterator<? extends VulnResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Bounds keep the (int) cast exact. Zero-size input skips the copy.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (vulnerabilitiesRemoved instanceof ImmutableList<?>) {
          vulnerabilitiesRemoved = new ArrayList<>(vulnerabilitiesRemoved);
        }
        ((ArrayList<VulnResourceModel>) vulnerabilitiesRemoved).ensureCapacity(vulnerabilitiesRemoved.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addVulnerabilitiesRemoved);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getVulnerabilitiesRemoved() vulnerabilitiesRemoved} attribute.
   * @param mutator A function that modifies the vulnerabilitiesRemoved list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateVulnerabilitiesRemoved(Consumer<? super List<VulnResourceModel>> mutator) {
    if (vulnerabilitiesRemoved instanceof ImmutableList<?>) {
      vulnerabilitiesRemoved = new ArrayList<>(vulnerabilitiesRemoved);
    }
    mutator.accept(vulnerabilitiesRemoved);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getVulnerabilitiesRemoved() vulnerabilitiesRemoved} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearVulnerabilitiesRemoved() {
    // Clearing in place keeps earlier views consistent with the builder.
    if (vulnerabilitiesRemoved instanceof ImmutableList<?>) {
      vulnerabilitiesRemoved = ImmutableList.of();
    } else {
      vulnerabilitiesRemoved.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code vulnerabilitiesRemoved} attribute
   */
  public List<VulnResourceModel> getVulnerabilitiesRemoved() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (vulnerabilitiesRemoved instanceof ImmutableList<?>) {
      vulnerabilitiesRemoved = new ArrayList<>(vulnerabilitiesRemoved);
    }
    return Collections.unmodifiableList(vulnerabilitiesRemoved);
  }

  /**
   * Adds one element to {@link DiffResponse#getLicensesAdded() licensesAdded} collection.
   * @param element A licensesAdded element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLicensesAdded(LicenseResourceModel element) {
    if (licensesAdded instanceof ImmutableList<?>) {
      licensesAdded = new ArrayList<>(licensesAdded);
    }
    // Nulls are refused, so the built value never holds a null licence.
    licensesAdded.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getLicensesAdded() licensesAdded} collection.
   * @param elements An array of licensesAdded elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLicensesAdded(LicenseResourceModel... elements) {
    return addAllLicensesAdded(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getLicensesAdded() licensesAdded} collection.
   * @param elements An iterable of licensesAdded elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("licensesAdded")
  public DiffResponse.Builder addAllLicensesAdded(Iterable<? extends LicenseResourceModel> elements) {
    return addAllLicensesAdded(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLicensesAdded() licensesAdded
   */
  public DiffResponse.Builder addAllLicensesAdded(BaseStream<? extends LicenseResourceModel, ?> elements) {
    return addAllLicensesAdded(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLicensesAdded() licensesAdded
   */
  public DiffResponse.Builder addAllLicensesAdded(Spliterator<? extends LicenseResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Presize only for a known, non-zero size within int range.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (licensesAdded instanceof ImmutableList<?>) {
          licensesAdded = new ArrayList<>(licensesAdded);
        }
        ((ArrayList<LicenseResourceModel>) licensesAdded).ensureCapacity(licensesAdded.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addLicensesAdded);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getLicensesAdded() licensesAdded} attribute.
   * @param mutator A function that modifies the licensesAdded list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateLicensesAdded(Consumer<? super List<LicenseResourceModel>> mutator) {
    if (licensesAdded instanceof ImmutableList<?>) {
      licensesAdded = new ArrayList<>(licensesAdded);
    }
    mutator.accept(licensesAdded);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getLicensesAdded() licensesAdded} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearLicensesAdded() {
    // An ImmutableList is replaced, while an ArrayList is emptied in place.
    if (licensesAdded instanceof ImmutableList<?>) {
      licensesAdded = ImmutableList.of();
    } else {
      licensesAdded.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code licensesAdded} attribute
   */
  public List<LicenseResourceModel> getLicensesAdded() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (licensesAdded instanceof ImmutableList<?>) {
      licensesAdded = new ArrayList<>(licensesAdded);
    }
    return Collections.unmodifiableList(licensesAdded);
  }

  /**
   * Adds one element to {@link DiffResponse#getLicensesRemoved() licensesRemoved} collection.
   * @param element A licensesRemoved element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLicensesRemoved(LicenseResourceModel element) {
    if (licensesRemoved instanceof ImmutableList<?>) {
      licensesRemoved = new ArrayList<>(licensesRemoved);
    }
    // Copy before the first write. Null elements are rejected.
    licensesRemoved.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getLicensesRemoved() licensesRemoved} collection.
   * @param elements An array of licensesRemoved elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLicensesRemoved(LicenseResourceModel... elements) {
    return addAllLicensesRemoved(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getLicensesRemoved() licensesRemoved} collection.
   * @param elements An iterable of licensesRemoved elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("licensesRemoved")
  public DiffResponse.Builder addAllLicensesRemoved(Iterable<? extends LicenseResourceModel> elements) {
    return addAllLicensesRemoved(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLicensesRemoved() licensesRemoved
   */
  public DiffResponse.Builder addAllLicensesRemoved(BaseStream<? extends LicenseResourceModel, ?> elements) {
    return addAllLicensesRemoved(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLicensesRemoved() licensesRemoved
   */
  public DiffResponse.Builder addAllLicensesRemoved(Spliterator<? extends LicenseResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Same presizing bounds as the other addAll methods.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (licensesRemoved instanceof ImmutableList<?>) {
          licensesRemoved = new ArrayList<>(licensesRemoved);
        }
        ((ArrayList<LicenseResourceModel>) licensesRemoved).ensureCapacity(licensesRemoved.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addLicensesRemoved);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getLicensesRemoved() licensesRemoved} attribute.
   * @param mutator A function that modifies the licensesRemoved list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateLicensesRemoved(Consumer<? super List<LicenseResourceModel>> mutator) {
    if (licensesRemoved instanceof ImmutableList<?>) {
      licensesRemoved = new ArrayList<>(licensesRemoved);
    }
    mutator.accept(licensesRemoved);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getLicensesRemoved() licensesRemoved} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearLicensesRemoved() {
    // Clearing in place keeps earlier views live.
    if (licensesRemoved instanceof ImmutableList<?>) {
      licensesRemoved = ImmutableList.of();
    } else {
      licensesRemoved.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code licensesRemoved} attribute
   */
  public List<LicenseResourceModel> getLicensesRemoved() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (licensesRemoved instanceof ImmutableList<?>) {
      licensesRemoved = new ArrayList<>(licensesRemoved);
    }
    return Collections.unmodifiableList(licensesRemoved);
  }

  /**
   * Adds one element to {@link DiffResponse#getLicenseIssuesFixed() licenseIssuesFixed} collection.
   * @param element A licenseIssuesFixed element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLicenseIssuesFixed(LicenseIssueResourceModel element) {
    if (licenseIssuesFixed instanceof ImmutableList<?>) {
      licenseIssuesFixed = new ArrayList<>(licenseIssuesFixed);
    }
    // Copy before the first write. Null elements are rejected.
    licenseIssuesFixed.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getLicenseIssuesFixed() licenseIssuesFixed} collection.
   * @param elements An array of licenseIssuesFixed elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLicenseIssuesFixed(LicenseIssueResourceModel... elements) {
    return addAllLicenseIssuesFixed(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getLicenseIssuesFixed() licenseIssuesFixed} collection.
   * @param elements An iterable of licenseIssuesFixed elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("licenseIssuesFixed")
  public DiffResponse.Builder addAllLicenseIssuesFixed(Iterable<? extends LicenseIssueResourceModel> elements) {
    return addAllLicenseIssuesFixed(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLicenseIssuesFixed() licenseIssuesFixed
   */
  public DiffResponse.Builder addAllLicenseIssuesFixed(BaseStream<? extends LicenseIssueResourceModel, ?> elements) {
    return addAllLicenseIssuesFixed(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLicenseIssuesFixed() licenseIssuesFixed
   */
  public DiffResponse.Builder addAllLicenseIssuesFixed(Spliterator<? extends LicenseIssueResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Presize only for a known, non-zero size within int range.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (licenseIssuesFixed instanceof ImmutableList<?>) {
          licenseIssuesFixed = new ArrayList<>(licenseIssuesFixed);
        }
        ((ArrayList<LicenseIssueResourceModel>) licenseIssuesFixed).ensureCapacity(licenseIssuesFixed.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addLicenseIssuesFixed);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getLicenseIssuesFixed() licenseIssuesFixed} attribute.
   * @param mutator A function that modifies the licenseIssuesFixed list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateLicenseIssuesFixed(Consumer<? super List<LicenseIssueResourceModel>> mutator) {
    if (licenseIssuesFixed instanceof ImmutableList<?>) {
      licenseIssuesFixed = new ArrayList<>(licenseIssuesFixed);
    }
    mutator.accept(licenseIssuesFixed);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getLicenseIssuesFixed() licenseIssuesFixed} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearLicenseIssuesFixed() {
    // An ImmutableList is replaced, while an ArrayList is emptied in place.
    if (licenseIssuesFixed instanceof ImmutableList<?>) {
      licenseIssuesFixed = ImmutableList.of();
    } else {
      licenseIssuesFixed.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code licenseIssuesFixed} attribute
   */
  public List<LicenseIssueResourceModel> getLicenseIssuesFixed() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (licenseIssuesFixed instanceof ImmutableList<?>) {
      licenseIssuesFixed = new ArrayList<>(licenseIssuesFixed);
    }
    return Collections.unmodifiableList(licenseIssuesFixed);
  }

  /**
   * Adds one element to {@link DiffResponse#getLicenseIssuesIntroduced() licenseIssuesIntroduced} collection.
   * @param element A licenseIssuesIntroduced element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLicenseIssuesIntroduced(LicenseIssueResourceModel element) {
    if (licenseIssuesIntroduced instanceof ImmutableList<?>) {
      licenseIssuesIntroduced = new ArrayList<>(licenseIssuesIntroduced);
    }
    // Copy before the first write. Null elements are rejected.
    licenseIssuesIntroduced.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getLicenseIssuesIntroduced() licenseIssuesIntroduced} collection.
   * @param elements An array of licenseIssuesIntroduced elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addLicenseIssuesIntroduced(LicenseIssueResourceModel... elements) {
    return addAllLicenseIssuesIntroduced(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getLicenseIssuesIntroduced() licenseIssuesIntroduced} collection.
   * @param elements An iterable of licenseIssuesIntroduced elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("licenseIssuesIntroduced")
  public DiffResponse.Builder addAllLicenseIssuesIntroduced(Iterable<? extends LicenseIssueResourceModel> elements) {
    return addAllLicenseIssuesIntroduced(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLicenseIssuesIntroduced() licenseIssuesIntroduced
   */
  public DiffResponse.Builder addAllLicenseIssuesIntroduced(BaseStream<? extends LicenseIssueResourceModel, ?> elements) {
    return addAllLicenseIssuesIntroduced(elements.spliterator());
  }

  /**
   * @see DiffResponse#getLicenseIssuesIntroduced() licenseIssuesIntroduced
   */
  public DiffResponse.Builder addAllLicenseIssuesIntroduced(Spliterator<? extends LicenseIssueResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Presize only for a known, non-zero size within int range.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (licenseIssuesIntroduced instanceof ImmutableList<?>) {
          licenseIssuesIntroduced = new ArrayList<>(licenseIssuesIntroduced);
        }
        ((ArrayList<LicenseIssueResourceModel>) licenseIssuesIntroduced).ensureCapacity(licenseIssuesIntroduced.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addLicenseIssuesIntroduced);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getLicenseIssuesIntroduced() licenseIssuesIntroduced} attribute.
   * @param mutator A function that modifies the licenseIssuesIntroduced list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateLicenseIssuesIntroduced(Consumer<? super List<LicenseIssueResourceModel>> mutator) {
    if (licenseIssuesIntroduced instanceof ImmutableList<?>) {
      licenseIssuesIntroduced = new ArrayList<>(licenseIssuesIntroduced);
    }
    mutator.accept(licenseIssuesIntroduced);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getLicenseIssuesIntroduced() licenseIssuesIntroduced} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearLicenseIssuesIntroduced() {
    // Clearing in place keeps earlier views live.
    if (licenseIssuesIntroduced instanceof ImmutableList<?>) {
      licenseIssuesIntroduced = ImmutableList.of();
    } else {
      licenseIssuesIntroduced.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code licenseIssuesIntroduced} attribute
   */
  public List<LicenseIssueResourceModel> getLicenseIssuesIntroduced() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (licenseIssuesIntroduced instanceof ImmutableList<?>) {
      licenseIssuesIntroduced = new ArrayList<>(licenseIssuesIntroduced);
    }
    return Collections.unmodifiableList(licenseIssuesIntroduced);
  }

  /**
   * Adds one element to {@link DiffResponse#getOutOfDateIssuesFixed() outOfDateIssuesFixed} collection.
   * @param element A outOfDateIssuesFixed element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addOutOfDateIssuesFixed(OutOfDateIssueResourceModel element) {
    if (outOfDateIssuesFixed instanceof ImmutableList<?>) {
      outOfDateIssuesFixed = new ArrayList<>(outOfDateIssuesFixed);
    }
    // Copy before the first write. Null elements are rejected.
    outOfDateIssuesFixed.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getOutOfDateIssuesFixed() outOfDateIssuesFixed} collection.
   * @param elements An array of outOfDateIssuesFixed elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addOutOfDateIssuesFixed(OutOfDateIssueResourceModel... elements) {
    return addAllOutOfDateIssuesFixed(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getOutOfDateIssuesFixed() outOfDateIssuesFixed} collection.
   * @param elements An iterable of outOfDateIssuesFixed elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("outOfDateIssuesFixed")
  public DiffResponse.Builder addAllOutOfDateIssuesFixed(Iterable<? extends OutOfDateIssueResourceModel> elements) {
    return addAllOutOfDateIssuesFixed(elements.spliterator());
  }

  /**
   * @see DiffResponse#getOutOfDateIssuesFixed() outOfDateIssuesFixed
   */
  public DiffResponse.Builder addAllOutOfDateIssuesFixed(BaseStream<? extends OutOfDateIssueResourceModel, ?> elements) {
    return addAllOutOfDateIssuesFixed(elements.spliterator());
  }

  /**
   * @see DiffResponse#getOutOfDateIssuesFixed() outOfDateIssuesFixed
   */
  public DiffResponse.Builder addAllOutOfDateIssuesFixed(Spliterator<? extends OutOfDateIssueResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Presize only for a known, non-zero size within int range.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (outOfDateIssuesFixed instanceof ImmutableList<?>) {
          outOfDateIssuesFixed = new ArrayList<>(outOfDateIssuesFixed);
        }
        ((ArrayList<OutOfDateIssueResourceModel>) outOfDateIssuesFixed).ensureCapacity(outOfDateIssuesFixed.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addOutOfDateIssuesFixed);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getOutOfDateIssuesFixed() outOfDateIssuesFixed} attribute.
   * @param mutator A function that modifies the outOfDateIssuesFixed list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateOutOfDateIssuesFixed(Consumer<? super List<OutOfDateIssueResourceModel>> mutator) {
    if (outOfDateIssuesFixed instanceof ImmutableList<?>) {
      outOfDateIssuesFixed = new ArrayList<>(outOfDateIssuesFixed);
    }
    mutator.accept(outOfDateIssuesFixed);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getOutOfDateIssuesFixed() outOfDateIssuesFixed} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearOutOfDateIssuesFixed() {
    // An ImmutableList is replaced, while an ArrayList is emptied in place.
    if (outOfDateIssuesFixed instanceof ImmutableList<?>) {
      outOfDateIssuesFixed = ImmutableList.of();
    } else {
      outOfDateIssuesFixed.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code outOfDateIssuesFixed} attribute
   */
  public List<OutOfDateIssueResourceModel> getOutOfDateIssuesFixed() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (outOfDateIssuesFixed instanceof ImmutableList<?>) {
      outOfDateIssuesFixed = new ArrayList<>(outOfDateIssuesFixed);
    }
    return Collections.unmodifiableList(outOfDateIssuesFixed);
  }

  /**
   * Adds one element to {@link DiffResponse#getOutOfDateIssuesIntroduced() outOfDateIssuesIntroduced} collection.
   * @param element A outOfDateIssuesIntroduced element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addOutOfDateIssuesIntroduced(OutOfDateIssueResourceModel element) {
    if (outOfDateIssuesIntroduced instanceof ImmutableList<?>) {
      outOfDateIssuesIntroduced = new ArrayList<>(outOfDateIssuesIntroduced);
    }
    // Copy before the first write. Null elements are rejected.
    outOfDateIssuesIntroduced.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getOutOfDateIssuesIntroduced() outOfDateIssuesIntroduced} collection.
   * @param elements An array of outOfDateIssuesIntroduced elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addOutOfDateIssuesIntroduced(OutOfDateIssueResourceModel... elements) {
    return addAllOutOfDateIssuesIntroduced(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getOutOfDateIssuesIntroduced() outOfDateIssuesIntroduced} collection.
   * @param elements An iterable of outOfDateIssuesIntroduced elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("outOfDateIssuesIntroduced")
  public DiffResponse.Builder addAllOutOfDateIssuesIntroduced(Iterable<? extends OutOfDateIssueResourceModel> elements) {
    return addAllOutOfDateIssuesIntroduced(elements.spliterator());
  }

  /**
   * @see DiffResponse#getOutOfDateIssuesIntroduced() outOfDateIssuesIntroduced
   */
  public DiffResponse.Builder addAllOutOfDateIssuesIntroduced(BaseStream<? extends OutOfDateIssueResourceModel, ?> elements) {
    return addAllOutOfDateIssuesIntroduced(elements.spliterator());
  }

  /**
   * @see DiffResponse#getOutOfDateIssuesIntroduced() outOfDateIssuesIntroduced
   */
  public DiffResponse.Builder addAllOutOfDateIssuesIntroduced(Spliterator<? extends OutOfDateIssueResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Presize only for a known, non-zero size within int range.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (outOfDateIssuesIntroduced instanceof ImmutableList<?>) {
          outOfDateIssuesIntroduced = new ArrayList<>(outOfDateIssuesIntroduced);
        }
        ((ArrayList<OutOfDateIssueResourceModel>) outOfDateIssuesIntroduced).ensureCapacity(outOfDateIssuesIntroduced.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addOutOfDateIssuesIntroduced);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getOutOfDateIssuesIntroduced() outOfDateIssuesIntroduced} attribute.
   * @param mutator A function that modifies the outOfDateIssuesIntroduced list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateOutOfDateIssuesIntroduced(Consumer<? super List<OutOfDateIssueResourceModel>> mutator) {
    if (outOfDateIssuesIntroduced instanceof ImmutableList<?>) {
      outOfDateIssuesIntroduced = new ArrayList<>(outOfDateIssuesIntroduced);
    }
    mutator.accept(outOfDateIssuesIntroduced);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getOutOfDateIssuesIntroduced() outOfDateIssuesIntroduced} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearOutOfDateIssuesIntroduced() {
    // Clearing in place keeps earlier views live.
    if (outOfDateIssuesIntroduced instanceof ImmutableList<?>) {
      outOfDateIssuesIntroduced = ImmutableList.of();
    } else {
      outOfDateIssuesIntroduced.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code outOfDateIssuesIntroduced} attribute
   */
  public List<OutOfDateIssueResourceModel> getOutOfDateIssuesIntroduced() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (outOfDateIssuesIntroduced instanceof ImmutableList<?>) {
      outOfDateIssuesIntroduced = new ArrayList<>(outOfDateIssuesIntroduced);
    }
    return Collections.unmodifiableList(outOfDateIssuesIntroduced);
  }

  /**
   * Adds one element to {@link DiffResponse#getVulnIssuesFixed() vulnIssuesFixed} collection.
   * @param element A vulnIssuesFixed element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addVulnIssuesFixed(VulnIssueResourceModel element) {
    if (vulnIssuesFixed instanceof ImmutableList<?>) {
      vulnIssuesFixed = new ArrayList<>(vulnIssuesFixed);
    }
    // Copy before the first write. Null elements are rejected.
    vulnIssuesFixed.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getVulnIssuesFixed() vulnIssuesFixed} collection.
   * @param elements An array of vulnIssuesFixed elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addVulnIssuesFixed(VulnIssueResourceModel... elements) {
    return addAllVulnIssuesFixed(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getVulnIssuesFixed() vulnIssuesFixed} collection.
   * @param elements An iterable of vulnIssuesFixed elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("vulnIssuesFixed")
  public DiffResponse.Builder addAllVulnIssuesFixed(Iterable<? extends VulnIssueResourceModel> elements) {
    return addAllVulnIssuesFixed(elements.spliterator());
  }

  /**
   * @see DiffResponse#getVulnIssuesFixed() vulnIssuesFixed
   */
  public DiffResponse.Builder addAllVulnIssuesFixed(BaseStream<? extends VulnIssueResourceModel, ?> elements) {
    return addAllVulnIssuesFixed(elements.spliterator());
  }

  /**
   * @see DiffResponse#getVulnIssuesFixed() vulnIssuesFixed
   */
  public DiffResponse.Builder addAllVulnIssuesFixed(Spliterator<? extends VulnIssueResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Presize only for a known, non-zero size within int range.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (vulnIssuesFixed instanceof ImmutableList<?>) {
          vulnIssuesFixed = new ArrayList<>(vulnIssuesFixed);
        }
        ((ArrayList<VulnIssueResourceModel>) vulnIssuesFixed).ensureCapacity(vulnIssuesFixed.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addVulnIssuesFixed);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getVulnIssuesFixed() vulnIssuesFixed} attribute.
   * @param mutator A function that modifies the vulnIssuesFixed list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateVulnIssuesFixed(Consumer<? super List<VulnIssueResourceModel>> mutator) {
    if (vulnIssuesFixed instanceof ImmutableList<?>) {
      vulnIssuesFixed = new ArrayList<>(vulnIssuesFixed);
    }
    mutator.accept(vulnIssuesFixed);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getVulnIssuesFixed() vulnIssuesFixed} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearVulnIssuesFixed() {
    // An ImmutableList is replaced, while an ArrayList is emptied in place.
    if (vulnIssuesFixed instanceof ImmutableList<?>) {
      vulnIssuesFixed = ImmutableList.of();
    } else {
      vulnIssuesFixed.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code vulnIssuesFixed} attribute
   */
  public List<VulnIssueResourceModel> getVulnIssuesFixed() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (vulnIssuesFixed instanceof ImmutableList<?>) {
      vulnIssuesFixed = new ArrayList<>(vulnIssuesFixed);
    }
    return Collections.unmodifiableList(vulnIssuesFixed);
  }

  /**
   * Adds one element to {@link DiffResponse#getVulnIssuesIntroduced() vulnIssuesIntroduced} collection.
   * @param element A vulnIssuesIntroduced element
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addVulnIssuesIntroduced(VulnIssueResourceModel element) {
    if (vulnIssuesIntroduced instanceof ImmutableList<?>) {
      vulnIssuesIntroduced = new ArrayList<>(vulnIssuesIntroduced);
    }
    // Copy before the first write. Null elements are rejected.
    vulnIssuesIntroduced.add(Preconditions.checkNotNull(element));
    return (DiffResponse.Builder) this;
  }

  /**
   * Adds elements to {@link DiffResponse#getVulnIssuesIntroduced() vulnIssuesIntroduced} collection.
   * @param elements An array of vulnIssuesIntroduced elements
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder addVulnIssuesIntroduced(VulnIssueResourceModel... elements) {
    return addAllVulnIssuesIntroduced(Arrays.asList(elements));
  }

  /**
   * Adds each element of {@code elements} to {@link DiffResponse#getVulnIssuesIntroduced() vulnIssuesIntroduced} collection.
   * @param elements An iterable of vulnIssuesIntroduced elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("vulnIssuesIntroduced")
  public DiffResponse.Builder addAllVulnIssuesIntroduced(Iterable<? extends VulnIssueResourceModel> elements) {
    return addAllVulnIssuesIntroduced(elements.spliterator());
  }

  /**
   * @see DiffResponse#getVulnIssuesIntroduced() vulnIssuesIntroduced
   */
  public DiffResponse.Builder addAllVulnIssuesIntroduced(BaseStream<? extends VulnIssueResourceModel, ?> elements) {
    return addAllVulnIssuesIntroduced(elements.spliterator());
  }

  /**
   * @see DiffResponse#getVulnIssuesIntroduced() vulnIssuesIntroduced
   */
  public DiffResponse.Builder addAllVulnIssuesIntroduced(Spliterator<? extends VulnIssueResourceModel> elements) {
    if((elements.characteristics() & Spliterator.SIZED) != 0) {
      long elementsSize = elements.estimateSize();
      // Presize only for a known, non-zero size within int range.
      if (elementsSize > 0L && elementsSize <= Integer.MAX_VALUE) {
        if (vulnIssuesIntroduced instanceof ImmutableList<?>) {
          vulnIssuesIntroduced = new ArrayList<>(vulnIssuesIntroduced);
        }
        ((ArrayList<VulnIssueResourceModel>) vulnIssuesIntroduced).ensureCapacity(vulnIssuesIntroduced.size() + (int) elementsSize);
      }
    }
    elements.forEachRemaining(this::addVulnIssuesIntroduced);
    return (DiffResponse.Builder) this;
  }

  /**
   * Applies {@code mutator} to the list backing the {@link DiffResponse#getVulnIssuesIntroduced() vulnIssuesIntroduced} attribute.
   * @param mutator A function that modifies the vulnIssuesIntroduced list in place
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mutateVulnIssuesIntroduced(Consumer<? super List<VulnIssueResourceModel>> mutator) {
    if (vulnIssuesIntroduced instanceof ImmutableList<?>) {
      vulnIssuesIntroduced = new ArrayList<>(vulnIssuesIntroduced);
    }
    mutator.accept(vulnIssuesIntroduced);
    return (DiffResponse.Builder) this;
  }

  /**
   * Clears the value for the {@link DiffResponse#getVulnIssuesIntroduced() vulnIssuesIntroduced} attribute.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clearVulnIssuesIntroduced() {
    // Clearing in place keeps earlier views live.
    if (vulnIssuesIntroduced instanceof ImmutableList<?>) {
      vulnIssuesIntroduced = ImmutableList.of();
    } else {
      vulnIssuesIntroduced.clear();
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * @return The value of the {@code vulnIssuesIntroduced} attribute
   */
  public List<VulnIssueResourceModel> getVulnIssuesIntroduced() {
    // Switch to an ArrayList so the returned view reflects later changes
    if (vulnIssuesIntroduced instanceof ImmutableList<?>) {
      vulnIssuesIntroduced = new ArrayList<>(vulnIssuesIntroduced);
    }
    return Collections.unmodifiableList(vulnIssuesIntroduced);
  }

  /**
   * Copy the current state of {@code value} into the builder.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mergeFrom(DiffResponse value) {
    // A fresh builder supplies the starting values to compare against. diffQuery is copied unless
    // it would only repeat a value a fresh builder already holds.
    final DiffResponse_Builder _defaults = new DiffResponse.Builder();
    // When a fresh builder has no diffQuery, this always calls value.getDiffQuery(). On a partial
    // value whose diffQuery is unset, that call throws UnsupportedOperationException.
    if (_defaults._unsetProperties.contains(Property.DIFF_QUERY) || !Objects.equals(value.getDiffQuery(), _defaults.getDiffQuery())) {
      setDiffQuery(value.getDiffQuery());
    }
    // Identity test. Only a list that is still the untouched shared empty list may be replaced
    // outright. A built Value already holds ImmutableLists, so ImmutableList.copyOf can reuse them
    // instead of copying. Any other source, or a list this builder has already changed, has its
    // elements appended.
    if (value instanceof Value && librariesAdded == ImmutableList.<LibraryResourceModel>of()) {
      librariesAdded = ImmutableList.copyOf(value.getLibrariesAdded());
    } else {
      addAllLibrariesAdded(value.getLibrariesAdded());
    }
    if (value instanceof Value && librariesRemoved == ImmutableList.<LibraryResourceModel>of()) {
      librariesRemoved = ImmutableList.copyOf(value.getLibrariesRemoved());
    } else {
      addAllLibrariesRemoved(value.getLibrariesRemoved());
    }
    if (value instanceof Value && vulnerabilitiesAdded == ImmutableList.<VulnResourceModel>of()) {
      vulnerabilitiesAdded = ImmutableList.copyOf(value.getVulnerabilitiesAdded());
    } else {
      addAllVulnerabilitiesAdded(value.getVulnerabilitiesAdded());
    }
    if (value instanceof Value && vulnerabilitiesRemoved == ImmutableList.<VulnResourceModel>of()) {
      vulnerabilitiesRemoved = ImmutableList.copyOf(value.getVulnerabilitiesRemoved());
    } else {
      addAllVulnerabilitiesRemoved(value.getVulnerabilitiesRemoved());
    }
    if (value instanceof Value && licensesAdded == ImmutableList.<LicenseResourceModel>of()) {
      licensesAdded = ImmutableList.copyOf(value.getLicensesAdded());
    } else {
      addAllLicensesAdded(value.getLicensesAdded());
    }
    if (value instanceof Value && licensesRemoved == ImmutableList.<LicenseResourceModel>of()) {
      licensesRemoved = ImmutableList.copyOf(value.getLicensesRemoved());
    } else {
      addAllLicensesRemoved(value.getLicensesRemoved());
    }
    if (value instanceof Value && licenseIssuesFixed == ImmutableList.<LicenseIssueResourceModel>of()) {
      licenseIssuesFixed = ImmutableList.copyOf(value.getLicenseIssuesFixed());
    } else {
      addAllLicenseIssuesFixed(value.getLicenseIssuesFixed());
    }
    if (value instanceof Value && licenseIssuesIntroduced == ImmutableList.<LicenseIssueResourceModel>of()) {
      licenseIssuesIntroduced = ImmutableList.copyOf(value.getLicenseIssuesIntroduced());
    } else {
      addAllLicenseIssuesIntroduced(value.getLicenseIssuesIntroduced());
    }
    if (value instanceof Value && outOfDateIssuesFixed == ImmutableList.<OutOfDateIssueResourceModel>of()) {
      outOfDateIssuesFixed = ImmutableList.copyOf(value.getOutOfDateIssuesFixed());
    } else {
      addAllOutOfDateIssuesFixed(value.getOutOfDateIssuesFixed());
    }
    if (value instanceof Value && outOfDateIssuesIntroduced == ImmutableList.<OutOfDateIssueResourceModel>of()) {
      outOfDateIssuesIntroduced = ImmutableList.copyOf(value.getOutOfDateIssuesIntroduced());
    } else {
      addAllOutOfDateIssuesIntroduced(value.getOutOfDateIssuesIntroduced());
    }
    if (value instanceof Value && vulnIssuesFixed == ImmutableList.<VulnIssueResourceModel>of()) {
      vulnIssuesFixed = ImmutableList.copyOf(value.getVulnIssuesFixed());
    } else {
      addAllVulnIssuesFixed(value.getVulnIssuesFixed());
    }
    // Same rule as the lists above: replaced only when untouched and the source is a built value,
    // appended otherwise.
    if (value instanceof Value && vulnIssuesIntroduced == ImmutableList.<VulnIssueResourceModel>of()) {
      vulnIssuesIntroduced = ImmutableList.copyOf(value.getVulnIssuesIntroduced());
    } else {
      addAllVulnIssuesIntroduced(value.getVulnIssuesIntroduced());
    }
    return (DiffResponse.Builder) this;
  }

  /**
   * Copies the diffQuery set on {@code template} into this builder and appends its collection elements.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder mergeFrom(DiffResponse.Builder template) {
    // Reads the template's fields directly. Its getters would convert its lists to ArrayLists as a
    // side effect.
    final DiffResponse_Builder base = template;
    final DiffResponse_Builder _defaults = new DiffResponse.Builder();
    // diffQuery is copied only when the template has it set and it either differs from a fresh
    // builder's value or a fresh builder has none. An unset diffQuery on the template never clears
    // the value in this builder.
    if (!base._unsetProperties.contains(Property.DIFF_QUERY) && (_defaults._unsetProperties.contains(Property.DIFF_QUERY) || !Objects.equals(template.getDiffQuery(), _defaults.getDiffQuery()))) {
      setDiffQuery(template.getDiffQuery());
    }
    // Lists are always appended, never replaced. Merging a template into a builder that already
    // holds elements keeps both, with this builder's elements first.
    addAllLibrariesAdded(base.librariesAdded);
    addAllLibrariesRemoved(base.librariesRemoved);
    addAllVulnerabilitiesAdded(base.vulnerabilitiesAdded);
    addAllVulnerabilitiesRemoved(base.vulnerabilitiesRemoved);
    addAllLicensesAdded(base.licensesAdded);
    addAllLicensesRemoved(base.licensesRemoved);
    addAllLicenseIssuesFixed(base.licenseIssuesFixed);
    addAllLicenseIssuesIntroduced(base.licenseIssuesIntroduced);
    addAllOutOfDateIssuesFixed(base.outOfDateIssuesFixed);
    addAllOutOfDateIssuesIntroduced(base.outOfDateIssuesIntroduced);
    addAllVulnIssuesFixed(base.vulnIssuesFixed);
    addAllVulnIssuesIntroduced(base.vulnIssuesIntroduced);
    return (DiffResponse.Builder) this;
  }

  /**
   * Resets the internal state to the initial values.
   * @return {@code this} builder for use in a chained invocation
   */
  public DiffResponse.Builder clear() {
    // A fresh builder supplies the starting values, so after clear() this builder matches a newly
    // created one.
    final DiffResponse_Builder _defaults = new DiffResponse.Builder();
    // Writes the field directly. setDiffQuery would reject null and would also mark the attribute
    // as set.
    diffQuery = _defaults.diffQuery;
    // Each clear method empties an ArrayList in place, so list views returned earlier stay live
    // and show empty lists.
    clearLibrariesAdded();
    clearLibrariesRemoved();
    clearVulnerabilitiesAdded();
    clearVulnerabilitiesRemoved();
    clearLicensesAdded();
    clearLicensesRemoved();
    clearLicenseIssuesFixed();
    clearLicenseIssuesIntroduced();
    clearOutOfDateIssuesFixed();
    clearOutOfDateIssuesIntroduced();
    clearVulnIssuesFixed();
    clearVulnIssuesIntroduced();
    // Restoring the unset set from the fresh builder makes build() fail again until diffQuery is
    // set.
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (DiffResponse.Builder) this;
  }

  /**
   * Builds the new immutable value.
   * @return new {@code DiffResponse} instance
   * @throws java.lang.IllegalStateException if any required attributes are missing
   */
  public DiffResponse build() {
    // The message lists attributes through Property.toString, for example "Not set: [diffQuery]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    // Value copies every list, so later changes to this builder do not reach the built instance.
    return new Value(this);
  }

  /**
   * Builds a new value based on the current state of the builder,
   * even if required attributes are missing.
   * @return new {@code DiffResponse} instance
   */
  @VisibleForTesting
  public DiffResponse buildPartial() {
    // Succeeds even when diffQuery is unset. Reading it from the result then throws instead of
    // returning null.
    return new Partial(this);
  }

  /**
   * Names the required attributes. toString returns the attribute name, so error messages and
   * partial output use the same names as the JSON properties.
   */
  private enum Property {
    DIFF_QUERY("diffQuery");

    private final String name;

    Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Immutable result of build(). The lists are ImmutableLists, so callers of the getters cannot
   * change them.
   */
  private static final class Value implements DiffResponse {
    private final DiffQuery diffQuery;
    private final Collection<LibraryResourceModel> librariesAdded;
    private final Collection<LibraryResourceModel> librariesRemoved;
    private final Collection<VulnResourceModel> vulnerabilitiesAdded;
    private final Collection<VulnResourceModel> vulnerabilitiesRemoved;
    private final Collection<LicenseResourceModel> licensesAdded;
    private final Collection<LicenseResourceModel> licensesRemoved;
    private final Collection<LicenseIssueResourceModel> licenseIssuesFixed;
    private final Collection<LicenseIssueResourceModel> licenseIssuesIntroduced;
    private final Collection<OutOfDateIssueResourceModel> outOfDateIssuesFixed;
    private final Collection<OutOfDateIssueResourceModel> outOfDateIssuesIntroduced;
    private final Collection<VulnIssueResourceModel> vulnIssuesFixed;
    private final Collection<VulnIssueResourceModel> vulnIssuesIntroduced;

    /**
     * Each list is copied into an ImmutableList, so the value does not follow later builder
     * changes. ImmutableList.copyOf throws NullPointerException if it meets a null element.
     */
    private Value(DiffResponse_Builder builder) {
      this.diffQuery = builder.diffQuery;
      this.librariesAdded = ImmutableList.copyOf(builder.librariesAdded);
      this.librariesRemoved = ImmutableList.copyOf(builder.librariesRemoved);
      this.vulnerabilitiesAdded = ImmutableList.copyOf(builder.vulnerabilitiesAdded);
      this.vulnerabilitiesRemoved = ImmutableList.copyOf(builder.vulnerabilitiesRemoved);
      this.licensesAdded = ImmutableList.copyOf(builder.licensesAdded);
      this.licensesRemoved = ImmutableList.copyOf(builder.licensesRemoved);
      this.licenseIssuesFixed = ImmutableList.copyOf(builder.licenseIssuesFixed);
      this.licenseIssuesIntroduced = ImmutableList.copyOf(builder.licenseIssuesIntroduced);
      this.outOfDateIssuesFixed = ImmutableList.copyOf(builder.outOfDateIssuesFixed);
      this.outOfDateIssuesIntroduced = ImmutableList.copyOf(builder.outOfDateIssuesIntroduced);
      this.vulnIssuesFixed = ImmutableList.copyOf(builder.vulnIssuesFixed);
      this.vulnIssuesIntroduced = ImmutableList.copyOf(builder.vulnIssuesIntroduced);
    }

    /**
     * @return The value of the {@code diffQuery} attribute
     */
    @JsonProperty("diffQuery")
    @Override
    public DiffQuery getDiffQuery() {
      return diffQuery;
    }

    /**
     * @return The value of the {@code librariesAdded} attribute
     */
    @JsonProperty("librariesAdded")
    @Override
    public Collection<LibraryResourceModel> getLibrariesAdded() {
      return librariesAdded;
    }

    /**
     * @return The value of the {@code librariesRemoved} attribute
     */
    @JsonProperty("librariesRemoved")
    @Override
    public Collection<LibraryResourceModel> getLibrariesRemoved() {
      return librariesRemoved;
    }

    /**
     * @return The value of the {@code vulnerabilitiesAdded} attribute
     */
    @JsonProperty("vulnerabilitiesAdded")
    @Override
    public Collection<VulnResourceModel> getVulnerabilitiesAdded() {
      return vulnerabilitiesAdded;
    }

    /**
     * @return The value of the {@code vulnerabilitiesRemoved} attribute
     */
    @JsonProperty("vulnerabilitiesRemoved")
    @Override
    public Collection<VulnResourceModel> getVulnerabilitiesRemoved() {
      return vulnerabilitiesRemoved;
    }

    /**
     * @return The value of the {@code licensesAdded} attribute
     */
    @JsonProperty("licensesAdded")
    @Override
    public Collection<LicenseResourceModel> getLicensesAdded() {
      return licensesAdded;
    }

    /**
     * @return The value of the {@code licensesRemoved} attribute
     */
    @JsonProperty("licensesRemoved")
    @Override
    public Collection<LicenseResourceModel> getLicensesRemoved() {
      return licensesRemoved;
    }

    /**
     * @return The value of the {@code licenseIssuesFixed} attribute
     */
    @JsonProperty("licenseIssuesFixed")
    @Override
    public Collection<LicenseIssueResourceModel> getLicenseIssuesFixed() {
      return licenseIssuesFixed;
    }

    /**
     * @return The value of the {@code licenseIssuesIntroduced} attribute
     */
    @JsonProperty("licenseIssuesIntroduced")
    @Override
    public Collection<LicenseIssueResourceModel> getLicenseIssuesIntroduced() {
      return licenseIssuesIntroduced;
    }

    /**
     * @return The value of the {@code outOfDateIssuesFixed} attribute
     */
    @JsonProperty("outOfDateIssuesFixed")
    @Override
    public Collection<OutOfDateIssueResourceModel> getOutOfDateIssuesFixed() {
      return outOfDateIssuesFixed;
    }

    /**
     * @return The value of the {@code outOfDateIssuesIntroduced} attribute
     */
    @JsonProperty("outOfDateIssuesIntroduced")
    @Override
    public Collection<OutOfDateIssueResourceModel> getOutOfDateIssuesIntroduced() {
      return outOfDateIssuesIntroduced;
    }

    /**
     * @return The value of the {@code vulnIssuesFixed} attribute
     */
    @JsonProperty("vulnIssuesFixed")
    @Override
    public Collection<VulnIssueResourceModel> getVulnIssuesFixed() {
      return vulnIssuesFixed;
    }

    /**
     * @return The value of the {@code vulnIssuesIntroduced} attribute
     */
    @JsonProperty("vulnIssuesIntroduced")
    @Override
    public Collection<VulnIssueResourceModel> getVulnIssuesIntroduced() {
      return vulnIssuesIntroduced;
    }

    @Override
    public boolean equals(Object obj) {
      // Only Value instances compare equal, so a Value and a Partial holding the same data are
      // never equal. Lists compare by order as well as content.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(diffQuery, other.diffQuery)
          && Objects.equals(librariesAdded, other.librariesAdded)
          && Objects.equals(librariesRemoved, other.librariesRemoved)
          && Objects.equals(vulnerabilitiesAdded, other.vulnerabilitiesAdded)
          && Objects.equals(vulnerabilitiesRemoved, other.vulnerabilitiesRemoved)
          && Objects.equals(licensesAdded, other.licensesAdded)
          && Objects.equals(licensesRemoved, other.licensesRemoved)
          && Objects.equals(licenseIssuesFixed, other.licenseIssuesFixed)
          && Objects.equals(licenseIssuesIntroduced, other.licenseIssuesIntroduced)
          && Objects.equals(outOfDateIssuesFixed, other.outOfDateIssuesFixed)
          && Objects.equals(outOfDateIssuesIntroduced, other.outOfDateIssuesIntroduced)
          && Objects.equals(vulnIssuesFixed, other.vulnIssuesFixed)
          && Objects.equals(vulnIssuesIntroduced, other.vulnIssuesIntroduced);
    }

    @Override
    public int hashCode() {
      // Hashes exactly the fields that equals compares, which keeps the two consistent.
      return Objects.hash(diffQuery, librariesAdded, librariesRemoved, vulnerabilitiesAdded, vulnerabilitiesRemoved, licensesAdded, licensesRemoved, licenseIssuesFixed, licenseIssuesIntroduced, outOfDateIssuesFixed, outOfDateIssuesIntroduced, vulnIssuesFixed, vulnIssuesIntroduced);
    }

    @Override
    public String toString() {
      // Each list prints through its own toString, for example "librariesAdded=[]".
      return "DiffResponse"
          + "{diffQuery=" + diffQuery
          + ", librariesAdded=" + librariesAdded
          + ", librariesRemoved=" + librariesRemoved
          + ", vulnerabilitiesAdded=" + vulnerabilitiesAdded
          + ", vulnerabilitiesRemoved=" + vulnerabilitiesRemoved
          + ", licensesAdded=" + licensesAdded
          + ", licensesRemoved=" + licensesRemoved
          + ", licenseIssuesFixed=" + licenseIssuesFixed
          + ", licenseIssuesIntroduced=" + licenseIssuesIntroduced
          + ", outOfDateIssuesFixed=" + outOfDateIssuesFixed
          + ", outOfDateIssuesIntroduced=" + outOfDateIssuesIntroduced
          + ", vulnIssuesFixed=" + vulnIssuesFixed
          + ", vulnIssuesIntroduced=" + vulnIssuesIntroduced
          + "}";
    }
  }

  /**
   * Result of buildPartial(). It keeps a snapshot of which required attributes were unset and
   * refuses to read those attributes.
   */
  private static final class Partial implements DiffResponse {
    private final DiffQuery diffQuery;
    private final Collection<LibraryResourceModel> librariesAdded;
    private final Collection<LibraryResourceModel> librariesRemoved;
    private final Collection<VulnResourceModel> vulnerabilitiesAdded;
    private final Collection<VulnResourceModel> vulnerabilitiesRemoved;
    private final Collection<LicenseResourceModel> licensesAdded;
    private final Collection<LicenseResourceModel> licensesRemoved;
    private final Collection<LicenseIssueResourceModel> licenseIssuesFixed;
    private final Collection<LicenseIssueResourceModel> licenseIssuesIntroduced;
    private final Collection<OutOfDateIssueResourceModel> outOfDateIssuesFixed;
    private final Collection<OutOfDateIssueResourceModel> outOfDateIssuesIntroduced;
    private final Collection<VulnIssueResourceModel> vulnIssuesFixed;
    private final Collection<VulnIssueResourceModel> vulnIssuesIntroduced;
    private final EnumSet<Property> _unsetProperties;

    Partial(DiffResponse_Builder builder) {
      this.diffQuery = builder.diffQuery;
      this.librariesAdded = ImmutableList.copyOf(builder.librariesAdded);
      this.librariesRemoved = ImmutableList.copyOf(builder.librariesRemoved);
      this.vulnerabilitiesAdded = ImmutableList.copyOf(builder.vulnerabilitiesAdded);
      this.vulnerabilitiesRemoved = ImmutableList.copyOf(builder.vulnerabilitiesRemoved);
      this.licensesAdded = ImmutableList.copyOf(builder.licensesAdded);
      this.licensesRemoved = ImmutableList.copyOf(builder.licensesRemoved);
      this.licenseIssuesFixed = ImmutableList.copyOf(builder.licenseIssuesFixed);
      this.licenseIssuesIntroduced = ImmutableList.copyOf(builder.licenseIssuesIntroduced);
      this.outOfDateIssuesFixed = ImmutableList.copyOf(builder.outOfDateIssuesFixed);
      this.outOfDateIssuesIntroduced = ImmutableList.copyOf(builder.outOfDateIssuesIntroduced);
      this.vulnIssuesFixed = ImmutableList.copyOf(builder.vulnIssuesFixed);
      this.vulnIssuesIntroduced = ImmutableList.copyOf(builder.vulnIssuesIntroduced);
      // Cloned so that later setDiffQuery or clear calls on the builder do not change this
      // snapshot.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    /**
     * @return The value of the {@code diffQuery} attribute
     */
    @JsonProperty("diffQuery")
    @Override
    public DiffQuery getDiffQuery() {
      // Throws UnsupportedOperationException rather than returning null, so code that reads a
      // missing attribute fails at the read.
      if (_unsetProperties.contains(Property.DIFF_QUERY)) {
        throw new UnsupportedOperationException("diffQuery not set");
      }
      return diffQuery;
    }

    /**
     * @return The value of the {@code librariesAdded} attribute
     */
    @JsonProperty("librariesAdded")
    @Override
    public Collection<LibraryResourceModel> getLibrariesAdded() {
      return librariesAdded;
    }

    /**
     * @return The value of the {@code librariesRemoved} attribute
     */
    @JsonProperty("librariesRemoved")
    @Override
    public Collection<LibraryResourceModel> getLibrariesRemoved() {
      return librariesRemoved;
    }

    /**
     * @return The value of the {@code vulnerabilitiesAdded} attribute
     */
    @JsonProperty("vulnerabilitiesAdded")
    @Override
    public Collection<VulnResourceModel> getVulnerabilitiesAdded() {
      return vulnerabilitiesAdded;
    }

    /**
     * @return The value of the {@code vulnerabilitiesRemoved} attribute
     */
    @JsonProperty("vulnerabilitiesRemoved")
    @Override
    public Collection<VulnResourceModel> getVulnerabilitiesRemoved() {
      return vulnerabilitiesRemoved;
    }

    /**
     * @return The value of the {@code licensesAdded} attribute
     */
    @JsonProperty("licensesAdded")
    @Override
    public Collection<LicenseResourceModel> getLicensesAdded() {
      return licensesAdded;
    }

    /**
     * @return The value of the {@code licensesRemoved} attribute
     */
    @JsonProperty("licensesRemoved")
    @Override
    public Collection<LicenseResourceModel> getLicensesRemoved() {
      return licensesRemoved;
    }

    /**
     * @return The value of the {@code licenseIssuesFixed} attribute
     */
    @JsonProperty("licenseIssuesFixed")
    @Override
    public Collection<LicenseIssueResourceModel> getLicenseIssuesFixed() {
      return licenseIssuesFixed;
    }

    /**
     * @return The value of the {@code licenseIssuesIntroduced} attribute
     */
    @JsonProperty("licenseIssuesIntroduced")
    @Override
    public Collection<LicenseIssueResourceModel> getLicenseIssuesIntroduced() {
      return licenseIssuesIntroduced;
    }

    /**
     * @return The value of the {@code outOfDateIssuesFixed} attribute
     */
    @JsonProperty("outOfDateIssuesFixed")
    @Override
    public Collection<OutOfDateIssueResourceModel> getOutOfDateIssuesFixed() {
      return outOfDateIssuesFixed;
    }

    /**
     * @return The value of the {@code outOfDateIssuesIntroduced} attribute
     */
    @JsonProperty("outOfDateIssuesIntroduced")
    @Override
    public Collection<OutOfDateIssueResourceModel> getOutOfDateIssuesIntroduced() {
      return outOfDateIssuesIntroduced;
    }

    /**
     * @return The value of the {@code vulnIssuesFixed} attribute
     */
    @JsonProperty("vulnIssuesFixed")
    @Override
    public Collection<VulnIssueResourceModel> getVulnIssuesFixed() {
      return vulnIssuesFixed;
    }

    /**
     * @return The value of the {@code vulnIssuesIntroduced} attribute
     */
    @JsonProperty("vulnIssuesIntroduced")
    @Override
    public Collection<VulnIssueResourceModel> getVulnIssuesIntroduced() {
      return vulnIssuesIntroduced;
    }

    @Override
    public boolean equals(Object obj) {
      // A Partial never equals a Value. The unset set is part of equality, so two partials differ
      // when different attributes are marked unset.
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(diffQuery, other.diffQuery)
          && Objects.equals(librariesAdded, other.librariesAdded)
          && Objects.equals(librariesRemoved, other.librariesRemoved)
          && Objects.equals(vulnerabilitiesAdded, other.vulnerabilitiesAdded)
          && Objects.equals(vulnerabilitiesRemoved, other.vulnerabilitiesRemoved)
          && Objects.equals(licensesAdded, other.licensesAdded)
          && Objects.equals(licensesRemoved, other.licensesRemoved)
          && Objects.equals(licenseIssuesFixed, other.licenseIssuesFixed)
          && Objects.equals(licenseIssuesIntroduced, other.licenseIssuesIntroduced)
          && Objects.equals(outOfDateIssuesFixed, other.outOfDateIssuesFixed)
          && Objects.equals(outOfDateIssuesIntroduced, other.outOfDateIssuesIntroduced)
          && Objects.equals(vulnIssuesFixed, other.vulnIssuesFixed)
          && Objects.equals(vulnIssuesIntroduced, other.vulnIssuesIntroduced)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      // Includes the unset set, matching equals.
      return Objects.hash(diffQuery, librariesAdded, librariesRemoved, vulnerabilitiesAdded, vulnerabilitiesRemoved, licensesAdded, licensesRemoved, licenseIssuesFixed, licenseIssuesIntroduced, outOfDateIssuesFixed, outOfDateIssuesIntroduced, vulnIssuesFixed, vulnIssuesIntroduced, _unsetProperties);
    }

    @Override
    public String toString() {
      // The "partial" prefix marks the instance. The diffQuery entry is left out entirely when
      // unset, because the null is skipped by the joiner.
      return "partial DiffResponse"
          + "{" + COMMA_JOINER.join(
              !_unsetProperties.contains(Property.DIFF_QUERY) ? "diffQuery=" + diffQuery : null,
              "librariesAdded=" + librariesAdded,
              "librariesRemoved=" + librariesRemoved,
              "vulnerabilitiesAdded=" + vulnerabilitiesAdded,
              "vulnerabilitiesRemoved=" + vulnerabilitiesRemoved,
              "licensesAdded=" + licensesAdded,
              "licensesRemoved=" + licensesRemoved,
              "licenseIssuesFixed=" + licenseIssuesFixed,
              "licenseIssuesIntroduced=" + licenseIssuesIntroduced,
              "outOfDateIssuesFixed=" + outOfDateIssuesFixed,
              "outOfDateIssuesIntroduced=" + outOfDateIssuesIntroduced,
              "vulnIssuesFixed=" + vulnIssuesFixed,
              "vulnIssuesIntroduced=" + vulnIssuesIntroduced)
          + "}";
    }
  }
}
