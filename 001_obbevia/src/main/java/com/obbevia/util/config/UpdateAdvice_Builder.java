/*
 * Builds UpdateAdvice values. Each of the five properties has a setter, a map method and a getter.
 * The setter rejects null and marks the property as set, the map method transforms the current
 * value, and the getter fails while the property is unset. The set of unset properties is the
 * shared state: build() requires it to be empty and snapshots the fields into an immutable Value,
 * while buildPartial() keeps a copy of it in a Partial, whose getters throw for missing fields.
 * from() and toBuilder() turn built values back into builders, and the two mergeFrom overloads
 * copy from a finished value or from only the set fields of another builder.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.evidence.Evidence;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

abstract class UpdateAdvice_Builder {
  /**
   * The names equal the JSON property names, and toString returns them, so the failure message
   * from build() lists JSON names such as "[libraryName, evidence]".
   */
  private static enum Property {
    LIBRARY_NAME("libraryName"),
    LANGUAGE_TYPE("languageType"),
    EVIDENCE("evidence"),
    UPDATE_TO_VERSION("updateToVersion"),
    BUILD_BREAKING_STATE("buildBreakingState");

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
   * Creates a builder for {@link UpdateAdvice UpdateAdvice} initialized with the given instance.
   */
  public static UpdateAdvice.Builder from(UpdateAdvice value) {
    // Value and Partial copy their fields straight into a builder, so a Partial keeps its unset
    // properties. Any other implementation goes through mergeFrom, which reads all five getters.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    }
    return new UpdateAdvice.Builder().mergeFrom(value);
  }

  /**
   * Starts with all five properties. Each setter removes one, and clear() restores the full set.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);
  private String libraryName;
  private String languageType;
  private Evidence evidence;
  private String updateToVersion;
  private UpdateAdvice.BuildBreakingState buildBreakingState;

  @JsonProperty("libraryName")
  public UpdateAdvice.Builder setLibraryName(String libraryName) {
    // requireNonNull throws before the property is marked as set, so a rejected null leaves the
    // builder unchanged.
    this.libraryName = Objects.requireNonNull(libraryName);
    _unsetProperties.remove(Property.LIBRARY_NAME);
    return (UpdateAdvice.Builder) this;
  }

  public UpdateAdvice.Builder mapLibraryName(UnaryOperator<String> mapper) {
    // Checking the mapper first means a null mapper fails before anything is read. The getter then
    // throws IllegalStateException if the property is unset, and a null result from the mapper is
    // rejected by the setter.
    Objects.requireNonNull(mapper);
    return setLibraryName(mapper.apply(getLibraryName()));
  }

  public String getLibraryName() {
    // Fails with IllegalStateException and the message "libraryName not set" until a setter or a
    // merge has supplied the value.
    Preconditions.checkState(!_unsetProperties.contains(Property.LIBRARY_NAME), "libraryName not set");
    return libraryName;
  }

  @JsonProperty("languageType")
  public UpdateAdvice.Builder setLanguageType(String languageType) {
    this.languageType = Objects.requireNonNull(languageType);
    _unsetProperties.remove(Property.LANGUAGE_TYPE);
    return (UpdateAdvice.Builder) this;
  }

  public UpdateAdvice.Builder mapLanguageType(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    return setLanguageType(mapper.apply(getLanguageType()));
  }

  public String getLanguageType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.LANGUAGE_TYPE), "languageType not set");
    return languageType;
  }

  @JsonProperty("evidence")
  public UpdateAdvice.Builder setEvidence(Evidence evidence) {
    this.evidence = Objects.requireNonNull(evidence);
    _unsetProperties.remove(Property.EVIDENCE);
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Works like the other map methods: the property must already be set, and the mapped value must
   * not be null.
   */
  public UpdateAdvice.Builder mapEvidence(UnaryOperator<Evidence> mapper) {
    Objects.requireNonNull(mapper);
    return setEvidence(mapper.apply(getEvidence()));
  }

  public Evidence getEvidence() {
    Preconditions.checkState(!_unsetProperties.contains(Property.EVIDENCE), "evidence not set");
    return evidence;
  }

  @JsonProperty("updateToVersion")
  public UpdateAdvice.Builder setUpdateToVersion(String updateToVersion) {
    this.updateToVersion = Objects.requireNonNull(updateToVersion);
    _unsetProperties.remove(Property.UPDATE_TO_VERSION);
    return (UpdateAdvice.Builder) this;
  }

  public UpdateAdvice.Builder mapUpdateToVersion(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    return setUpdateToVersion(mapper.apply(getUpdateToVersion()));
  }

  public String getUpdateToVersion() {
    Preconditions.checkState(!_unsetProperties.contains(Property.UPDATE_TO_VERSION), "updateToVersion not set");
    return updateToVersion;
  }

  @JsonProperty("buildBreakingState")
  public UpdateAdvice.Builder setBuildBreakingState(UpdateAdvice.BuildBreakingState buildBreakingState) {
    this.buildBreakingState = Objects.requireNonNull(buildBreakingState);
    _unsetProperties.remove(Property.BUILD_BREAKING_STATE);
    return (UpdateAdvice.Builder) this;
  }

  public UpdateAdvice.Builder mapBuildBreakingState(UnaryOperator<UpdateAdvice.BuildBreakingState> mapper) {
    Objects.requireNonNull(mapper);
    return setBuildBreakingState(mapper.apply(getBuildBreakingState()));
  }

  public UpdateAdvice.BuildBreakingState getBuildBreakingState() {
    Preconditions.checkState(!_unsetProperties.contains(Property.BUILD_BREAKING_STATE), "buildBreakingState not set");
    return buildBreakingState;
  }

  /**
   * Fill a builder with attribute values from the provided {@code UpdateAdvice} instance.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public UpdateAdvice.Builder mergeFrom(UpdateAdvice instance) {
    // A fresh builder has every property unset, so each first condition is true and
    // short-circuits. That skips the default's getters, which would throw, and copies all five
    // values. Every getter of instance is therefore called, so a Partial with a missing field
    // throws UnsupportedOperationException here.
    UpdateAdvice_Builder defaultInstance = new UpdateAdvice.Builder();
    if (defaultInstance._unsetProperties.contains(Property.LIBRARY_NAME)
        || !Objects.equals(instance.getLibraryName(), defaultInstance.getLibraryName())) {
      setLibraryName(instance.getLibraryName());
    }
    if (defaultInstance._unsetProperties.contains(Property.LANGUAGE_TYPE)
        || !Objects.equals(instance.getLanguageType(), defaultInstance.getLanguageType())) {
      setLanguageType(instance.getLanguageType());
    }
    if (defaultInstance._unsetProperties.contains(Property.EVIDENCE)
        || !Objects.equals(instance.getEvidence(), defaultInstance.getEvidence())) {
      setEvidence(instance.getEvidence());
    }
    if (defaultInstance._unsetProperties.contains(Property.UPDATE_TO_VERSION)
        || !Objects.equals(instance.getUpdateToVersion(), defaultInstance.getUpdateToVersion())) {
      setUpdateToVersion(instance.getUpdateToVersion());
    }
    if (defaultInstance._unsetProperties.contains(Property.BUILD_BREAKING_STATE)
        || !Objects.equals(instance.getBuildBreakingState(), defaultInstance.getBuildBreakingState())) {
      setBuildBreakingState(instance.getBuildBreakingState());
    }
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Fill a builder with the attribute values that are set on the provided builder.
   * @param partial The builder from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public UpdateAdvice.Builder mergeFrom(UpdateAdvice.Builder partial) {
    // The upcast is needed because private members are not inherited, so _unsetProperties cannot
    // be read through an UpdateAdvice.Builder reference.
    UpdateAdvice_Builder base = partial;
    UpdateAdvice_Builder defaultInstance = new UpdateAdvice.Builder();
    // Only properties set on partial are copied, and the others keep this builder's current
    // values. For example, if partial has only updateToVersion set, only that field changes.
    if (!base._unsetProperties.contains(Property.LIBRARY_NAME)
        && (defaultInstance._unsetProperties.contains(Property.LIBRARY_NAME)
        || !Objects.equals(partial.getLibraryName(), defaultInstance.getLibraryName()))) {
      setLibraryName(partial.getLibraryName());
    }
    if (!base._unsetProperties.contains(Property.LANGUAGE_TYPE)
        && (defaultInstance._unsetProperties.contains(Property.LANGUAGE_TYPE)
        || !Objects.equals(partial.getLanguageType(), defaultInstance.getLanguageType()))) {
      setLanguageType(partial.getLanguageType());
    }
    if (!base._unsetProperties.contains(Property.EVIDENCE)
        && (defaultInstance._unsetProperties.contains(Property.EVIDENCE)
        || !Objects.equals(partial.getEvidence(), defaultInstance.getEvidence()))) {
      setEvidence(partial.getEvidence());
    }
    if (!base._unsetProperties.contains(Property.UPDATE_TO_VERSION)
        && (defaultInstance._unsetProperties.contains(Property.UPDATE_TO_VERSION)
        || !Objects.equals(partial.getUpdateToVersion(), defaultInstance.getUpdateToVersion()))) {
      setUpdateToVersion(partial.getUpdateToVersion());
    }
    if (!base._unsetProperties.contains(Property.BUILD_BREAKING_STATE)
        && (defaultInstance._unsetProperties.contains(Property.BUILD_BREAKING_STATE)
        || !Objects.equals(partial.getBuildBreakingState(), defaultInstance.getBuildBreakingState()))) {
      setBuildBreakingState(partial.getBuildBreakingState());
    }
    return (UpdateAdvice.Builder) this;
  }

  /**
   * Resets the state of this builder.
   * @return {@code this} builder for use in a chained invocation
   */
  public UpdateAdvice.Builder clear() {
    // Resets every field to the value held by a fresh builder, which is null for all five, rather
    // than using literals.
    UpdateAdvice_Builder defaultInstance = new UpdateAdvice.Builder();
    libraryName = defaultInstance.libraryName;
    languageType = defaultInstance.languageType;
    evidence = defaultInstance.evidence;
    updateToVersion = defaultInstance.updateToVersion;
    buildBreakingState = defaultInstance.buildBreakingState;
    // The set is emptied and refilled in place because the field is final.
    _unsetProperties.clear();
    _unsetProperties.addAll(defaultInstance._unsetProperties);
    return (UpdateAdvice.Builder) this;
  }

  public UpdateAdvice build() {
    // Lists the missing properties by name, for example "Not set: [evidence]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    // Value copies the field references, so later setter calls on this builder do not change it,
    // while the Evidence object itself is shared.
    return new Value(this);
  }

  @VisibleForTesting
  public UpdateAdvice buildPartial() {
    return new Partial(this);
  }

  /**
   * Lets from() recognise the two built types and rebuild them without going through getters.
   */
  private abstract static class Rebuildable implements UpdateAdvice {
    public abstract UpdateAdvice.Builder toBuilder();
  }

  private static final class Value
      extends Rebuildable {
    private final String libraryName;
    private final String languageType;
    private final Evidence evidence;
    private final String updateToVersion;
    private final UpdateAdvice.BuildBreakingState buildBreakingState;

    private Value(UpdateAdvice_Builder builder) {
      this.libraryName = builder.libraryName;
      this.languageType = builder.languageType;
      this.evidence = builder.evidence;
      this.updateToVersion = builder.updateToVersion;
      this.buildBreakingState = builder.buildBreakingState;
    }

    @JsonProperty("libraryName")
    @Override
    public String getLibraryName() {
      return libraryName;
    }

    @JsonProperty("languageType")
    @Override
    public String getLanguageType() {
      return languageType;
    }

    @JsonProperty("evidence")
    @Override
    public Evidence getEvidence() {
      return evidence;
    }

    @JsonProperty("updateToVersion")
    @Override
    public String getUpdateToVersion() {
      return updateToVersion;
    }

    @JsonProperty("buildBreakingState")
    @Override
    public UpdateAdvice.BuildBreakingState getBuildBreakingState() {
      return buildBreakingState;
    }

    @Override
    public UpdateAdvice.Builder toBuilder() {
      // The copied builder has an empty unset set, so build() succeeds on it immediately.
      UpdateAdvice_Builder builder = new UpdateAdvice.Builder();
      builder.libraryName = libraryName;
      builder.languageType = languageType;
      builder.evidence = this.evidence;
      builder.updateToVersion = updateToVersion;
      builder.buildBreakingState = buildBreakingState;
      builder._unsetProperties.clear();
      return (UpdateAdvice.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Only another Value can be equal, so a Partial or another implementation with the same
      // field values compares unequal.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(libraryName, other.libraryName)
          && Objects.equals(languageType, other.languageType)
          && Objects.equals(evidence, other.evidence)
          && Objects.equals(updateToVersion, other.updateToVersion)
          && Objects.equals(buildBreakingState, other.buildBreakingState);
    }

    @Override
    public int hashCode() {
      // Hashes the same five fields that equals compares, which keeps the two consistent.
      return Objects.hash(libraryName, languageType, evidence, updateToVersion, buildBreakingState);
    }

    @Override
    public String toString() {
      return "UpdateAdvice{libraryName=" + libraryName
          + ", languageType=" + languageType
          + ", evidence=" + evidence
          + ", updateToVersion=" + updateToVersion
          + ", buildBreakingState=" + buildBreakingState
          + "}";
    }
  }

  /**
   * Unlike the builder, whose getters throw IllegalStateException, these getters throw
   * UnsupportedOperationException for properties that were never set.
   */
  private static final class Partial
      extends Rebuildable {
    private final String libraryName;
    private final String languageType;
    private final Evidence evidence;
    private final String updateToVersion;
    private final UpdateAdvice.BuildBreakingState buildBreakingState;
    private final EnumSet<Property> _unsetProperties;

    Partial(UpdateAdvice_Builder builder) {
      this.libraryName = builder.libraryName;
      this.languageType = builder.languageType;
      this.evidence = builder.evidence;
      this.updateToVersion = builder.updateToVersion;
      this.buildBreakingState = builder.buildBreakingState;
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @JsonProperty("libraryName")
    @Override
    public String getLibraryName() {
      if (_unsetProperties.contains(Property.LIBRARY_NAME)) throw new UnsupportedOperationException("libraryName not set");
      return libraryName;
    }

    @JsonProperty("languageType")
    @Override
    public String getLanguageType() {
      if (_unsetProperties.contains(Property.LANGUAGE_TYPE)) throw new UnsupportedOperationException("languageType not set");
      return languageType;
    }

    @JsonProperty("evidence")
    @Override
    public Evidence getEvidence() {
      if (_unsetProperties.contains(Property.EVIDENCE)) throw new UnsupportedOperationException("evidence not set");
      return evidence;
    }

    @JsonProperty("updateToVersion")
    @Override
    public String getUpdateToVersion() {
      if (_unsetProperties.contains(Property.UPDATE_TO_VERSION)) throw new UnsupportedOperationException("updateToVersion not set");
      return updateToVersion;
    }

    @JsonProperty("buildBreakingState")
    @Override
    public UpdateAdvice.BuildBreakingState getBuildBreakingState() {
      if (_unsetProperties.contains(Property.BUILD_BREAKING_STATE)) throw new UnsupportedOperationException("buildBreakingState not set");
      return buildBreakingState;
    }

    /**
     * Overrides build() to return a Partial, so rebuilding from a partial value does not require
     * the missing fields.
     */
    private static class PartialBuilder extends UpdateAdvice.Builder {
      @Override
      public UpdateAdvice build() {
        return buildPartial();
      }
    }

    @Override
    public UpdateAdvice.Builder toBuilder() {
      UpdateAdvice_Builder builder = new PartialBuilder();
      builder.libraryName = libraryName;
      builder.languageType = languageType;
      builder.evidence = this.evidence;
      builder.updateToVersion = updateToVersion;
      builder.buildBreakingState = buildBreakingState;
      builder._unsetProperties.clear();
      // Restores the partial's unset properties, so its getters still fail for fields it never
      // had.
      builder._unsetProperties.addAll(_unsetProperties);
      return (UpdateAdvice.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // The unset set is compared too, which distinguishes a property that is unset from one whose
      // value happens to be equal.
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(libraryName, other.libraryName)
          && Objects.equals(languageType, other.languageType)
          && Objects.equals(evidence, other.evidence)
          && Objects.equals(updateToVersion, other.updateToVersion)
          && Objects.equals(buildBreakingState, other.buildBreakingState)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(libraryName, languageType, evidence, updateToVersion, buildBreakingState, _unsetProperties);
    }

    @Override
    public String toString() {
      // Lists only the set properties. For example, with only updateToVersion set to 2.0 it gives
      // "partial UpdateAdvice{updateToVersion=2.0}".
      StringBuilder result = new StringBuilder("partial UpdateAdvice{");
      String separator = "";
      // The separator stays empty until the first property is appended, so no leading comma
      // appears.
      if (!_unsetProperties.contains(Property.LIBRARY_NAME)) {
        result.append("libraryName=").append(libraryName);
        separator = ", ";
      }
      if (!_unsetProperties.contains(Property.LANGUAGE_TYPE)) {
        result.append(separator).append("languageType=").append(languageType);
        separator = ", ";
      }
      if (!_unsetProperties.contains(Property.EVIDENCE)) {
        result.append(separator).append("evidence=").append(evidence);
        separator = ", ";
      }
      if (!_unsetProperties.contains(Property.UPDATE_TO_VERSION)) {
        result.append(separator).append("updateToVersion=").append(updateToVersion);
        separator = ", ";
      }
      if (!_unsetProperties.contains(Property.BUILD_BREAKING_STATE)) {
        result.append(separator).append("buildBreakingState=").append(buildBreakingState);
      }
      return result.append("}").toString();
    }
  }
}
