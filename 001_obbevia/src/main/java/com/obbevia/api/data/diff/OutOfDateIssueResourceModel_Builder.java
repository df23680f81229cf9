package com.obbevia.api.data.diff;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.diff.OutOfDateIssueResourceModel.Builder;
import com.obbevia.api.data.evidence.CoordinateType;

import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Builder extends this class, so every fluent method casts this to Builder. Four properties are
 * required (status, type, dependencyMode, updatedVersion) and tracked in _unsetProperties; the
 * rest may be null. build() yields a Value and fails while any required property is unset.
 * buildPartial() yields a Partial with no such check.
 */
abstract class OutOfDateIssueResourceModel_Builder {

  /**
   * Creates a builder initialized to match the values of {@code value}.
   */
  public static Builder from(OutOfDateIssueResourceModel value) {
    // The target is itself a fresh Builder, so skipping fields that equal a fresh builder's values
    // still leaves it matching value field for field.
    return new Builder().mergeFrom(value);
  }

  /**
   * skipNulls lets toString pass null for an absent optional field, which is then left out with no
   * empty entry or doubled ", ".
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();
  /**
   * A required field means nothing while its Property is still in _unsetProperties, so read it
   * through its getter, which checks that set.
   */
  private IssueStatus status;
  private IssueType type;
  private IssueLibraryDependencyMode dependencyMode;
  @Nullable private Float issueSeverity = null;
  @Nullable private String libraryName = null;
  @Nullable private String libraryVersion = null;
  @Nullable private Date libraryReleaseDate = null;
  @Nullable private CoordinateType coordinateType = null;
  @Nullable private String coord1 = null;
  @Nullable private String coord2 = null;
  @Nullable private String latestVersion = null;
  @Nullable private Date latestReleaseDate = null;
  @Nullable private String commitHash = null;
  private String updatedVersion;
  @Nullable private Date updatedReleaseDate = null;
  @Nullable private Float deltaScore = null;
  @Nullable private String deltaSeverity = null;

  /**
   * One constant per required property; optional properties need no tracking. toString gives the
   * camelCase name, so build() reports e.g. "Not set: [status, updatedVersion]", listed in
   * declaration order as EnumSet iterates.
   */
  private enum Property {
    STATUS("status"),
    TYPE("type"),
    DEPENDENCY_MODE("dependencyMode"),
    UPDATED_VERSION("updatedVersion");
    private final String name;
    Property(String name) {
      this.name = name;
    }
    @Override public String toString() {
      return name;
    }
  }

  /**
   * Holds the required properties not yet set; it starts with all four. Each required setter
   * removes its own entry, only clear() adds entries back, and build() demands the set be empty.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getStatus() status}.
   */
  @JsonProperty("status")
  public Builder setStatus(IssueStatus status) {
    // checkNotNull throws NullPointerException before the assignment and before the property is
    // marked set. A rejected null therefore leaves both the field and the unset set as they were.
    this.status = Preconditions.checkNotNull(status);
    _unsetProperties.remove(Property.STATUS);
    return (Builder) this;
  }

  /**
   * Transforms the value for {@link OutOfDateIssueResourceModel#getStatus() status}.
   */
  public Builder mapStatus(UnaryOperator<IssueStatus> mapper) {
    // getStatus throws IllegalStateException while status is unset, so mapping needs a prior set.
    // A mapper that returns null makes setStatus throw NullPointerException.
    Preconditions.checkNotNull(mapper);
    return setStatus(mapper.apply(getStatus()));
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getStatus() status}.
   * @throws IllegalStateException if the field was not set
   */
  public IssueStatus getStatus() {
    Preconditions.checkState(!_unsetProperties.contains(Property.STATUS),
        "status not set");
    return status;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getType() type}.
   */
  @JsonProperty("type")
  public Builder setType(IssueType type) {
    // Same rule as setStatus: null is rejected before type is assigned or marked set.
    this.type = Preconditions.checkNotNull(type);
    _unsetProperties.remove(Property.TYPE);
    return (Builder) this;
  }

