package com.obbevia.api.data.analytics;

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
import java.util.function.UnaryOperator;
import java.util.stream.BaseStream;

import javax.annotation.Nullable;

/** Abstract value builder AgentRuntimeData */
abstract class AgentRuntimeData_Builder
{


  /**
   * Common base of Value and Partial, so from() can recognise both and copy their fields directly.
   */
  private static abstract class Rebuildable implements AgentRuntimeData {
    public abstract Builder toBuilder();
  }

  /**
   * @param value The value that will have attributes of its state copied
   * @return a builder holding the state of {@code value}
   */
  public static AgentRuntimeData.Builder from(AgentRuntimeData value) {
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new AgentRuntimeData.Builder().mergeFrom(value);
    }
  }

  /**
   * Immutable result of build(). The lists are ImmutableLists, so the getters hand them out
   * directly.
   */
  private static final class Value extends Rebuildable {
    private final ImmutableList<CollectorData> collectorsRun;
    private final ImmutableList<CollectorData> unsupportedBuildSystems;
    private final String scanAttributesJSON;
    private final String agentType;
    private final String agentVersion;
    private final String OS;
    private final String OSVersion;
    private final String JVMVersion;
    private final boolean quickScan;
    private final boolean recursiveScan;
    private final @Nullable Long scanTime;
    private final @Nullable String scanErrorMessage;

    /**
     * Building the two lists builds every pending element builder. The other fields are copied as
     * they stand, and this constructor checks no attribute itself.
     */
    private Value(AgentRuntimeData_Builder builder) {
      this.collectorsRun = builder.collectorsRun.build();
      this.unsupportedBuildSystems = builder.unsupportedBuildSystems.build();
      this.scanAttributesJSON = builder.scanAttributesJSON;
      this.agentType = builder.agentType;
      this.agentVersion = builder.agentVersion;
      this.OS = builder.OS;
      this.OSVersion = builder.OSVersion;
      this.JVMVersion = builder.JVMVersion;
      this.quickScan = builder.quickScan;
      this.recursiveScan = builder.recursiveScan;
      this.scanTime = builder.scanTime;
      this.scanErrorMessage = builder.scanErrorMessage;
    }

    /**
     * @return The value of the {@code collectorsRun} attribute
     */
    @JsonProperty("collectorsRun")
    @Override
    public List<CollectorData> getCollectorsRun() {
      return collectorsRun;
    }

    /**
     * @return The value of the {@code unsupportedBuildSystems} attribute
     */
    @JsonProperty("unsupportedBuildSystems")
    @Override
    public List<CollectorData> getUnsupportedBuildSystems() {
      return unsupportedBuildSystems;
    }

    /**
     * @return The value of the {@code scanAttributesJSON} attribute
     */
    @JsonProperty("scanAttributesJSON")
    @Override
    public String getScanAttributesJSON() {
      return scanAttributesJSON;
    }

    /**
     * @return The value of the {@code agentType} attribute
     */
    @JsonProperty("agentType")
    @Override
    public String getAgentType() {
      return agentType;
    }

    /**
     * @return The value of the {@code agentVersion} attribute
     */
    @JsonProperty("agentVersion")
    @Override
    public String getAgentVersion() {
      return agentVersion;
    }

    /**
     * @return The value of the {@code OS} attribute
     */
    @JsonProperty("OS")
    @Override
    public String getOS() {
      return OS;
    }

    /**
     * @return The value of the {@code OSVersion} attribute
     */
    @JsonProperty("OSVersion")
    @Override
    public String getOSVersion() {
      return OSVersion;
    }

    /**
     * @return The value of the {@code JVMVersion} attribute
     */
    @JsonProperty("JVMVersion")
    @Override
    public String getJVMVersion() {
      return JVMVersion;
    }

    /**
     * @return The value of the {@code quickScan} attribute
     */
    @JsonProperty("quickScan")
    @Override
    public boolean isQuickScan() {
      return quickScan;
    }

    /**
     * @return The value of the {@code recursiveScan} attribute
     */
    @JsonProperty("recursiveScan")
    @Override
    public boolean isRecursiveScan() {
      return recursiveScan;
    }

    /**
     * @return The value of the {@code scanTime} attribute
     */
    @JsonProperty("scanTime")
    @Override
    public @Nullable Long getScanTime() {
      return scanTime;
    }

    /**
     * @return The value of the {@code scanErrorMessage} attribute
     */
    @JsonProperty("scanErrorMessage")
    @Override
    public @Nullable String getScanErrorMessage() {
      return scanErrorMessage;
    }

    /**
     * Creates a builder based on the attribute values of this instance.
     * @return a builder initialized with this instance's state
     */
    @Override
    public Builder toBuilder() {
      // The built lists are ImmutableLists and the new builder's lists are empty, so they are
      // adopted without copying. They are copied only if the builder later changes them.
      AgentRuntimeData_Builder builder = new Builder();
      builder.addAllCollectorsRun(collectorsRun);
      builder.addAllUnsupportedBuildSystems(unsupportedBuildSystems);
      builder.scanAttributesJSON = scanAttributesJSON;
      builder.agentType = agentType;
      builder.agentVersion = agentVersion;
      builder.OS = OS;
      builder.OSVersion = OSVersion;
      builder.JVMVersion = JVMVersion;
      builder.quickScan = quickScan;
      builder.recursiveScan = recursiveScan;
      builder.scanTime = scanTime;
      builder.scanErrorMessage = scanErrorMessage;
      return (Builder) builder;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
      // Only another Value can be equal. A Partial or any other AgentRuntimeData with the same
      // fields is not.
      if (!(obj instanceof Value)) return false;
      Value other = (Value) obj;
      return Objects.equals(collectorsRun, other.collectorsRun)
          && Objects.equals(unsupportedBuildSystems, other.unsupportedBuildSystems)
          && Objects.equals(scanAttributesJSON, other.scanAttributesJSON)
          && Objects.equals(agentType, other.agentType)
          && Objects.equals(agentVersion, other.agentVersion)
          && Objects.equals(OS, other.OS)
          && Objects.equals(OSVersion, other.OSVersion)
          && Objects.equals(JVMVersion, other.JVMVersion)
          && quickScan == other.quickScan
          && recursiveScan == other.recursiveScan
          && Objects.equals(scanTime, other.scanTime)
          && Objects.equals(scanErrorMessage, other.scanErrorMessage);
    }

    @Override
    public int hashCode() {
      // Must cover the same fields as equals so that equal values hash alike.
      return Objects.hash(
          collectorsRun,
          unsupportedBuildSystems,
          scanAttributesJSON,
          agentType,
          agentVersion,
          OS,
          OSVersion,
          JVMVersion,
          quickScan,
          recursiveScan,
          scanTime,
          scanErrorMessage);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("AgentRuntimeData")
          .append("{")
          .append("collectorsRun=").append(collectorsRun)
          .append(", unsupportedBuildSystems=").append(unsupportedBuildSystems)
          .append(", scanAttributesJSON=").append(scanAttributesJSON)
          .append(", agentType=").append(agentType)
          .append(", agentVersion=").append(agentVersion)
          .append(", OS=").append(OS)
          .append(", OSVersion=").append(OSVersion)
          .append(", JVMVersion=").append(JVMVersion)
          .append(", quickScan=").append(quickScan)
          .append(", recursiveScan=").append(recursiveScan);
      // Optional attributes are left out of the text while null, instead of being printed as null.
      if (scanTime != null) {
        result.append(", scanTime=").append(scanTime);
      }
      if (scanErrorMessage != null) {
        result.append(", scanErrorMessage=").append(scanErrorMessage);
      }
      return result.append("}").toString();
    }
  }

  /**
   * Copies the state of the given instance, setting only attributes that differ from the defaults.
   * @param instance The instance from which to copy the state values
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder mergeFrom(AgentRuntimeData instance) {
    addAllCollectorsRun(instance.getCollectorsRun());
    addAllUnsupportedBuildSystems(instance.getUnsupportedBuildSystems());
    AgentRuntimeData_Builder defaultInstance = new AgentRuntimeData.Builder();
    // A null string in the source that differs from the default reaches a setter that rejects
    // null. The merge then throws NullPointerException partway through, with the lists already
    // appended.
    if (!Objects.equals(instance.getScanAttributesJSON(), defaultInstance.getScanAttributesJSON())) setScanAttributesJSON(instance.getScanAttributesJSON());
    if (!Objects.equals(instance.getAgentType(), defaultInstance.getAgentType())) setAgentType(instance.getAgentType());
    if (!Objects.equals(instance.getAgentVersion(), defaultInstance.getAgentVersion())) setAgentVersion(instance.getAgentVersion());
    if (!Objects.equals(instance.getOS(), defaultInstance.getOS())) setOS(instance.getOS());
    if (!Objects.equals(instance.getOSVersion(), defaultInstance.getOSVersion())) setOSVersion(instance.getOSVersion());
    if (!Objects.equals(instance.getJVMVersion(), defaultInstance.getJVMVersion())) setJVMVersion(instance.getJVMVersion());
    if (instance.isQuickScan() != defaultInstance.isQuickScan()) setQuickScan(instance.isQuickScan());
    if (instance.isRecursiveScan() != defaultInstance.isRecursiveScan()) setRecursiveScan(instance.isRecursiveScan());
    if (!Objects.equals(instance.getScanTime(), defaultInstance.getScanTime())) setScanTime(instance.getScanTime());
    if (!Objects.equals(instance.getScanErrorMessage(), defaultInstance.getScanErrorMessage())) setScanErrorMessage(instance.getScanErrorMessage());
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Copy internal state from the other builder template.
   * @param builder builder template for reusing internal state
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder mergeFrom(AgentRuntimeData.Builder builder) {
    AgentRuntimeData_Builder base = builder;
    // Iterating the source list reads its slots through get(), which turns any value stored there
    // into a builder in place. Each builder is then copied into this list, so later edits to
    // either builder do not affect the other.
    addAllBuildersOfCollectorsRun(base.collectorsRun);
    addAllBuildersOfUnsupportedBuildSystems(base.unsupportedBuildSystems);
    AgentRuntimeData_Builder defaultInstance = new AgentRuntimeData.Builder();
    if (!Objects.equals(builder.getScanAttributesJSON(), defaultInstance.getScanAttributesJSON())) setScanAttributesJSON(builder.getScanAttributesJSON());
    if (!Objects.equals(builder.getAgentType(), defaultInstance.getAgentType())) setAgentType(builder.getAgentType());
    if (!Objects.equals(builder.getAgentVersion(), defaultInstance.getAgentVersion())) setAgentVersion(builder.getAgentVersion());
    if (!Objects.equals(builder.getOS(), defaultInstance.getOS())) setOS(builder.getOS());
    if (!Objects.equals(builder.getOSVersion(), defaultInstance.getOSVersion())) setOSVersion(builder.getOSVersion());
    if (!Objects.equals(builder.getJVMVersion(), defaultInstance.getJVMVersion())) setJVMVersion(builder.getJVMVersion());
    if (builder.isQuickScan() != defaultInstance.isQuickScan()) setQuickScan(builder.isQuickScan());
    if (builder.isRecursiveScan() != defaultInstance.isRecursiveScan()) setRecursiveScan(builder.isRecursiveScan());
    if (!Objects.equals(builder.getScanTime(), defaultInstance.getScanTime())) setScanTime(builder.getScanTime());
    if (!Objects.equals(builder.getScanErrorMessage(), defaultInstance.getScanErrorMessage())) setScanErrorMessage(builder.getScanErrorMessage());
    return (AgentRuntimeData.Builder) this;
  }

  private final CollectorDataBuilderList collectorsRun = new CollectorDataBuilderList();

  /**
   * Adds elements to {@link AgentRuntimeData#getCollectorsRun() collectorsRun} list.
   * @param element A collectorsRun element
   * @return {@code this} builder for use in a chained invocation
   * @see AgentRuntimeData#getCollectorsRun()
   */
  public AgentRuntimeData.Builder addCollectorsRun(CollectorData element) {
    collectorsRun.addValue(element);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds a copy of a builder for elements to {@link AgentRuntimeData#getCollectorsRun() collectorsRun} list.
   * The copy is built during {@code build()}
   * @param builder A builder for collectorsRun
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addCollectorsRun(CollectorData.Builder builder) {
    // Stores a copy so later changes to the caller's builder do not reach this list. The copy is
    // built when build() runs.
    collectorsRun.add(new CollectorData.Builder().mergeFrom(builder));
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds elements to {@link AgentRuntimeData#getCollectorsRun() collectorsRun} list.
   * @param elements An array of collectorsRun elements
   * @return {@code this} builder for use in a chained invocation
   * @see AgentRuntimeData#getCollectorsRun()
   */
  public AgentRuntimeData.Builder addCollectorsRun(CollectorData... elements) {
    // Arrays.asList is not an ImmutableList, so the elements are appended one by one and each is
    // checked for null.
    return addAllCollectorsRun(Arrays.asList(elements));
  }

  /**
   * Adds copies of builders for elements to {@link AgentRuntimeData#getCollectorsRun() collectorsRun} list;
   * the copies are built during {@code build()}.
   * @param builders An array of builders for collectorsRun elements
   * @return {@code this} builder for use in a chained invocation
   * @see AgentRuntimeData#getCollectorsRun()
   */
  public AgentRuntimeData.Builder addCollectorsRun(CollectorData.Builder... builders) {
    return addAllBuildersOfCollectorsRun(Arrays.asList(builders));
  }

  /**
   * Adds each element of {@link AgentRuntimeData#getCollectorsRun() collectorsRun} to the elements to a list
   * @param elements A spliterator of collectorsRun elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllCollectorsRun(Spliterator<? extends CollectorData> elements) {
    // Presizes only when the spliterator reports an exact size. The sum is a long because
    // estimateSize() is a long; if it passes Integer.MAX_VALUE the hint is skipped rather than
    // cast to a negative int. For example, an estimate of 2,147,483,647 plus 3 existing entries
    // skips presizing.
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elements.estimateSize() + collectorsRun.size();
      if (newSize <= Integer.MAX_VALUE) collectorsRun.ensureCapacity((int) newSize);
    }
    // Each element goes through the single-value overload, which rejects null.
    elements.forEachRemaining(this::addCollectorsRun);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds a copy of each builder to the {@link AgentRuntimeData#getCollectorsRun() collectorsRun} list;
   * the copies are built during {@code build()}.
   * @param builders A spliterator of builders for collectorsRun elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllBuildersOfCollectorsRun(Spliterator<? extends CollectorData.Builder> builders) {
    if ((builders.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = builders.estimateSize() + collectorsRun.size();
      if (newSize <= Integer.MAX_VALUE) collectorsRun.ensureCapacity((int) newSize);
    }
    // Resolves to the builder overload, so each builder is copied via mergeFrom instead of stored
    // by reference.
    builders.forEachRemaining(this::addCollectorsRun);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds each element of {@link AgentRuntimeData#getCollectorsRun() collectorsRun} to the elements to a list
   * @param elements An iterable of collectorsRun elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("collectorsRun")
  public AgentRuntimeData.Builder addAllCollectorsRun(Iterable<? extends CollectorData> elements) {
    // This is also the Jackson setter for collectorsRun, so deserialization appends to whatever
    // the list already holds.
    collectorsRun.addAllValues(elements);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds a copy of each builder to the {@link AgentRuntimeData#getCollectorsRun() collectorsRun} list;
   * the copies are built during {@code build()}.
   * @param builders An iterable of builders for collectorsRun elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllBuildersOfCollectorsRun(Iterable<? extends CollectorData.Builder> builders) {
    return addAllBuildersOfCollectorsRun(builders.spliterator());
  }

  /**
   * Adds each element of {@link AgentRuntimeData#getCollectorsRun() collectorsRun} to the elements to a list
   * @param elements A stream of collectorsRun elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllCollectorsRun(java.util.stream.BaseStream<? extends CollectorData, ?> elements) {
    return addAllCollectorsRun(elements.spliterator());
  }

  /**
   * Adds a copy of each builder to the {@link AgentRuntimeData#getCollectorsRun() collectorsRun} list;
   * the copies are built during {@code build()}.
   * @param builders A stream of builders for collectorsRun elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllBuildersOfCollectorsRun(java.util.stream.BaseStream<? extends CollectorData.Builder, ?> builders) {
    return addAllBuildersOfCollectorsRun(builders.spliterator());
  }

  /**
   * Clears the list for {@link AgentRuntimeData#getCollectorsRun() collectorsRun} list.
   * @return {@code this} builder for use in a chained invocation
   * @see AgentRuntimeData#getCollectorsRun()
   */
  public AgentRuntimeData.Builder clearCollectorsRun() {
    collectorsRun.clear();
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "collectorsRun" list.
   * @see AgentRuntimeData#getCollectorsRun()
   */
  public AgentRuntimeData.Builder mutateCollectorsRun(Consumer<? super List<CollectorData.Builder>> mutator) {
    // The mutator gets the live backing list. Builders it adds are stored by reference, without
    // the copy that addCollectorsRun makes, and any slot it reads turns from a value into a
    // builder.
    mutator.accept(collectorsRun);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Gets the internal list of builders for {@link AgentRuntimeData#getCollectorsRun() collectorsRun} list elements.
   * @return an unmodifiable view of the builders list
   * @see AgentRuntimeData#getCollectorsRun()
   */
  public List<CollectorData.Builder> getBuildersOfCollectorsRun() {
    // Only the list structure is read-only. get() still converts values to builders, and the
    // builders returned are the live ones, so editing them changes what build() produces.
    return Collections.unmodifiableList(collectorsRun);
  }

  private final CollectorDataBuilderList unsupportedBuildSystems = new CollectorDataBuilderList();

  /**
   * Adds elements to {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} list.
   * @param element A unsupportedBuildSystems element
   * @return {@code this} builder for use in a chained invocation
   * @see AgentRuntimeData#getUnsupportedBuildSystems()
   */
  public AgentRuntimeData.Builder addUnsupportedBuildSystems(CollectorData element) {
    unsupportedBuildSystems.addValue(element);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds a copy of a builder for elements to {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} list.
   * The copy is built during {@code build()}
   * @param builder A builder for unsupportedBuildSystems
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addUnsupportedBuildSystems(CollectorData.Builder builder) {
    unsupportedBuildSystems.add(new CollectorData.Builder().mergeFrom(builder));
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds elements to {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} list.
   * @param elements An array of unsupportedBuildSystems elements
   * @return {@code this} builder for use in a chained invocation
   * @see AgentRuntimeData#getUnsupportedBuildSystems()
   */
  public AgentRuntimeData.Builder addUnsupportedBuildSystems(CollectorData... elements) {
    return addAllUnsupportedBuildSystems(Arrays.asList(elements));
  }

  /**
   * Adds copies of builders for elements to {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} list;
   * the copies are built during {@code build()}.
   * @param builders An array of builders for unsupportedBuildSystems elements
   * @return {@code this} builder for use in a chained invocation
   * @see AgentRuntimeData#getUnsupportedBuildSystems()
   */
  public AgentRuntimeData.Builder addUnsupportedBuildSystems(CollectorData.Builder... builders) {
    return addAllBuildersOfUnsupportedBuildSystems(Arrays.asList(builders));
  }

  /**
   * Adds each element of {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} to the elements to a list
   * @param elements A spliterator of unsupportedBuildSystems elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllUnsupportedBuildSystems(Spliterator<? extends CollectorData> elements) {
    if ((elements.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = elements.estimateSize() + unsupportedBuildSystems.size();
      if (newSize <= Integer.MAX_VALUE) unsupportedBuildSystems.ensureCapacity((int) newSize);
    }
    elements.forEachRemaining(this::addUnsupportedBuildSystems);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds a copy of each builder to the {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} list;
   * the copies are built during {@code build()}.
   * @param builders A spliterator of builders for unsupportedBuildSystems elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllBuildersOfUnsupportedBuildSystems(Spliterator<? extends CollectorData.Builder> builders) {
    if ((builders.characteristics() & Spliterator.SIZED) != 0) {
      long newSize = builders.estimateSize() + unsupportedBuildSystems.size();
      if (newSize <= Integer.MAX_VALUE) unsupportedBuildSystems.ensureCapacity((int) newSize);
    }
    builders.forEachRemaining(this::addUnsupportedBuildSystems);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds each element of {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} to the elements to a list
   * @param elements An iterable of unsupportedBuildSystems elements
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("unsupportedBuildSystems")
  public AgentRuntimeData.Builder addAllUnsupportedBuildSystems(Iterable<? extends CollectorData> elements) {
    // This is also the Jackson setter for unsupportedBuildSystems, so deserialization appends to
    // the existing entries.
    unsupportedBuildSystems.addAllValues(elements);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Adds a copy of each builder to the {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} list;
   * the copies are built during {@code build()}.
   * @param builders An iterable of builders for unsupportedBuildSystems elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllBuildersOfUnsupportedBuildSystems(Iterable<? extends CollectorData.Builder> builders) {
    return addAllBuildersOfUnsupportedBuildSystems(builders.spliterator());
  }

  /**
   * Adds each element of {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} to the elements to a list
   * @param elements A stream of unsupportedBuildSystems elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllUnsupportedBuildSystems(java.util.stream.BaseStream<? extends CollectorData, ?> elements) {
    return addAllUnsupportedBuildSystems(elements.spliterator());
  }

  /**
   * Adds a copy of each builder to the {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} list;
   * the copies are built during {@code build()}.
   * @param builders A stream of builders for unsupportedBuildSystems elements
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder addAllBuildersOfUnsupportedBuildSystems(java.util.stream.BaseStream<? extends CollectorData.Builder, ?> builders) {
    return addAllBuildersOfUnsupportedBuildSystems(builders.spliterator());
  }

  /**
   * Clears the list for {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} list.
   * @return {@code this} builder for use in a chained invocation
   * @see AgentRuntimeData#getUnsupportedBuildSystems()
   */
  public AgentRuntimeData.Builder clearUnsupportedBuildSystems() {
    unsupportedBuildSystems.clear();
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "unsupportedBuildSystems" list.
   * @see AgentRuntimeData#getUnsupportedBuildSystems()
   */
  public AgentRuntimeData.Builder mutateUnsupportedBuildSystems(Consumer<? super List<CollectorData.Builder>> mutator) {
    // The mutator gets the live backing list. Builders it adds are stored by reference, not
    // copied.
    mutator.accept(unsupportedBuildSystems);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Gets the internal list of builders for {@link AgentRuntimeData#getUnsupportedBuildSystems() unsupportedBuildSystems} list elements.
   * @return an unmodifiable view of the builders list
   * @see AgentRuntimeData#getUnsupportedBuildSystems()
   */
  public List<CollectorData.Builder> getBuildersOfUnsupportedBuildSystems() {
    // The builders returned are the live ones, and editing them changes what build() produces.
    return Collections.unmodifiableList(unsupportedBuildSystems);
  }

  private String scanAttributesJSON;

  /**
   * Initializes the value for the {@link AgentRuntimeData#getScanAttributesJSON() scanAttributesJSON} attribute.
   * @param scanAttributesJSON The value for scanAttributesJSON 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("scanAttributesJSON")
  public AgentRuntimeData.Builder setScanAttributesJSON(String scanAttributesJSON) {
    // Null is rejected here. When Jackson passes a JSON null for this property, deserialization
    // fails at this call.
    this.scanAttributesJSON = Objects.requireNonNull(scanAttributesJSON);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "scanAttributesJSON" attribute.
   * @see AgentRuntimeData#getScanAttributesJSON()
   */
  public AgentRuntimeData.Builder mapScanAttributesJSON(UnaryOperator<String> mapper) {
    // The mapper receives the current value, which is whatever a fresh builder holds if it was
    // never set. A null result makes the setter throw.
    return setScanAttributesJSON(mapper.apply(getScanAttributesJSON()));
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#getScanAttributesJSON() scanAttributesJSON} attribute.
   * @return The previous set or default value for scanAttributesJSON
   */
  public String getScanAttributesJSON() { return scanAttributesJSON; }

  private String agentType;

  /**
   * Initializes the value for the {@link AgentRuntimeData#getAgentType() agentType} attribute.
   * @param agentType The value for agentType 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("agentType")
  public AgentRuntimeData.Builder setAgentType(String agentType) {
    this.agentType = Objects.requireNonNull(agentType);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "agentType" attribute.
   * @see AgentRuntimeData#getAgentType()
   */
  public AgentRuntimeData.Builder mapAgentType(UnaryOperator<String> mapper) {
    return setAgentType(mapper.apply(getAgentType()));
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#getAgentType() agentType} attribute.
   * @return The previous set or default value for agentType
   */
  public String getAgentType() { return agentType; }

  private String agentVersion;

  /**
   * Initializes the value for the {@link AgentRuntimeData#getAgentVersion() agentVersion} attribute.
   * @param agentVersion The value for agentVersion 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("agentVersion")
  public AgentRuntimeData.Builder setAgentVersion(String agentVersion) {
    this.agentVersion = Objects.requireNonNull(agentVersion);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "agentVersion" attribute.
   * @see AgentRuntimeData#getAgentVersion()
   */
  public AgentRuntimeData.Builder mapAgentVersion(UnaryOperator<String> mapper) {
    return setAgentVersion(mapper.apply(getAgentVersion()));
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#getAgentVersion() agentVersion} attribute.
   * @return The previous set or default value for agentVersion
   */
  public String getAgentVersion() { return agentVersion; }

  private String OS;

  /**
   * Initializes the value for the {@link AgentRuntimeData#getOS() OS} attribute.
   * @param OS The value for OS 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("OS")
  public AgentRuntimeData.Builder setOS(String OS) {
    this.OS = Objects.requireNonNull(OS);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "OS" attribute.
   * @see AgentRuntimeData#getOS()
   */
  public AgentRuntimeData.Builder mapOS(UnaryOperator<String> mapper) {
    return setOS(mapper.apply(getOS()));
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#getOS() OS} attribute.
   * @return The previous set or default value for OS
   */
  public String getOS() { return OS; }

  private String OSVersion;

  /**
   * Initializes the value for the {@link AgentRuntimeData#getOSVersion() OSVersion} attribute.
   * @param OSVersion The value for OSVersion 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("OSVersion")
  public AgentRuntimeData.Builder setOSVersion(String OSVersion) {
    this.OSVersion = Objects.requireNonNull(OSVersion);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "OSVersion" attribute.
   * @see AgentRuntimeData#getOSVersion()
   */
  public AgentRuntimeData.Builder mapOSVersion(UnaryOperator<String> mapper) {
    return setOSVersion(mapper.apply(getOSVersion()));
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#getOSVersion() OSVersion} attribute.
   * @return The previous set or default value for OSVersion
   */
  public String getOSVersion() { return OSVersion; }

  private String JVMVersion;

  /**
   * Initializes the value for the {@link AgentRuntimeData#getJVMVersion() JVMVersion} attribute.
   * @param JVMVersion The value for JVMVersion 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("JVMVersion")
  public AgentRuntimeData.Builder setJVMVersion(String JVMVersion) {
    this.JVMVersion = Objects.requireNonNull(JVMVersion);
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "JVMVersion" attribute.
   * @see AgentRuntimeData#getJVMVersion()
   */
  public AgentRuntimeData.Builder mapJVMVersion(UnaryOperator<String> mapper) {
    return setJVMVersion(mapper.apply(getJVMVersion()));
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#getJVMVersion() JVMVersion} attribute.
   * @return The previous set or default value for JVMVersion
   */
  public String getJVMVersion() { return JVMVersion; }

  private boolean quickScan;

  /**
   * Initializes the value for the {@link AgentRuntimeData#isQuickScan() quickScan} attribute.
   * @param quickScan The value for quickScan 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("quickScan")
  public AgentRuntimeData.Builder setQuickScan(boolean quickScan) {
    this.quickScan = quickScan;
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "quickScan" attribute.
   * @see AgentRuntimeData#isQuickScan()
   */
  public AgentRuntimeData.Builder mapQuickScan(UnaryOperator<Boolean> mapper) {
    // The mapper works on a boxed value. Returning null fails when it is unboxed for the setter.
    return setQuickScan(mapper.apply(isQuickScan()));
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#isQuickScan() quickScan} attribute.
   * @return The previous set or default value for quickScan
   */
  public boolean isQuickScan() { return quickScan; }

  private boolean recursiveScan;

  /**
   * Initializes the value for the {@link AgentRuntimeData#isRecursiveScan() recursiveScan} attribute.
   * @param recursiveScan The value for recursiveScan 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("recursiveScan")
  public AgentRuntimeData.Builder setRecursiveScan(boolean recursiveScan) {
    this.recursiveScan = recursiveScan;
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "recursiveScan" attribute.
   * @see AgentRuntimeData#isRecursiveScan()
   */
  public AgentRuntimeData.Builder mapRecursiveScan(UnaryOperator<Boolean> mapper) {
    return setRecursiveScan(mapper.apply(isRecursiveScan()));
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#isRecursiveScan() recursiveScan} attribute.
   * @return The previous set or default value for recursiveScan
   */
  public boolean isRecursiveScan() { return recursiveScan; }

  /**
   * Null means unset. The map method leaves it untouched while it is null.
   */
  private @Nullable Long scanTime = null;

  /**
   * Initializes the value for the {@link AgentRuntimeData#getScanTime() scanTime} attribute.
   * @param scanTime The value for scanTime (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("scanTime")
  public AgentRuntimeData.Builder setScanTime(@Nullable Long scanTime) {
    this.scanTime = scanTime;
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "scanTime" attribute; does nothing while it is {@code null}.
   * @see AgentRuntimeData#getScanTime()
   */
  public AgentRuntimeData.Builder mapScanTime(UnaryOperator<Long> mapper) {
    // Checked first so that a null mapper fails even while scanTime is null and the mapper would
    // not run. A non-null value mapped to null clears the attribute.
    Objects.requireNonNull(mapper);
    Long value = getScanTime();
    return value != null ? setScanTime(mapper.apply(value)) : (AgentRuntimeData.Builder) this;
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#getScanTime() scanTime} attribute.
   * @return The previous set or default value for scanTime (can be {@code null})
   */
  public @Nullable Long getScanTime() { return scanTime; }

  private @Nullable String scanErrorMessage = null;

  /**
   * Initializes the value for the {@link AgentRuntimeData#getScanErrorMessage() scanErrorMessage} attribute.
   * @param scanErrorMessage The value for scanErrorMessage (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("scanErrorMessage")
  public AgentRuntimeData.Builder setScanErrorMessage(@Nullable String scanErrorMessage) {
    this.scanErrorMessage = scanErrorMessage;
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Apply a mutation function to the "scanErrorMessage" attribute; does nothing while it is {@code null}.
   * @see AgentRuntimeData#getScanErrorMessage()
   */
  public AgentRuntimeData.Builder mapScanErrorMessage(UnaryOperator<String> mapper) {
    // Checked first so that a null mapper fails even while the attribute is null. A mapper result
    // of null clears the attribute.
    Objects.requireNonNull(mapper);
    String value = getScanErrorMessage();
    return value != null ? setScanErrorMessage(mapper.apply(value)) : (AgentRuntimeData.Builder) this;
  }

  /**
   * Retrieves the value for {@link AgentRuntimeData#getScanErrorMessage() scanErrorMessage} attribute.
   * @return The previous set or default value for scanErrorMessage (can be {@code null})
   */
  public @Nullable String getScanErrorMessage() { return scanErrorMessage; }

  /**
   * Clears the previous state for this builder and returns it back to defaults.
   * @return {@code this} builder for use in a chained invocation
   */
  public AgentRuntimeData.Builder clear() {
    // Resets from a fresh Builder rather than to fixed values, so any defaults set by its
    // constructor apply again.
    clearCollectorsRun();
    clearUnsupportedBuildSystems();
    AgentRuntimeData_Builder defaultInstance = new AgentRuntimeData.Builder();
    scanAttributesJSON = defaultInstance.scanAttributesJSON;
    agentType = defaultInstance.agentType;
    agentVersion = defaultInstance.agentVersion;
    OS = defaultInstance.OS;
    OSVersion = defaultInstance.OSVersion;
    JVMVersion = defaultInstance.JVMVersion;
    quickScan = defaultInstance.quickScan;
    recursiveScan = defaultInstance.recursiveScan;
    scanTime = defaultInstance.scanTime;
    scanErrorMessage = defaultInstance.scanErrorMessage;
    return (AgentRuntimeData.Builder) this;
  }

  /**
   * Builds a new {@link AgentRuntimeData}.
   * @return An immutable instance of AgentRuntimeData
   */
  public AgentRuntimeData build() {
    // Each call makes a new immutable instance. Later changes to this builder do not alter
    // instances already built.
    return new Value(this);
  }

  /**
   * Builds an instance ignoring any missing attributes and ignoring any other preconditions.
   * 
   * This is to be used in test or debugging scenarios only.
   * @return An instance of AgentRuntimeData filled with provided attribute values
   */
  @VisibleForTesting
  public AgentRuntimeData buildPartial() {
    // Partial holds the same fields, but its element builders are finished with buildPartial().
    return new Partial(this);
  }

  private static final class Partial extends Rebuildable {
    private final ImmutableList<CollectorData> collectorsRun;
    private final ImmutableList<CollectorData> unsupportedBuildSystems;
    private final String scanAttributesJSON;
    private final String agentType;
    private final String agentVersion;
    private final String OS;
    private final String OSVersion;
    private final String JVMVersion;
    private final boolean quickScan;
    private final boolean recursiveScan;
    private final @Nullable Long scanTime;
    private final @Nullable String scanErrorMessage;

    /**
     * Same as Value's constructor, except element builders use buildPartial().
     */
    Partial(AgentRuntimeData_Builder builder) {
      this.collectorsRun = builder.collectorsRun.buildPartial();
      this.unsupportedBuildSystems = builder.unsupportedBuildSystems.buildPartial();
      this.scanAttributesJSON = builder.scanAttributesJSON;
      this.agentType = builder.agentType;
      this.agentVersion = builder.agentVersion;
      this.OS = builder.OS;
      this.OSVersion = builder.OSVersion;
      this.JVMVersion = builder.JVMVersion;
      this.quickScan = builder.quickScan;
      this.recursiveScan = builder.recursiveScan;
      this.scanTime = builder.scanTime;
      this.scanErrorMessage = builder.scanErrorMessage;
    }

    /**
    * @return The value of the {@code collectorsRun} attribute
    */
    @JsonProperty("collectorsRun")
    @Override
    public List<CollectorData> getCollectorsRun() {
      return collectorsRun;
    }

    /**
    * @return The value of the {@code unsupportedBuildSystems} attribute
    */
    @JsonProperty("unsupportedBuildSystems")
    @Override
    public List<CollectorData> getUnsupportedBuildSystems() {
      return unsupportedBuildSystems;
    }

    /**
    * @return The value of the {@code scanAttributesJSON} attribute
    */
    @JsonProperty("scanAttributesJSON")
    @Override
    public String getScanAttributesJSON() {
      return scanAttributesJSON;
    }

    /**
    * @return The value of the {@code agentType} attribute
    */
    @JsonProperty("agentType")
    @Override
    public String getAgentType() {
      return agentType;
    }

    /**
    * @return The value of the {@code agentVersion} attribute
    */
    @JsonProperty("agentVersion")
    @Override
    public String getAgentVersion() {
      return agentVersion;
    }

    /**
    * @return The value of the {@code OS} attribute
    */
    @JsonProperty("OS")
    @Override
    public String getOS() {
      return OS;
    }

    /**
    * @return The value of the {@code OSVersion} attribute
    */
    @JsonProperty("OSVersion")
    @Override
    public String getOSVersion() {
      return OSVersion;
    }

    /**
    * @return The value of the {@code JVMVersion} attribute
    */
    @JsonProperty("JVMVersion")
    @Override
    public String getJVMVersion() {
      return JVMVersion;
    }

    /**
    * @return The value of the {@code quickScan} attribute
    */
    @JsonProperty("quickScan")
    @Override
    public boolean isQuickScan() {
      return quickScan;
    }

    /**
    * @return The value of the {@code recursiveScan} attribute
    */
    @JsonProperty("recursiveScan")
    @Override
    public boolean isRecursiveScan() {
      return recursiveScan;
    }

    /**
    * @return The value of the {@code scanTime} attribute
    */
    @JsonProperty("scanTime")
    @Override
    public @Nullable Long getScanTime() {
      return scanTime;
    }

    /**
    * @return The value of the {@code scanErrorMessage} attribute
    */
    @JsonProperty("scanErrorMessage")
    @Override
    public @Nullable String getScanErrorMessage() {
      return scanErrorMessage;
    }

    /**
     * Makes build() on a builder taken from a partial instance return another partial instance, so
     * rebuilding it never goes through the full build().
     */
    private static class PartialBuilder extends Builder {
      @Override
      public AgentRuntimeData build() {
        return buildPartial();
      }
    }

    /**
    * Creates a builder based on the attribute values of this instance.
    * @return a builder initialized with this instance's state
    */
    @Override
    public Builder toBuilder() {
      // Uses PartialBuilder so the copy stays partial when it is rebuilt.
      AgentRuntimeData_Builder builder = new PartialBuilder();
      builder.addAllCollectorsRun(collectorsRun);
      builder.addAllUnsupportedBuildSystems(unsupportedBuildSystems);
      builder.scanAttributesJSON = scanAttributesJSON;
      builder.agentType = agentType;
      builder.agentVersion = agentVersion;
      builder.OS = OS;
      builder.OSVersion = OSVersion;
      builder.JVMVersion = JVMVersion;
      builder.quickScan = quickScan;
      builder.recursiveScan = recursiveScan;
      builder.scanTime = scanTime;
      builder.scanErrorMessage = scanErrorMessage;
      return (Builder) builder;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
      // Only another Partial can be equal, so a partial instance never equals a complete Value
      // with the same fields.
      if (!(obj instanceof Partial)) return false;
      Partial other = (Partial) obj;
      return Objects.equals(collectorsRun, other.collectorsRun)
          && Objects.equals(unsupportedBuildSystems, other.unsupportedBuildSystems)
          && Objects.equals(scanAttributesJSON, other.scanAttributesJSON)
          && Objects.equals(agentType, other.agentType)
          && Objects.equals(agentVersion, other.agentVersion)
          && Objects.equals(OS, other.OS)
          && Objects.equals(OSVersion, other.OSVersion)
          && Objects.equals(JVMVersion, other.JVMVersion)
          && quickScan == other.quickScan
          && recursiveScan == other.recursiveScan
          && Objects.equals(scanTime, other.scanTime)
          && Objects.equals(scanErrorMessage, other.scanErrorMessage);
    }

    @Override
    public int hashCode() {
      return Objects.hash(
          collectorsRun,
          unsupportedBuildSystems,
          scanAttributesJSON,
          agentType,
          agentVersion,
          OS,
          OSVersion,
          JVMVersion,
          quickScan,
          recursiveScan,
          scanTime,
          scanErrorMessage);
    }

    @Override
    public String toString() {
      // The prefix marks the text as coming from a partial instance.
      StringBuilder result = new StringBuilder("partial AgentRuntimeData")
          .append("{")
          .append("collectorsRun=").append(collectorsRun)
          .append(", unsupportedBuildSystems=").append(unsupportedBuildSystems)
          .append(", scanAttributesJSON=").append(scanAttributesJSON)
          .append(", agentType=").append(agentType)
          .append(", agentVersion=").append(agentVersion)
          .append(", OS=").append(OS)
          .append(", OSVersion=").append(OSVersion)
          .append(", JVMVersion=").append(JVMVersion)
          .append(", quickScan=").append(quickScan)
          .append(", recursiveScan=").append(recursiveScan);
      if (scanTime != null) {
        result.append(", scanTime=").append(scanTime);
      }
      if (scanErrorMessage != null) {
        result.append(", scanErrorMessage=").append(scanErrorMessage);
      }
      return result.append("}").toString();
    }
  }

  /**
   * Backing list for a repeated attribute. It stores a mix of built CollectorData values and
   * CollectorData.Builder entries, but presents every slot as a builder. It starts as the shared
   * empty ImmutableList and switches to a private ArrayList on the first write, so a list adopted
   * from a built value is never changed in place.
   */
  private class CollectorDataBuilderList extends AbstractList<CollectorData.Builder> implements RandomAccess {
    /**
     * Raw type because an entry is either a CollectorData or a CollectorData.Builder. While this
     * is an ImmutableList it holds only built values, because it is either the initial empty list
     * or a list adopted whole by addAllValues.
     */
    private List elements = ImmutableList.of();

    @Override
    public int size() {
      return elements.size();
    }

    /**
     * Reading a slot that still holds a value replaces it with a builder copy and stores that
     * builder back. The same index then keeps returning the same builder, and edits made through
     * it reach build(). A plain read can therefore copy an adopted immutable list into an
     * ArrayList.
     */
    @Override
    public CollectorData.Builder get(int index) {
      Object element = elements.get(index);
      if (element instanceof CollectorData) {
        // An ImmutableList rejects set, so it is copied before the slot is replaced.
        if (elements instanceof ImmutableList) {
          elements = new ArrayList(elements);
        }
        element = new CollectorData.Builder().mergeFrom((CollectorData) element);
        elements.set(index, element);
      }
      return (CollectorData.Builder) element;
    }

    @Override
    public CollectorData.Builder set(int index, CollectorData.Builder element) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      Object oldElement = elements.set(index, element);
      // A replaced value comes back as a new builder copy, and editing it changes nothing in this
      // list.
      if (oldElement instanceof CollectorData) {
        oldElement = new CollectorData.Builder().mergeFrom((CollectorData) oldElement);
      }
      return (CollectorData.Builder) oldElement;
    }

    @Override
    public void add(int index, CollectorData.Builder element) {
      // The builder is stored by reference, with no copy and no null check.
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      elements.add(index, element);
    }

    @Override
    public CollectorData.Builder remove(int index) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      Object oldElement = elements.remove(index);
      // A removed value likewise comes back as a detached builder copy.
      if (oldElement instanceof CollectorData) {
        oldElement = new CollectorData.Builder().mergeFrom((CollectorData) oldElement);
      }
      return (CollectorData.Builder) oldElement;
    }

    /**
     * Always ends with an ArrayList so the cast below holds. Even a capacity hint copies an
     * adopted immutable list.
     */
    void ensureCapacity(int minCapacity) {
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      ((ArrayList) elements).ensureCapacity(minCapacity);
    }

    /**
     * Values are checked for null here. Builders passed to add(int, ...) or set are stored by
     * reference without that check.
     */
    void addValue(CollectorData element) {
      Objects.requireNonNull(element);
      if (elements instanceof ImmutableList) {
        elements = new ArrayList(elements);
      }
      elements.add(element);
    }

    /**
     * When this list is empty and the input is an ImmutableList, the input is kept as is, with no
     * copy and no per-element check; Guava's ImmutableList cannot hold null. Any other input is
     * appended one by one through addValue. A null element then throws NullPointerException after
     * the earlier elements have already been added.
     */
    void addAllValues(Iterable<? extends CollectorData> values) {
      if (elements.isEmpty() && values instanceof ImmutableList) {
        elements = (ImmutableList) values;
      } else {
        if (elements instanceof ImmutableList) {
          elements = new ArrayList(elements);
        }
        // Presizing applies only to a Collection, whose size is known; a plain Iterable is
        // appended without it. The cast holds because the lines above always leave an ArrayList.
        if (values instanceof Collection) {
          int newSize = elements.size() + ((Collection) values).size();
          ((ArrayList) elements).ensureCapacity(newSize);
        }
        values.forEach(this::addValue);
      }
    }

    /**
     * Each builder entry is built at this point, so an exception from an element's build() comes
     * out of this builder's build().
     */
    ImmutableList<CollectorData> build() {
      if (elements instanceof ImmutableList) {
        // An immutable list holds only built values, so it can be returned as is
        return (ImmutableList<CollectorData>) elements;
      }
      ImmutableList.Builder<CollectorData> values = ImmutableList.builder();
      for (Object element : elements) {
        values.add(build(element));
      }
      return values.build();
    }

    /**
     * Stored values pass through unchanged; only builder entries are built.
     */
    private CollectorData build(Object element) {
      if (element instanceof CollectorData) {
        return (CollectorData) element;
      }
      return ((CollectorData.Builder) element).build();
    }

    /**
     * Same as build(), except builder entries are finished with buildPartial().
     */
    ImmutableList<CollectorData> buildPartial() {
      if (elements instanceof ImmutableList) {
        // An immutable list holds only built values, so it can be returned as is
        return (ImmutableList<CollectorData>) elements;
      }
      ImmutableList.Builder<CollectorData> values = ImmutableList.builder();
      for (Object element : elements) {
        values.add(buildPartial(element));
      }
      return values.build();
    }

    private CollectorData buildPartial(Object element) {
      if (element instanceof CollectorData) {
        return (CollectorData) element;
      }
      return ((CollectorData.Builder) element).buildPartial();
    }
  }
}
