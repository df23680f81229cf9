/*
 * Builds ContainerConfigScanReport objects from a list of Dockerfile scan reports and a required
 * remarks string. The list keeps finished reports and their builders side by side, and turns them
 * into one immutable list only at build time. Each required property starts in an unset set and
 * leaves it when its setter runs. build() fails while that set is non-empty and otherwise returns
 * a Value; buildPartial() skips the check and returns a Partial, which throws only when an unset
 * property is read. Both kinds can be turned back into builders, and from() uses that to copy
 * them.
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

abstract class ContainerConfigScanReport_Builder {
  /**
   * Fills the builder from supplied instance.
   * @param value The instance from which to copy values
   * @return A modified Builder
   */
  public static ContainerConfigScanReport.Builder from(ContainerConfigScanReport value) {
    // Objects made by this class copy themselves through toBuilder; any other implementation is
    // copied accessor by accessor through mergeFrom.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    }
    return new ContainerConfigScanReport.Builder()
        .mergeFrom(value);
  }

  /**
   * Required non-list properties. toString gives the plain name, so a failed build reports "Not
   * set: [remarks]".
   */
  private enum Property {
    REMARKS("remarks");
    private final String name;
    Property(String name) {
      this.name = name;
    }
    @Override public String toString() {
      return name;
    }
  }

  private final DockerfileScanReportBuilderList dockerfileScanReports = new DockerfileScanReportBuilderList();

  private String remarks;
  /**
   * Starts with every Property; a setter removes its entry, and build() requires the set to be
   * empty, so build() on a new builder throws until remarks(...) is called.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  public ContainerConfigScanReport.Builder addDockerfileScanReports(DockerfileScanReport element) {
      // Stores the finished report itself; it becomes a builder only if someone reads it through
      // the list view.
      dockerfileScanReports.addValue(element);
    return (ContainerConfigScanReport.Builder) this;
  }

  public ContainerConfigScanReport.Builder addDockerfileScanReports(DockerfileScanReport.Builder builder) {
    // Stores a new builder merged from the argument rather than the caller's builder object.
    dockerfileScanReports.add(new DockerfileScanReport.Builder().mergeFrom(builder));
    return (ContainerConfigScanReport.Builder) this;
  }

  public ContainerConfigScanReport.Builder addDockerfileScanReports(DockerfileScanReport... elements) {
    // Arrays.asList is a List, so this goes through the Iterable overload: the list is pre-sized,
    // then each element is added with its null check.
    return addAllDockerfileScanReports(Arrays.asList(elements));
  }

  public ContainerConfigScanReport.Builder addDockerfileScanReports(DockerfileScanReport.Builder... elementBuilders) {
    return addAllBuildersOfDockerfileScanReports(Arrays.asList(elementBuilders));
  }

  public ContainerConfigScanReport.Builder addAllDockerfileScanReports(Spliterator<? extends DockerfileScanReport> elements) {
    // Only a SIZED spliterator reports an exact size. Capacity is reserved only when the total
    // fits in an int, for example 3 stored plus 5 incoming reserves 8; otherwise the list grows as
    // usual.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elements.estimateSize() + dockerfileScanReports.size();
      if (newSize <= Integer.MAX_VALUE) {
        dockerfileScanReports.ensureCapacity((int) newSize);
      }
    }
    // The method reference resolves to the single-report overload, so each element is stored as a
    // value.
    elements.forEachRemaining(this::addDockerfileScanReports);
    return (ContainerConfigScanReport.Builder) this;
  }

  public ContainerConfigScanReport.Builder addAllBuildersOfDockerfileScanReports(Spliterator<? extends DockerfileScanReport.Builder> elementBuilders) {
    if ((elementBuilders.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elementBuilders.estimateSize() + dockerfileScanReports.size();
      if (newSize <= Integer.MAX_VALUE) {
        dockerfileScanReports.ensureCapacity((int) newSize);
      }
    }
    // Here the reference resolves to the builder overload, so each incoming builder is copied
    // rather than shared.
    elementBuilders.forEachRemaining(this::addDockerfileScanReports);
    return (ContainerConfigScanReport.Builder) this;
  }

  /**
   * Jackson uses this overload as the setter for the JSON array, and it appends to any reports
   * already present rather than replacing them.
   */
  @JsonProperty("dockerfileScanReports")
  public ContainerConfigScanReport.Builder addAllDockerfileScanReports(Iterable<? extends DockerfileScanReport> elements) {
    dockerfileScanReports.addAllValues(elements);
    return (ContainerConfigScanReport.Builder) this;
  }

  public ContainerConfigScanReport.Builder addAllBuildersOfDockerfileScanReports(Iterable<? extends DockerfileScanReport.Builder> elementBuilders) {
    return addAllBuildersOfDockerfileScanReports(elementBuilders.spliterator());
  }

  public ContainerConfigScanReport.Builder addAllDockerfileScanReports(BaseStream<? extends DockerfileScanReport, ?> elements) {
    return addAllDockerfileScanReports(elements.spliterator());
  }

  public ContainerConfigScanReport.Builder addAllBuildersOfDockerfileScanReports(BaseStream<? extends DockerfileScanReport.Builder, ?> elementBuilders) {
    return addAllBuildersOfDockerfileScanReports(elementBuilders.spliterator());
  }

  public ContainerConfigScanReport.Builder mutateDockerfileScanReports(Consumer<? super List<DockerfileScanReport.Builder>> mutator) {
    // The mutator receives the live list. Reading an element through it replaces a stored report
    // with a builder, so edits made through that builder appear in the next build().
    mutator.accept(dockerfileScanReports);
    return (ContainerConfigScanReport.Builder) this;
  }

  public ContainerConfigScanReport.Builder clearDockerfileScanReports() {
    dockerfileScanReports.clear();
    return (ContainerConfigScanReport.Builder) this;
  }

  public List<DockerfileScanReport.Builder> buildersOfDockerfileScanReports() {
    // Additions and removals through this view are rejected, but get still converts stored reports
    // into live builders that the caller can change.
    return Collections.unmodifiableList(dockerfileScanReports);
  }

  /**
   * Initializes the value for the {@link ContainerConfigScanReport#remarks() remarks} attribute.
   * @param remarks The value for remarks 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("remarks")
  public ContainerConfigScanReport.Builder remarks(String remarks) {
    this.remarks = Objects.requireNonNull(remarks);
    _unsetProperties.remove(Property.REMARKS);
    return (ContainerConfigScanReport.Builder) this;
  }

  /**
   * Performs a modification of the {@link ContainerConfigScanReport#remarks() remarks} attribute.
   * The mutator gets a supplied attribute value as a parameter and its result is used as a new attribute value.
   * @param mapper The mutator function
   * @return {@code this} builder for use in a chained invocation
   */
  public ContainerConfigScanReport.Builder mapRemarks(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    // remarks() throws if the value was never set, so mapping needs an existing value, and a null
    // result is rejected by remarks(String).
    return remarks(mapper.apply(remarks()));
  }

  /**
   * Returns value that was either provided to builder via {@link #remarks(String)} or it's default value.
   * @return String of builder stage
   * @throws java.lang.IllegalStateException if value was neither provided nor has default
   * @see #remarks(String) 
   */
  public String remarks() {
    // Throws IllegalStateException instead of returning null for a value that was never supplied.
    Preconditions.checkState(!_unsetProperties.contains(Property.REMARKS), "remarks not set");
    return remarks;
  }

  /**
   * Copy of {@code ContainerConfigScanReport} instance
   * @param value The instance object to copy
   * @return {@code this} builder for chained invocation
   */
  public ContainerConfigScanReport.Builder mergeFrom(ContainerConfigScanReport value) {
    // Reports are appended to any already in this builder, not swapped in for them.
    addAllDockerfileScanReports(value.dockerfileScanReports());
    ContainerConfigScanReport_Builder defaults = new ContainerConfigScanReport.Builder();
    // Remarks is copied when a fresh Builder leaves it unset, or when the value differs from the
    // fresh Builder's own value. The second test runs only after the first fails, so
    // defaults.remarks() is never called while unset.
    if (defaults._unsetProperties.contains(Property.REMARKS)
        || !Objects.equals(value.remarks(), defaults.remarks())) {
      remarks(value.remarks());
    }
    return (ContainerConfigScanReport.Builder) this;
  }

  public ContainerConfigScanReport.Builder mergeFrom(ContainerConfigScanReport.Builder template) {
    ContainerConfigScanReport_Builder base = template;
    // Iterating the template's list calls its get, which turns any stored reports there into
    // builders. Each element is then copied into this builder.
    addAllBuildersOfDockerfileScanReports(base.dockerfileScanReports);
    ContainerConfigScanReport_Builder defaults = new ContainerConfigScanReport.Builder();
    // An unset remarks on the template leaves this builder's value alone, which lets mergeFrom
    // layer a partial template over earlier settings.
    if (!base._unsetProperties.contains(Property.REMARKS)
        && (defaults._unsetProperties.contains(Property.REMARKS)
            || !Objects.equals(template.remarks(), defaults.remarks()))) {
      remarks(template.remarks());
    }
    return (ContainerConfigScanReport.Builder) this;
  }

  /**
   * Resets builder to it's default state.
   * @return {@code this} builder for use in a chained invocation
   */
  public ContainerConfigScanReport.Builder clear() {
    clearDockerfileScanReports();
    // Resetting from a fresh Builder restores whatever that constructor sets, rather than just
    // nulling the field.
    ContainerConfigScanReport_Builder defaults = new ContainerConfigScanReport.Builder();
    remarks = defaults.remarks;
    _unsetProperties.clear();
    _unsetProperties.addAll(defaults._unsetProperties);
    return (ContainerConfigScanReport.Builder) this;
  }

  /**
   * Builds an instance of ContainerConfigScanReport.
   * @return An instance of ContainerConfigScanReport
   * @throws java.lang.IllegalStateException if any required attributes are missing
   */
  public ContainerConfigScanReport build() {
    // The message lists the names of the missing properties, for example "Not set: [remarks]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    // Building the list calls build() on each stored report builder, so an incomplete nested
    // report also fails here.
    return new Value(this);
  }

  /**
   * Builds an instance of ContainerConfigScanReport, but does not perform final validation of required attributes.
   * @return An possibly-incomplete instance of ContainerConfigScanReport
   */
  @VisibleForTesting
  public ContainerConfigScanReport buildPartial() {
    // Unlike build(), this validates nothing; nested report builders are finished with
    // buildPartial as well.
    return new Partial(this);
  }

  /**
   * Marks instances made by this builder so from() can use toBuilder.
   */
  private static abstract class Rebuildable implements ContainerConfigScanReport {
    public abstract ContainerConfigScanReport.Builder toBuilder();
  }

  private static final class Value extends Rebuildable {
    private final ImmutableList<DockerfileScanReport> dockerfileScanReports;
    private final String remarks;

    private Value(ContainerConfigScanReport_Builder builder) {
      // If the list was never changed after being filled from an ImmutableList, that same list is
      // reused without copying.
      this.dockerfileScanReports = builder.dockerfileScanReports.build();
      this.remarks = builder.remarks;
    }

    @JsonProperty("dockerfileScanReports")
    @Override public List<DockerfileScanReport> dockerfileScanReports() {
      return dockerfileScanReports;
    }

    @JsonProperty("remarks")
    @Override public String remarks() {
      return remarks;
    }

    @Override
    public ContainerConfigScanReport.Builder toBuilder() {
      ContainerConfigScanReport_Builder builder = new ContainerConfigScanReport.Builder();
      // The target list is empty, so this shares the immutable list instead of copying it.
      builder.addAllDockerfileScanReports(dockerfileScanReports);
      builder.remarks = remarks;
      // A Value exists only after build() has passed its check, so the copy has every property
      // set.
      builder._unsetProperties.clear();
      return (ContainerConfigScanReport.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Compares only with other Value objects, so a Partial with the same fields is not equal.
      if (!(obj instanceof Value)) return false;
      Value other = (Value) obj;
      return Objects.equals(dockerfileScanReports, other.dockerfileScanReports)
          && Objects.equals(remarks, other.remarks);
    }

    @Override
    public int hashCode() {
      return Objects.hash(dockerfileScanReports, remarks);
    }

    @Override
    public String toString() {
      return "ContainerConfigScanReport{"
          + "dockerfileScanReports=" + dockerfileScanReports
          + ", remarks=" + remarks
          + "}";
    }
  }

  private static final class Partial extends Rebuildable {
    private final ImmutableList<DockerfileScanReport> dockerfileScanReports;
    private final String remarks;
    private final EnumSet<Property> _unsetProperties;

    Partial(ContainerConfigScanReport_Builder builder) {
      this.dockerfileScanReports = builder.dockerfileScanReports.buildPartial();
      this.remarks = builder.remarks;
      // A snapshot of the unset set, so later setter calls on the builder do not change this
      // object.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @JsonProperty("dockerfileScanReports")
    @Override public List<DockerfileScanReport> dockerfileScanReports() {
      return dockerfileScanReports;
    }

    @JsonProperty("remarks")
    @Override public String remarks() {
      // Reading a property the partial build never received fails here rather than returning null.
      if (_unsetProperties.contains(Property.REMARKS)) {
        throw new UnsupportedOperationException("remarks not set");
      }
      return remarks;
    }

    /**
     * Its build() delegates to buildPartial, so a partial object taken back to a builder and
     * rebuilt stays partial and skips validation.
     */
    private static class PartialBuilder extends ContainerConfigScanReport.Builder {
      @Override
      public ContainerConfigScanReport build() {
        return buildPartial();
      }
    }

    @Override
    public ContainerConfigScanReport.Builder toBuilder() {
      ContainerConfigScanReport_Builder builder = new PartialBuilder();
      builder.addAllDockerfileScanReports(dockerfileScanReports);
      builder.remarks = remarks;
      builder._unsetProperties.clear();
      // Restores exactly which properties were unset, so remarks() on the new builder still throws
      // if it was missing.
      builder._unsetProperties.addAll(_unsetProperties);
      return (ContainerConfigScanReport.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) return false;
      Partial other = (Partial) obj;
      return Objects.equals(dockerfileScanReports, other.dockerfileScanReports)
          && Objects.equals(remarks, other.remarks)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(dockerfileScanReports, remarks, _unsetProperties);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("partial ContainerConfigScanReport{"
          + "dockerfileScanReports=" + dockerfileScanReports);
      // Unset remarks is left out instead of being printed as null.
      if (!_unsetProperties.contains(Property.REMARKS)) {
        result.append(", remarks=").append(remarks);
      }
      return result.append("}").toString();
    }
  }

  /**
   * A list of report builders whose storage mixes finished DockerfileScanReport values and
   * builders. It starts as a shared ImmutableList and becomes a private ArrayList on its first
   * write; a value is turned into a builder only when it is read.
   */
  private class DockerfileScanReportBuilderList extends AbstractList<DockerfileScanReport.Builder> implements RandomAccess {
    /**
     * Raw type because the list holds both DockerfileScanReport and DockerfileScanReport.Builder
     * objects.
     */
    private List elements = ImmutableList.of();

    public int size() { return elements.size(); }

    public DockerfileScanReport.Builder get(int index) {
      Object element = elements.get(index);
      // A stored value is replaced in place by a builder merged from it, so changes made through
      // the returned builder take effect. After addValue(r), for example, get(0) stores and
      // returns a builder of r.
      if (element instanceof DockerfileScanReport) {
        if (elements instanceof ImmutableList) {
          // The ImmutableList may be shared with a caller or a built Value, so it is copied before
          // any write.
          elements = new ArrayList(elements);
        }
        element = new DockerfileScanReport.Builder().mergeFrom((DockerfileScanReport) element);
        elements.set(index, element);
      }
      return (DockerfileScanReport.Builder) element;
    }

    public DockerfileScanReport.Builder set(int index, DockerfileScanReport.Builder element) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      Object oldElement = elements.set(index, element);
      // The removed element is returned as a builder; for a stored value this is a new builder not
      // linked to the list.
      if (oldElement instanceof DockerfileScanReport) {
        oldElement = new DockerfileScanReport.Builder().mergeFrom((DockerfileScanReport) oldElement);
      }
      return (DockerfileScanReport.Builder) oldElement;
    }

    public void add(int index, DockerfileScanReport.Builder element) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      elements.add(index, element);
    }

    public DockerfileScanReport.Builder remove(int index) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      Object oldElement = elements.remove(index);
      if (oldElement instanceof DockerfileScanReport) {
        oldElement = new DockerfileScanReport.Builder().mergeFrom((DockerfileScanReport) oldElement);
      }
      return (DockerfileScanReport.Builder) oldElement;
    }

    /**
     * Copies first because an ImmutableList cannot be cast to ArrayList.
     */
    void ensureCapacity(int minCapacity) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      ((ArrayList) elements).ensureCapacity(minCapacity);
    }

    void addValue(DockerfileScanReport element) {
      // Nulls are rejected here, which covers every bulk path that ends in addValue.
      Objects.requireNonNull(element);
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      elements.add(element);
    }

    void addAllValues(Iterable<? extends DockerfileScanReport> values) {
      // An empty list takes over an incoming ImmutableList directly, which avoids a copy when a
      // Value is converted back to a builder.
      if (elements.isEmpty() && values instanceof ImmutableList<?>) {
        this.elements = (ImmutableList<?>) values;
      } else {
        if (elements instanceof ImmutableList) {
          elements = new ArrayList(elements);
        }
        if (values instanceof Collection<?>) {
          // The cast holds because a list that is not an ImmutableList here is an ArrayList made
          // by a copy-on-write step.
          int newSize = elements.size() + ((Collection<?>) values).size();
          ((ArrayList<?>) elements).ensureCapacity(newSize);
        }
        values.forEach(this::addValue);
      }
    }

    /**
     * When the storage is still an ImmutableList it holds only values and is returned as is.
     * Otherwise entries are built in order, and values are kept unchanged.
     */
    ImmutableList<DockerfileScanReport> build() {
      if (elements instanceof ImmutableList<?>) {
        return (ImmutableList<DockerfileScanReport>) elements;
      }
      ImmutableList.Builder<DockerfileScanReport> values = ImmutableList.builder();
      for (Object element : elements) {
        values.add(build(element));
      }
      return values.build();
    }

    private DockerfileScanReport build(Object element) {
      if (element instanceof DockerfileScanReport) {
        return (DockerfileScanReport) element;
      }
      return ((DockerfileScanReport.Builder) element).build();
    }

    /**
     * Same as build(), except that builders are finished with buildPartial, so missing nested
     * fields do not throw.
     */
    ImmutableList<DockerfileScanReport> buildPartial() {
      if (elements instanceof ImmutableList<?>) {
        return (ImmutableList<DockerfileScanReport>) elements;
      }
      ImmutableList.Builder<DockerfileScanReport> values = ImmutableList.builder();
      for (Object element : elements) {
        values.add(buildPartial(element));
      }
      return values.build();
    }

    private DockerfileScanReport buildPartial(Object element) {
      if (element instanceof DockerfileScanReport) {
        return (DockerfileScanReport) element;
      }
      return ((DockerfileScanReport.Builder) element).buildPartial();
    }
  }
}