  /**
   * Transforms the value for {@link OutOfDateIssueResourceModel#getType() type}.
   */
  public Builder mapType(UnaryOperator<IssueType> mapper) {
    // Needs type already set; a null from the mapper is rejected by setType.
    Preconditions.checkNotNull(mapper);
    return setType(mapper.apply(getType()));
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getType() type}.
   * @throws IllegalStateException if the field was not set
   */
  public IssueType getType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.TYPE),
        "type not set");
    return type;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getDependencyMode() dependencyMode}.
   */
  @JsonProperty("dependencyMode")
  public Builder setDependencyMode(IssueLibraryDependencyMode dependencyMode) {
    // Same rule as setStatus: null is rejected before dependencyMode is assigned or marked set.
    this.dependencyMode = Preconditions.checkNotNull(dependencyMode);
    _unsetProperties.remove(Property.DEPENDENCY_MODE);
    return (Builder) this;
  }

  /**
   * Transforms the value for {@link OutOfDateIssueResourceModel#getDependencyMode() dependencyMode}.
   */
  public Builder mapDependencyMode(UnaryOperator<IssueLibraryDependencyMode> mapper) {
    // Needs dependencyMode already set; a null from the mapper is rejected by setDependencyMode.
    Preconditions.checkNotNull(mapper);
    return setDependencyMode(mapper.apply(getDependencyMode()));
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getDependencyMode() dependencyMode}.
   * @throws IllegalStateException if the field was not set
   */
  public IssueLibraryDependencyMode getDependencyMode() {
    Preconditions.checkState(!_unsetProperties.contains(Property.DEPENDENCY_MODE),
        "dependencyMode not set");
    return dependencyMode;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getIssueSeverity() issueSeverity}.
   */
  @JsonProperty("issueSeverity")
  public Builder setIssueSeverity(@Nullable Float issueSeverity) {
    // Null is accepted and means absent. Optional fields are not tracked in _unsetProperties, so
    // build() never fails on them.
    this.issueSeverity = issueSeverity;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getIssueSeverity() issueSeverity} is set,
   * transforms the value.
   */
  public Builder mapIssueSeverity(UnaryOperator<Float> mapper) {
    // The mapper runs only on a non-null value, so mapping an absent optional field does nothing.
    // A mapper that returns null clears the field.
    Preconditions.checkNotNull(mapper);
    Float issueSeverity = getIssueSeverity();
    if (issueSeverity != null) {
      setIssueSeverity(mapper.apply(issueSeverity));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getIssueSeverity() issueSeverity}.
   */
  @Nullable
  public Float getIssueSeverity() {
    return issueSeverity;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getLibraryName() libraryName}.
   */
  @JsonProperty("libraryName")
  public Builder setLibraryName(@Nullable String libraryName) {
    this.libraryName = libraryName;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getLibraryName() libraryName} is set,
   * transforms the value.
   */
  public Builder mapLibraryName(UnaryOperator<String> mapper) {
    // As with mapIssueSeverity, an absent libraryName is left alone and a null result clears it.
    // The other optional map methods follow the same rule.
    Preconditions.checkNotNull(mapper);
    String libraryName = getLibraryName();
    if (libraryName != null) {
      setLibraryName(mapper.apply(libraryName));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getLibraryName() libraryName}.
   */
  @Nullable
  public String getLibraryName() {
    return libraryName;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getLibraryVersion() libraryVersion}.
   */
  @JsonProperty("libraryVersion")
  public Builder setLibraryVersion(@Nullable String libraryVersion) {
    this.libraryVersion = libraryVersion;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getLibraryVersion() libraryVersion} is set,
   * transforms the value.
   */
  public Builder mapLibraryVersion(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String libraryVersion = getLibraryVersion();
    if (libraryVersion != null) {
      setLibraryVersion(mapper.apply(libraryVersion));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getLibraryVersion() libraryVersion}.
   */
  @Nullable
  public String getLibraryVersion() {
    return libraryVersion;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getLibraryReleaseDate() libraryReleaseDate}.
   */
  @JsonProperty("libraryReleaseDate")
  public Builder setLibraryReleaseDate(@Nullable Date libraryReleaseDate) {
    this.libraryReleaseDate = libraryReleaseDate;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getLibraryReleaseDate() libraryReleaseDate} is set,
   * transforms the value.
   */
  public Builder mapLibraryReleaseDate(UnaryOperator<Date> mapper) {
    Preconditions.checkNotNull(mapper);
    Date libraryReleaseDate = getLibraryReleaseDate();
    if (libraryReleaseDate != null) {
      setLibraryReleaseDate(mapper.apply(libraryReleaseDate));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getLibraryReleaseDate() libraryReleaseDate}.
   */
  @Nullable
  public Date getLibraryReleaseDate() {
    return libraryReleaseDate;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getCoordinateType() coordinateType}.
   */
  @JsonProperty("coordinateType")
  public Builder setCoordinateType(@Nullable CoordinateType coordinateType) {
    this.coordinateType = coordinateType;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getCoordinateType() coordinateType} is set,
   * transforms the value.
   */
  public Builder mapCoordinateType(UnaryOperator<CoordinateType> mapper) {
    Preconditions.checkNotNull(mapper);
    CoordinateType coordinateType = getCoordinateType();
    if (coordinateType != null) {
      setCoordinateType(mapper.apply(coordinateType));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getCoordinateType() coordinateType}.
   */
  @Nullable
  public CoordinateType getCoordinateType() {
    return coordinateType;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getCoord1() coord1}.
   */
  @JsonProperty("coord1")
  public Builder setCoord1(@Nullable String coord1) {
    this.coord1 = coord1;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getCoord1() coord1} is set,
   * transforms the value.
   */
  public Builder mapCoord1(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String coord1 = getCoord1();
    if (coord1 != null) {
      setCoord1(mapper.apply(coord1));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getCoord1() coord1}.
   */
  @Nullable
  public String getCoord1() {
    return coord1;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getCoord2() coord2}.
   */
  @JsonProperty("coord2")
  public Builder setCoord2(@Nullable String coord2) {
    this.coord2 = coord2;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getCoord2() coord2} is set,
   * transforms the value.
   */
  public Builder mapCoord2(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String coord2 = getCoord2();
    if (coord2 != null) {
      setCoord2(mapper.apply(coord2));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getCoord2() coord2}.
   */
  @Nullable
  public String getCoord2() {
    return coord2;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getLatestVersion() latestVersion}.
   */
  @JsonProperty("latestVersion")
  public Builder setLatestVersion(@Nullable String latestVersion) {
    this.latestVersion = latestVersion;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getLatestVersion() latestVersion} is set,
   * transforms the value.
   */
  public Builder mapLatestVersion(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String latestVersion = getLatestVersion();
    if (latestVersion != null) {
      setLatestVersion(mapper.apply(latestVersion));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getLatestVersion() latestVersion}.
   */
  @Nullable
  public String getLatestVersion() {
    return latestVersion;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getLatestReleaseDate() latestReleaseDate}.
   */
  @JsonProperty("latestReleaseDate")
  public Builder setLatestReleaseDate(@Nullable Date latestReleaseDate) {
    this.latestReleaseDate = latestReleaseDate;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getLatestReleaseDate() latestReleaseDate} is set,
   * transforms the value.
   */
  public Builder mapLatestReleaseDate(UnaryOperator<Date> mapper) {
    Preconditions.checkNotNull(mapper);
    Date latestReleaseDate = getLatestReleaseDate();
    if (latestReleaseDate != null) {
      setLatestReleaseDate(mapper.apply(latestReleaseDate));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getLatestReleaseDate() latestReleaseDate}.
   */
  @Nullable
  public Date getLatestReleaseDate() {
    return latestReleaseDate;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getCommitHash() commitHash}.
   */
  @JsonProperty("commitHash")
  public Builder setCommitHash(@Nullable String commitHash) {
    this.commitHash = commitHash;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getCommitHash() commitHash} is set,
   * transforms the value.
   */
  public Builder mapCommitHash(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String commitHash = getCommitHash();
    if (commitHash != null) {
      setCommitHash(mapper.apply(commitHash));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getCommitHash() commitHash}.
   */
  @Nullable
  public String getCommitHash() {
    return commitHash;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getUpdatedVersion() updatedVersion}.
   */
  @JsonProperty("updatedVersion")
  public Builder setUpdatedVersion(String updatedVersion) {
    // Same rule as setStatus: null is rejected before updatedVersion is assigned or marked set.
    this.updatedVersion = Preconditions.checkNotNull(updatedVersion);
    _unsetProperties.remove(Property.UPDATED_VERSION);
    return (Builder) this;
  }

  /**
   * Transforms the value for {@link OutOfDateIssueResourceModel#getUpdatedVersion() updatedVersion}.
   */
  public Builder mapUpdatedVersion(UnaryOperator<String> mapper) {
    // Needs updatedVersion already set; a null from the mapper is rejected by setUpdatedVersion.
    Preconditions.checkNotNull(mapper);
    return setUpdatedVersion(mapper.apply(getUpdatedVersion()));
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getUpdatedVersion() updatedVersion}.
   * @throws IllegalStateException if the field was not set
   */
  public String getUpdatedVersion() {
    Preconditions.checkState(!_unsetProperties.contains(Property.UPDATED_VERSION),
        "updatedVersion not set");
    return updatedVersion;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getUpdatedReleaseDate() updatedReleaseDate}.
   */
  @JsonProperty("updatedReleaseDate")
  public Builder setUpdatedReleaseDate(@Nullable Date updatedReleaseDate) {
    this.updatedReleaseDate = updatedReleaseDate;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getUpdatedReleaseDate() updatedReleaseDate} is set,
   * transforms the value.
   */
  public Builder mapUpdatedReleaseDate(UnaryOperator<Date> mapper) {
    Preconditions.checkNotNull(mapper);
    Date updatedReleaseDate = getUpdatedReleaseDate();
    if (updatedReleaseDate != null) {
      setUpdatedReleaseDate(mapper.apply(updatedReleaseDate));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getUpdatedReleaseDate() updatedReleaseDate}.
   */
  @Nullable
  public Date getUpdatedReleaseDate() {
    return updatedReleaseDate;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getDeltaScore() deltaScore}.
   */
  @JsonProperty("deltaScore")
  public Builder setDeltaScore(@Nullable Float deltaScore) {
    this.deltaScore = deltaScore;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getDeltaScore() deltaScore} is set,
   * transforms the value.
   */
  public Builder mapDeltaScore(UnaryOperator<Float> mapper) {
    Preconditions.checkNotNull(mapper);
    Float deltaScore = getDeltaScore();
    if (deltaScore != null) {
      setDeltaScore(mapper.apply(deltaScore));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getDeltaScore() deltaScore}.
   */
  @Nullable
  public Float getDeltaScore() {
    return deltaScore;
  }

  /**
   * Sets the value for {@link OutOfDateIssueResourceModel#getDeltaSeverity() deltaSeverity}.
   */
  @JsonProperty("deltaSeverity")
  public Builder setDeltaSeverity(@Nullable String deltaSeverity) {
    this.deltaSeverity = deltaSeverity;
    return (Builder) this;
  }

  /**
   * If the value for {@link OutOfDateIssueResourceModel#getDeltaSeverity() deltaSeverity} is set,
   * transforms the value.
   */
  public Builder mapDeltaSeverity(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String deltaSeverity = getDeltaSeverity();
    if (deltaSeverity != null) {
      setDeltaSeverity(mapper.apply(deltaSeverity));
    }
    return (Builder) this;
  }
  /**
   * Returns the value that was set for {@link OutOfDateIssueResourceModel#getDeltaSeverity() deltaSeverity}.
   */
  @Nullable
  public String getDeltaSeverity() {
    return deltaSeverity;
  }

  /**
   * Copies values from the input into this builder.
   *
   * @param value instance containing values to be copied into the builder
   * @return this builder
   */
  public Builder mergeFrom(OutOfDateIssueResourceModel value) {
    // Each field is compared against a fresh Builder, and only values that differ from it are
    // written here. For optional fields this means a null on value never overwrites what this
    // builder holds. Merging a model whose libraryName is null into a builder holding a name keeps
    // that name.
    OutOfDateIssueResourceModel_Builder _defaults = new Builder();
    // The unset check comes first and short-circuits. That way _defaults.getStatus(), which throws
    // IllegalStateException while status is unset, runs only if a fresh Builder has already set
    // status itself. So a required value from the model is always copied unless it equals a value
    // a fresh Builder already holds.
    if (_defaults._unsetProperties.contains(Property.STATUS)
        || !Objects.equals(value.getStatus(), _defaults.getStatus())) {
      setStatus(value.getStatus());
    }
    if (_defaults._unsetProperties.contains(Property.TYPE)
        || !Objects.equals(value.getType(), _defaults.getType())) {
      setType(value.getType());
    }
    if (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE)
        || !Objects.equals(value.getDependencyMode(), _defaults.getDependencyMode())) {
      setDependencyMode(value.getDependencyMode());
    }
    // Same rule for every optional field below: equal to a fresh builder's value means skip,
    // different means overwrite.
    if (!Objects.equals(value.getIssueSeverity(), _defaults.getIssueSeverity())) {
      setIssueSeverity(value.getIssueSeverity());
    }
    if (!Objects.equals(value.getLibraryName(), _defaults.getLibraryName())) {
      setLibraryName(value.getLibraryName());
    }
    if (!Objects.equals(value.getLibraryVersion(), _defaults.getLibraryVersion())) {
      setLibraryVersion(value.getLibraryVersion());
    }
    if (!Objects.equals(value.getLibraryReleaseDate(), _defaults.getLibraryReleaseDate())) {
      setLibraryReleaseDate(value.getLibraryReleaseDate());
    }
    if (!Objects.equals(value.getCoordinateType(), _defaults.getCoordinateType())) {
      setCoordinateType(value.getCoordinateType());
    }
    if (!Objects.equals(value.getCoord1(), _defaults.getCoord1())) {
      setCoord1(value.getCoord1());
    }
    if (!Objects.equals(value.getCoord2(), _defaults.getCoord2())) {
      setCoord2(value.getCoord2());
    }
    if (!Objects.equals(value.getLatestVersion(), _defaults.getLatestVersion())) {
      setLatestVersion(value.getLatestVersion());
    }
    if (!Objects.equals(value.getLatestReleaseDate(), _defaults.getLatestReleaseDate())) {
      setLatestReleaseDate(value.getLatestReleaseDate());
    }
    if (!Objects.equals(value.getCommitHash(), _defaults.getCommitHash())) {
      setCommitHash(value.getCommitHash());
    }
    if (_defaults._unsetProperties.contains(Property.UPDATED_VERSION)
        || !Objects.equals(value.getUpdatedVersion(), _defaults.getUpdatedVersion())) {
      setUpdatedVersion(value.getUpdatedVersion());
    }
    if (!Objects.equals(value.getUpdatedReleaseDate(), _defaults.getUpdatedReleaseDate())) {
      setUpdatedReleaseDate(value.getUpdatedReleaseDate());
    }
    if (!Objects.equals(value.getDeltaScore(), _defaults.getDeltaScore())) {
      setDeltaScore(value.getDeltaScore());
    }
    if (!Objects.equals(value.getDeltaSeverity(), _defaults.getDeltaSeverity())) {
      setDeltaSeverity(value.getDeltaSeverity());
    }
    return (Builder) this;
  }

  /**
   * Copies values from the input into this builder. Required properties
   * that are not set on {@code template} are skipped.
   *
   * @param template builder containing values to be copied into this builder
   * @return this builder
   */
  public Builder mergeFrom(Builder template) {
    // Held as the base type because _unsetProperties is private to this class. It cannot be
    // reached through a reference typed as the subclass Builder.
    OutOfDateIssueResourceModel_Builder base = template;
    OutOfDateIssueResourceModel_Builder _defaults = new Builder();
    // Required properties that are unset on template are skipped, because template.getStatus()
    // would throw IllegalStateException. This builder then keeps whatever it held for them.
    if (!base._unsetProperties.contains(Property.STATUS)
        && (_defaults._unsetProperties.contains(Property.STATUS) || !Objects.equals(template.getStatus(), _defaults.getStatus()))) {
      setStatus(template.getStatus());
    }
    if (!base._unsetProperties.contains(Property.TYPE)
        && (_defaults._unsetProperties.contains(Property.TYPE) || !Objects.equals(template.getType(), _defaults.getType()))) {
      setType(template.getType());
    }
    if (!base._unsetProperties.contains(Property.DEPENDENCY_MODE)
        && (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE) || !Objects.equals(template.getDependencyMode(), _defaults.getDependencyMode()))) {
      setDependencyMode(template.getDependencyMode());
    }
    // A template field equal to a fresh builder's value is not copied, so it cannot reset a value
    // already held here. Merging an empty template leaves this builder unchanged.
    if (!Objects.equals(template.getIssueSeverity(), _defaults.getIssueSeverity())) {
      setIssueSeverity(template.getIssueSeverity());
    }
    if (!Objects.equals(template.getLibraryName(), _defaults.getLibraryName())) {
      setLibraryName(template.getLibraryName());
    }
    if (!Objects.equals(template.getLibraryVersion(), _defaults.getLibraryVersion())) {
      setLibraryVersion(template.getLibraryVersion());
    }
    if (!Objects.equals(template.getLibraryReleaseDate(), _defaults.getLibraryReleaseDate())) {
      setLibraryReleaseDate(template.getLibraryReleaseDate());
    }
    if (!Objects.equals(template.getCoordinateType(), _defaults.getCoordinateType())) {
      setCoordinateType(template.getCoordinateType());
    }
    if (!Objects.equals(template.getCoord1(), _defaults.getCoord1())) {
      setCoord1(template.getCoord1());
    }
    if (!Objects.equals(template.getCoord2(), _defaults.getCoord2())) {
      setCoord2(template.getCoord2());
    }
    if (!Objects.equals(template.getLatestVersion(), _defaults.getLatestVersion())) {
      setLatestVersion(template.getLatestVersion());
    }
    if (!Objects.equals(template.getLatestReleaseDate(), _defaults.getLatestReleaseDate())) {
      setLatestReleaseDate(template.getLatestReleaseDate());
    }
    if (!Objects.equals(template.getCommitHash(), _defaults.getCommitHash())) {
      setCommitHash(template.getCommitHash());
    }
    if (!base._unsetProperties.contains(Property.UPDATED_VERSION)
        && (_defaults._unsetProperties.contains(Property.UPDATED_VERSION) || !Objects.equals(template.getUpdatedVersion(), _defaults.getUpdatedVersion()))) {
      setUpdatedVersion(template.getUpdatedVersion());
    }
    if (!Objects.equals(template.getUpdatedReleaseDate(), _defaults.getUpdatedReleaseDate())) {
      setUpdatedReleaseDate(template.getUpdatedReleaseDate());
    }
    if (!Objects.equals(template.getDeltaScore(), _defaults.getDeltaScore())) {
      setDeltaScore(template.getDeltaScore());
    }
    if (!Objects.equals(template.getDeltaSeverity(), _defaults.getDeltaSeverity())) {
      setDeltaSeverity(template.getDeltaSeverity());
    }
    return (Builder) this;
  }

  /**
   * Resets the state of this builder.
   */
  public Builder clear() {
    // Fields are reset to a fresh Builder's values rather than to plain null, so anything a new
    // Builder holds on construction is restored too.
    OutOfDateIssueResourceModel_Builder _defaults = new Builder();
    this.status = _defaults.status;
    this.type = _defaults.type;
    this.dependencyMode = _defaults.dependencyMode;
    this.issueSeverity = _defaults.issueSeverity;
    this.libraryName = _defaults.libraryName;
    this.libraryVersion = _defaults.libraryVersion;
    this.libraryReleaseDate = _defaults.libraryReleaseDate;
    this.coordinateType = _defaults.coordinateType;
    this.coord1 = _defaults.coord1;
    this.coord2 = _defaults.coord2;
    this.latestVersion = _defaults.latestVersion;
    this.latestReleaseDate = _defaults.latestReleaseDate;
    this.commitHash = _defaults.commitHash;
    this.updatedVersion = _defaults.updatedVersion;
    this.updatedReleaseDate = _defaults.updatedReleaseDate;
    this.deltaScore = _defaults.deltaScore;
    this.deltaSeverity = _defaults.deltaSeverity;
    // _unsetProperties is final, so it is refilled in place to match a fresh builder instead of
    // being replaced.
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (Builder) this;
  }

  /**
   * Builds a new {@link OutOfDateIssueResourceModel}.
   * @return an immutable instance of OutOfDateIssueResourceModel
   * @throws IllegalStateException if any required attributes are missing
   */
  public OutOfDateIssueResourceModel build() {
    // Lists every missing required property. For example, with only status and dependencyMode set,
    // the message is "Not set: [type, updatedVersion]".
    Preconditions.checkState(_unsetProperties.isEmpty(),
        "Not set: %s", _unsetProperties);
    // Value takes the field values as they are now. Later setter calls on this builder reassign
    // its own fields and do not change the built instance.
    return new Value(this);
  }

  /**
   * Builds a new partial {@link OutOfDateIssueResourceModel}. Attributes without set values will be skipped.
   * @return an immutable partial instance of OutOfDateIssueResourceModel
   */
  @VisibleForTesting
  public OutOfDateIssueResourceModel buildPartial() {
    // No required-property check here. A clone of the unset set goes with the Partial so that its
    // getters can refuse unset required properties.
    return new Partial(this);
  }

  /**
   * Result of build(). Every required field is non-null, because build() checks that the unset set
   * is empty and the required setters reject null.
   */
  private static final class Value implements OutOfDateIssueResourceModel {
    private final IssueStatus status;
    private final IssueType type;
    private final IssueLibraryDependencyMode dependencyMode;
    @Nullable private final Float issueSeverity;
    @Nullable private final String libraryName;
    @Nullable private final String libraryVersion;
    @Nullable private final Date libraryReleaseDate;
    @Nullable private final CoordinateType coordinateType;
    @Nullable private final String coord1;
    @Nullable private final String coord2;
    @Nullable private final String latestVersion;
    @Nullable private final Date latestReleaseDate;
    @Nullable private final String commitHash;
    private final String updatedVersion;
    @Nullable private final Date updatedReleaseDate;
    @Nullable private final Float deltaScore;
    @Nullable private final String deltaSeverity;

    private Value(OutOfDateIssueResourceModel_Builder builder) {
      this.status = builder.status;
      this.type = builder.type;
      this.dependencyMode = builder.dependencyMode;
      this.issueSeverity = builder.issueSeverity;
      this.libraryName = builder.libraryName;
      this.libraryVersion = builder.libraryVersion;
      this.libraryReleaseDate = builder.libraryReleaseDate;
      this.coordinateType = builder.coordinateType;
      this.coord1 = builder.coord1;
      this.coord2 = builder.coord2;
      this.latestVersion = builder.latestVersion;
      this.latestReleaseDate = builder.latestReleaseDate;
      this.commitHash = builder.commitHash;
      this.updatedVersion = builder.updatedVersion;
      this.updatedReleaseDate = builder.updatedReleaseDate;
      this.deltaScore = builder.deltaScore;
      this.deltaSeverity = builder.deltaSeverity;
    }

    /**
     * @see OutOfDateIssueResourceModel#getStatus()
     */
    @JsonProperty("status")
    @Override
    public IssueStatus getStatus() {
      return status;
    }

    /**
     * @see OutOfDateIssueResourceModel#getType()
     */
    @JsonProperty("type")
    @Override
    public IssueType getType() {
      return type;
    }

    /**
     * @see OutOfDateIssueResourceModel#getDependencyMode()
     */
    @JsonProperty("dependencyMode")
    @Override
    public IssueLibraryDependencyMode getDependencyMode() {
      return dependencyMode;
    }

    /**
     * @see OutOfDateIssueResourceModel#getIssueSeverity()
     */
    @JsonProperty("issueSeverity")
    @Override
    @Nullable public Float getIssueSeverity() {
      return issueSeverity;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLibraryName()
     */
    @JsonProperty("libraryName")
    @Override
    @Nullable public String getLibraryName() {
      return libraryName;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLibraryVersion()
     */
    @JsonProperty("libraryVersion")
    @Override
    @Nullable public String getLibraryVersion() {
      return libraryVersion;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLibraryReleaseDate()
     */
    @JsonProperty("libraryReleaseDate")
    @Override
    @Nullable public Date getLibraryReleaseDate() {
      return libraryReleaseDate;
    }

    /**
     * @see OutOfDateIssueResourceModel#getCoordinateType()
     */
    @JsonProperty("coordinateType")
    @Override
    @Nullable public CoordinateType getCoordinateType() {
      return coordinateType;
    }

    /**
     * @see OutOfDateIssueResourceModel#getCoord1()
     */
    @JsonProperty("coord1")
    @Override
    @Nullable public String getCoord1() {
      return coord1;
    }

    /**
     * @see OutOfDateIssueResourceModel#getCoord2()
     */
    @JsonProperty("coord2")
    @Override
    @Nullable public String getCoord2() {
      return coord2;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLatestVersion()
     */
    @JsonProperty("latestVersion")
    @Override
    @Nullable public String getLatestVersion() {
      return latestVersion;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLatestReleaseDate()
     */
    @JsonProperty("latestReleaseDate")
    @Override
    @Nullable public Date getLatestReleaseDate() {
      return latestReleaseDate;
    }

    /**
     * @see OutOfDateIssueResourceModel#getCommitHash()
     */
    @JsonProperty("commitHash")
    @Override
    @Nullable public String getCommitHash() {
      return commitHash;
    }

    /**
     * @see OutOfDateIssueResourceModel#getUpdatedVersion()
     */
    @JsonProperty("updatedVersion")
    @Override
    public String getUpdatedVersion() {
      return updatedVersion;
    }

    /**
     * @see OutOfDateIssueResourceModel#getUpdatedReleaseDate()
     */
    @JsonProperty("updatedReleaseDate")
    @Override
    @Nullable public Date getUpdatedReleaseDate() {
      return updatedReleaseDate;
    }

    /**
     * @see OutOfDateIssueResourceModel#getDeltaScore()
     */
    @JsonProperty("deltaScore")
    @Override
    @Nullable public Float getDeltaScore() {
      return deltaScore;
    }

    /**
     * @see OutOfDateIssueResourceModel#getDeltaSeverity()
     */
    @JsonProperty("deltaSeverity")
    @Override
    @Nullable public String getDeltaSeverity() {
      return deltaSeverity;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * @return {@code true} if this object is the same as the obj
     *     argument; {@code false} otherwise.
     * @see #hashCode()
     */
    @Override
    public boolean equals(Object obj) {
      // A Partial is never equal to a Value, even with identical field values, since each accepts
      // only its own class. Float fields compare with Float.equals, so NaN equals NaN but 0.0f
      // differs from -0.0f.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(status, other.status)
          && Objects.equals(type, other.type)
          && Objects.equals(dependencyMode, other.dependencyMode)
          && Objects.equals(issueSeverity, other.issueSeverity)
          && Objects.equals(libraryName, other.libraryName)
          && Objects.equals(libraryVersion, other.libraryVersion)
          && Objects.equals(libraryReleaseDate, other.libraryReleaseDate)
          && Objects.equals(coordinateType, other.coordinateType)
          && Objects.equals(coord1, other.coord1)
          && Objects.equals(coord2, other.coord2)
          && Objects.equals(latestVersion, other.latestVersion)
          && Objects.equals(latestReleaseDate, other.latestReleaseDate)
          && Objects.equals(commitHash, other.commitHash)
          && Objects.equals(updatedVersion, other.updatedVersion)
          && Objects.equals(updatedReleaseDate, other.updatedReleaseDate)
          && Objects.equals(deltaScore, other.deltaScore)
          && Objects.equals(deltaSeverity, other.deltaSeverity);
    }

    /**
     * Returns a hash code value for the object.
     * @return a hash code value for the object.
     * @see #equals(Object)
     */
    @Override
    public int hashCode() {
      // Hashes exactly the fields that equals compares, keeping the two consistent.
      return Objects.hash(
          status,
          type,
          dependencyMode,
          issueSeverity,
          libraryName,
          libraryVersion,
          libraryReleaseDate,
          coordinateType,
          coord1,
          coord2,
          latestVersion,
          latestReleaseDate,
          commitHash,
          updatedVersion,
          updatedReleaseDate,
          deltaScore,
          deltaSeverity);
    }

    /**
     * Returns a string representation of the object.
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
      // Required fields are always printed; optional fields appear only when non-null. A Value
      // with the required fields plus commitHash prints five entries, in field order.
      return "OutOfDateIssueResourceModel{" + COMMA_JOINER.join(
          "status=" + status,
          "type=" + type,
          "dependencyMode=" + dependencyMode,
          issueSeverity != null
              ? "issueSeverity=" + issueSeverity
              : null,
          libraryName != null
              ? "libraryName=" + libraryName
              : null,
          libraryVersion != null
              ? "libraryVersion=" + libraryVersion
              : null,
          libraryReleaseDate != null
              ? "libraryReleaseDate=" + libraryReleaseDate
              : null,
          coordinateType != null
              ? "coordinateType=" + coordinateType
              : null,
          coord1 != null
              ? "coord1=" + coord1
              : null,
          coord2 != null
              ? "coord2=" + coord2
              : null,
          latestVersion != null
              ? "latestVersion=" + latestVersion
              : null,
          latestReleaseDate != null
              ? "latestReleaseDate=" + latestReleaseDate
              : null,
          commitHash != null
              ? "commitHash=" + commitHash
              : null,
          "updatedVersion=" + updatedVersion,
          updatedReleaseDate != null
              ? "updatedReleaseDate=" + updatedReleaseDate
              : null,
          deltaScore != null
              ? "deltaScore=" + deltaScore
              : null,
          deltaSeverity != null
              ? "deltaSeverity=" + deltaSeverity
              : null) + "}";
    }
  }

  /**
   * Result of buildPartial(), which may lack required properties. Reading an unset required
   * property throws UnsupportedOperationException instead of returning the empty field.
   */
  private static final class Partial implements OutOfDateIssueResourceModel {
    private final IssueStatus status;
    private final IssueType type;
    private final IssueLibraryDependencyMode dependencyMode;
    @Nullable private final Float issueSeverity;
    @Nullable private final String libraryName;
    @Nullable private final String libraryVersion;
    @Nullable private final Date libraryReleaseDate;
    @Nullable private final CoordinateType coordinateType;
    @Nullable private final String coord1;
    @Nullable private final String coord2;
    @Nullable private final String latestVersion;
    @Nullable private final Date latestReleaseDate;
    @Nullable private final String commitHash;
    private final String updatedVersion;
    @Nullable private final Date updatedReleaseDate;
    @Nullable private final Float deltaScore;
    @Nullable private final String deltaSeverity;
    private final EnumSet<Property> _unsetProperties;

    Partial(OutOfDateIssueResourceModel_Builder builder) {
      this.status = builder.status;
      this.type = builder.type;
      this.dependencyMode = builder.dependencyMode;
      this.issueSeverity = builder.issueSeverity;
      this.libraryName = builder.libraryName;
      this.libraryVersion = builder.libraryVersion;
      this.libraryReleaseDate = builder.libraryReleaseDate;
      this.coordinateType = builder.coordinateType;
      this.coord1 = builder.coord1;
      this.coord2 = builder.coord2;
      this.latestVersion = builder.latestVersion;
      this.latestReleaseDate = builder.latestReleaseDate;
      this.commitHash = builder.commitHash;
      this.updatedVersion = builder.updatedVersion;
      this.updatedReleaseDate = builder.updatedReleaseDate;
      this.deltaScore = builder.deltaScore;
      this.deltaSeverity = builder.deltaSeverity;
      // Cloned so that later setter or clear() calls on the builder cannot change which properties
      // this Partial reports as unset.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    /**
     * @see OutOfDateIssueResourceModel#getStatus()
     */
    @JsonProperty("status")
    @Override
    public IssueStatus getStatus() {
      // Checks the snapshot taken at buildPartial(), not the builder's current state.
      if (_unsetProperties.contains(Property.STATUS)) {
        throw new UnsupportedOperationException("status not set");
      }
      return status;
    }

    /**
     * @see OutOfDateIssueResourceModel#getType()
     */
    @JsonProperty("type")
    @Override
    public IssueType getType() {
      if (_unsetProperties.contains(Property.TYPE)) {
        throw new UnsupportedOperationException("type not set");
      }
      return type;
    }

    /**
     * @see OutOfDateIssueResourceModel#getDependencyMode()
     */
    @JsonProperty("dependencyMode")
    @Override
    public IssueLibraryDependencyMode getDependencyMode() {
      if (_unsetProperties.contains(Property.DEPENDENCY_MODE)) {
        throw new UnsupportedOperationException("dependencyMode not set");
      }
      return dependencyMode;
    }

    /**
     * @see OutOfDateIssueResourceModel#getIssueSeverity()
     */
    @JsonProperty("issueSeverity")
    @Override
    @Nullable public Float getIssueSeverity() {
      return issueSeverity;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLibraryName()
     */
    @JsonProperty("libraryName")
    @Override
    @Nullable public String getLibraryName() {
      return libraryName;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLibraryVersion()
     */
    @JsonProperty("libraryVersion")
    @Override
    @Nullable public String getLibraryVersion() {
      return libraryVersion;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLibraryReleaseDate()
     */
    @JsonProperty("libraryReleaseDate")
    @Override
    @Nullable public Date getLibraryReleaseDate() {
      return libraryReleaseDate;
    }

    /**
     * @see OutOfDateIssueResourceModel#getCoordinateType()
     */
    @JsonProperty("coordinateType")
    @Override
    @Nullable public CoordinateType getCoordinateType() {
      return coordinateType;
    }

    /**
     * @see OutOfDateIssueResourceModel#getCoord1()
     */
    @JsonProperty("coord1")
    @Override
    @Nullable public String getCoord1() {
      return coord1;
    }

    /**
     * @see OutOfDateIssueResourceModel#getCoord2()
     */
    @JsonProperty("coord2")
    @Override
    @Nullable public String getCoord2() {
      return coord2;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLatestVersion()
     */
    @JsonProperty("latestVersion")
    @Override
    @Nullable public String getLatestVersion() {
      return latestVersion;
    }

    /**
     * @see OutOfDateIssueResourceModel#getLatestReleaseDate()
     */
    @JsonProperty("latestReleaseDate")
    @Override
    @Nullable public Date getLatestReleaseDate() {
      return latestReleaseDate;
    }

    /**
     * @see OutOfDateIssueResourceModel#getCommitHash()
     */
    @JsonProperty("commitHash")
    @Override
    @Nullable public String getCommitHash() {
      return commitHash;
    }

    /**
     * @see OutOfDateIssueResourceModel#getUpdatedVersion()
     */
    @JsonProperty("updatedVersion")
    @Override
    public String getUpdatedVersion() {
      if (_unsetProperties.contains(Property.UPDATED_VERSION)) {
        throw new UnsupportedOperationException("updatedVersion not set");
      }
      return updatedVersion;
    }

    /**
     * @see OutOfDateIssueResourceModel#getUpdatedReleaseDate()
     */
    @JsonProperty("updatedReleaseDate")
    @Override
    @Nullable public Date getUpdatedReleaseDate() {
      return updatedReleaseDate;
    }

    /**
     * @see OutOfDateIssueResourceModel#getDeltaScore()
     */
    @JsonProperty("deltaScore")
    @Override
    @Nullable public Float getDeltaScore() {
      return deltaScore;
    }

    /**
     * @see OutOfDateIssueResourceModel#getDeltaSeverity()
     */
    @JsonProperty("deltaSeverity")
    @Override
    @Nullable public String getDeltaSeverity() {
      return deltaSeverity;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * @return {@code true} if this object is the same as the obj
     *     argument; {@code false} otherwise.
     * @see #hashCode()
     */
    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      // The unset sets are compared too, so equality also depends on which required properties had
      // been set.
      return Objects.equals(status, other.status)
          && Objects.equals(type, other.type)
          && Objects.equals(dependencyMode, other.dependencyMode)
          && Objects.equals(issueSeverity, other.issueSeverity)
          && Objects.equals(libraryName, other.libraryName)
          && Objects.equals(libraryVersion, other.libraryVersion)
          && Objects.equals(libraryReleaseDate, other.libraryReleaseDate)
          && Objects.equals(coordinateType, other.coordinateType)
          && Objects.equals(coord1, other.coord1)
          && Objects.equals(coord2, other.coord2)
          && Objects.equals(latestVersion, other.latestVersion)
          && Objects.equals(latestReleaseDate, other.latestReleaseDate)
          && Objects.equals(commitHash, other.commitHash)
          && Objects.equals(updatedVersion, other.updatedVersion)
          && Objects.equals(updatedReleaseDate, other.updatedReleaseDate)
          && Objects.equals(deltaScore, other.deltaScore)
          && Objects.equals(deltaSeverity, other.deltaSeverity)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    /**
     * Returns a hash code value for the object.
     * @return a hash code value for the object.
     * @see #equals(Object)
     */
    @Override
    public int hashCode() {
      // Includes _unsetProperties, matching equals.
      return Objects.hash(
          status,
          type,
          dependencyMode,
          issueSeverity,
          libraryName,
          libraryVersion,
          libraryReleaseDate,
          coordinateType,
          coord1,
          coord2,
          latestVersion,
          latestReleaseDate,
          commitHash,
          updatedVersion,
          updatedReleaseDate,
          deltaScore,
          deltaSeverity,
          _unsetProperties);
    }

    /**
     * Returns a string representation of the object.
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
      // Required fields print only when set and optional fields only when non-null. A Partial from
      // an untouched builder prints "partial OutOfDateIssueResourceModel{}".
      return "partial OutOfDateIssueResourceModel{" + COMMA_JOINER.join(
          !_unsetProperties.contains(Property.STATUS)
              ? "status=" + status
              : null,
          !_unsetProperties.contains(Property.TYPE)
              ? "type=" + type
              : null,
          !_unsetProperties.contains(Property.DEPENDENCY_MODE)
              ? "dependencyMode=" + dependencyMode
              : null,
          issueSeverity != null
              ? "issueSeverity=" + issueSeverity
              : null,
          libraryName != null
              ? "libraryName=" + libraryName
              : null,
          libraryVersion != null
              ? "libraryVersion=" + libraryVersion
              : null,
          libraryReleaseDate != null
              ? "libraryReleaseDate=" + libraryReleaseDate
              : null,
          coordinateType != null
              ? "coordinateType=" + coordinateType
              : null,
          coord1 != null
              ? "coord1=" + coord1
              : null,
          coord2 != null
              ? "coord2=" + coord2
              : null,
          latestVersion != null
              ? "latestVersion=" + latestVersion
              : null,
          latestReleaseDate != null
              ? "latestReleaseDate=" + latestReleaseDate
              : null,
          commitHash != null
              ? "commitHash=" + commitHash
              : null,
          !_unsetProperties.contains(Property.UPDATED_VERSION)
              ? "updatedVersion=" + updatedVersion
              : null,
          updatedReleaseDate != null
              ? "updatedReleaseDate=" + updatedReleaseDate
              : null,
          deltaScore != null
              ? "deltaScore=" + deltaScore
              : null,
          deltaSeverity != null
              ? "deltaSeverity=" + deltaSeverity
              : null) + "}";
    }
  }
}
