package com.obbevia.api.data.diff;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.artifact.CVEStatus;
import com.obbevia.api.data.evidence.CoordinateType;

import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Base of VulnIssueResourceModel.Builder. It holds the attribute state and tracks which required
 * properties have been set. Setters, mappers and merges return this cast to the subclass so
 * chained calls keep the Builder type; the cast holds only when the instance is a
 * VulnIssueResourceModel.Builder.
 */
abstract class VulnIssueResourceModel_Builder {

    /**
     * Starts a builder pre-filled from value through mergeFrom, so properties equal to a fresh
     * builder's value are not set again.
     */
    public static VulnIssueResourceModel.Builder from(VulnIssueResourceModel value) {
        return new VulnIssueResourceModel.Builder().mergeFrom(value);
    }

  /**
   * skipNulls is what removes absent properties from the toString output; each absent one is
   * passed in as null.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

  /**
   * Lists only the required properties, the ones tracked in _unsetProperties. Optional properties
   * are represented by a null field instead.
   */
  private enum Property {

      STATUS("status"),
      TYPE("type"),
      DEPENDENCY_MODE("dependencyMode"),
      ARTIFACT_ID("artifactId"),
      TITLE("title"),
      CVE_STATUS("cveStatus"),
      ARTIFACT_SEVERITY("artifactSeverity");

    private final String name;

    Property(String name) {
      this.name = name;
    }

    /**
     * Returns the camelCase attribute name, so the "Not set" message from build() names properties
     * as callers write them.
     */
    @Override
    public String toString() {
      return name;
    }
  }

    /**
     * Required fields start with no initial value. Whether they hold a real value is decided by
     * _unsetProperties, not by the field itself.
     */
    private IssueStatus status;
    private IssueType type;
    private IssueLibraryDependencyMode dependencyMode;
    /**
     * Optional fields: null means absent, and they never block build().
     */
    @Nullable
    private Float issueSeverity = null;
    @Nullable
    private String libraryName = null;
    @Nullable
    private String libraryVersion = null;
    @Nullable
    private Date libraryReleaseDate = null;
    @Nullable
    private CoordinateType coordinateType = null;
    @Nullable
    private String coord1 = null;
    @Nullable
    private String coord2 = null;
    @Nullable
    private String latestVersion = null;
    @Nullable
    private Date latestReleaseDate = null;
    @Nullable
    private String commitHash = null;
    /**
     * Starts at 0 but counts as unset until setArtifactId is called, even when it is called with
     * 0.
     */
    private long artifactId;
    private String title;
    @Nullable
    private Float cvss = null;
    @Nullable
    private String cve = null;
    private CVEStatus cveStatus;
    @Nullable
    private Date disclosureDateUtc = null;
    @Nullable
    private Boolean vulnMethods = null;
    private ArtifactSeverity artifactSeverity;

  /**
   * Starts with all seven required properties. Each required setter removes its own entry, and
   * build() needs the set to be empty.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getStatus() status} attribute.
   * @param status The value for status 
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("status")
  public VulnIssueResourceModel.Builder setStatus(IssueStatus status) {
    // checkNotNull throws NullPointerException before anything changes, so a null argument leaves
    // both the field and the unset mark as they were. A JSON null for status reaching this setter
    // fails the same way.
    this.status = Preconditions.checkNotNull(status);
    // Removed only after the assignment succeeds. Calling again with another value just replaces
    // it; nothing counts duplicates.
    _unsetProperties.remove(Property.STATUS);
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getStatus() status} attribute
   * with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapStatus(UnaryOperator<IssueStatus> mapper) {
    // Checked first so that a null mapper fails even when status is unset.
    Preconditions.checkNotNull(mapper);
    // getStatus() throws IllegalStateException while status is unset, so the mapper never runs
    // then. A mapper returning null fails inside setStatus.
    return setStatus(mapper.apply(getStatus()));
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getStatus() status} attribute.  The returned
   * value is not a defensive copy or otherwise protected against modification.  Caution should be used when modifying the
   * value returned by this method.
   * @return The value that was set using {@link #setStatus(IssueStatus) setStatus}.
   * @throws IllegalStateException If status is not set
   */
  public IssueStatus getStatus() {
    // The unset check is needed because the field is null both before any set and after clear().
    Preconditions.checkState(!_unsetProperties.contains(Property.STATUS), "status not set");
    return status;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getType() type} attribute.
   * @param type The value for type 
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("type")
  public VulnIssueResourceModel.Builder setType(IssueType type) {
    // Same rule as setStatus: null is rejected before the field or the unset mark changes.
    this.type = Preconditions.checkNotNull(type);
    _unsetProperties.remove(Property.TYPE);
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getType() type} attribute
   * with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapType(UnaryOperator<IssueType> mapper) {
    Preconditions.checkNotNull(mapper);
    return setType(mapper.apply(getType()));
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getType() type} attribute.  The returned
   * value is not a defensive copy or otherwise protected against modification.  Caution should be used when modifying the
   * value returned by this method.
   * @return The value that was set using {@link #setType(IssueType) setType}.
   * @throws IllegalStateException If type is not set
   */
  public IssueType getType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.TYPE), "type not set");
    return type;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getDependencyMode() dependencyMode} attribute.
   * @param dependencyMode The value for dependencyMode 
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("dependencyMode")
  public VulnIssueResourceModel.Builder setDependencyMode(IssueLibraryDependencyMode dependencyMode) {
    this.dependencyMode = Preconditions.checkNotNull(dependencyMode);
    _unsetProperties.remove(Property.DEPENDENCY_MODE);
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getDependencyMode() dependencyMode} attribute
   * with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapDependencyMode(UnaryOperator<IssueLibraryDependencyMode> mapper) {
    Preconditions.checkNotNull(mapper);
    return setDependencyMode(mapper.apply(getDependencyMode()));
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getDependencyMode() dependencyMode} attribute.  The returned
   * value is not a defensive copy or otherwise protected against modification.  Caution should be used when modifying the
   * value returned by this method.
   * @return The value that was set using {@link #setDependencyMode(IssueLibraryDependencyMode) setDependencyMode}.
   * @throws IllegalStateException If dependencyMode is not set
   */
  public IssueLibraryDependencyMode getDependencyMode() {
    Preconditions.checkState(!_unsetProperties.contains(Property.DEPENDENCY_MODE), "dependencyMode not set");
    return dependencyMode;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getIssueSeverity() issueSeverity} attribute.
   * @param issueSeverity The value for issueSeverity (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("issueSeverity")
  public VulnIssueResourceModel.Builder setIssueSeverity(@Nullable Float issueSeverity) {
    // No unset tracking here. Passing null marks issueSeverity absent again, and build() is
    // unaffected.
    this.issueSeverity = issueSeverity;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getIssueSeverity() issueSeverity} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapIssueSeverity(UnaryOperator<Float> mapper) {
    Preconditions.checkNotNull(mapper);
    // Read once into a local so that the null test and the mapper see the same value.
    Float issueSeverity = getIssueSeverity();
    // An absent value leaves the builder unchanged and the mapper uncalled. A mapper returning
    // null clears the property.
    return issueSeverity != null ? setIssueSeverity(mapper.apply(issueSeverity)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getIssueSeverity() issueSeverity} attribute.
   * @return The value that was set using {@link #setIssueSeverity(Float) setIssueSeverity}.
   */
  @Nullable
  public Float getIssueSeverity() {
    return issueSeverity;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getLibraryName() libraryName} attribute.
   * @param libraryName The value for libraryName (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("libraryName")
  public VulnIssueResourceModel.Builder setLibraryName(@Nullable String libraryName) {
    // Null is accepted and means the library name is absent.
    this.libraryName = libraryName;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getLibraryName() libraryName} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapLibraryName(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String libraryName = getLibraryName();
    return libraryName != null ? setLibraryName(mapper.apply(libraryName)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getLibraryName() libraryName} attribute.
   * @return The value that was set using {@link #setLibraryName(String) setLibraryName}.
   */
  @Nullable
  public String getLibraryName() {
    return libraryName;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getLibraryVersion() libraryVersion} attribute.
   * @param libraryVersion The value for libraryVersion (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("libraryVersion")
  public VulnIssueResourceModel.Builder setLibraryVersion(@Nullable String libraryVersion) {
    this.libraryVersion = libraryVersion;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getLibraryVersion() libraryVersion} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapLibraryVersion(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String libraryVersion = getLibraryVersion();
    return libraryVersion != null ? setLibraryVersion(mapper.apply(libraryVersion)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getLibraryVersion() libraryVersion} attribute.
   * @return The value that was set using {@link #setLibraryVersion(String) setLibraryVersion}.
   */
  @Nullable
  public String getLibraryVersion() {
    return libraryVersion;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getLibraryReleaseDate() libraryReleaseDate} attribute.
   * @param libraryReleaseDate The value for libraryReleaseDate (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("libraryReleaseDate")
  public VulnIssueResourceModel.Builder setLibraryReleaseDate(@Nullable Date libraryReleaseDate) {
    this.libraryReleaseDate = libraryReleaseDate;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getLibraryReleaseDate() libraryReleaseDate} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapLibraryReleaseDate(UnaryOperator<Date> mapper) {
    Preconditions.checkNotNull(mapper);
    Date libraryReleaseDate = getLibraryReleaseDate();
    return libraryReleaseDate != null ? setLibraryReleaseDate(mapper.apply(libraryReleaseDate)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getLibraryReleaseDate() libraryReleaseDate} attribute.
   * @return The value that was set using {@link #setLibraryReleaseDate(Date) setLibraryReleaseDate}.
   */
  @Nullable
  public Date getLibraryReleaseDate() {
    return libraryReleaseDate;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getCoordinateType() coordinateType} attribute.
   * @param coordinateType The value for coordinateType (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("coordinateType")
  public VulnIssueResourceModel.Builder setCoordinateType(@Nullable CoordinateType coordinateType) {
    this.coordinateType = coordinateType;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getCoordinateType() coordinateType} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapCoordinateType(UnaryOperator<CoordinateType> mapper) {
    Preconditions.checkNotNull(mapper);
    CoordinateType coordinateType = getCoordinateType();
    return coordinateType != null ? setCoordinateType(mapper.apply(coordinateType)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getCoordinateType() coordinateType} attribute.
   * @return The value that was set using {@link #setCoordinateType(CoordinateType) setCoordinateType}.
   */
  @Nullable
  public CoordinateType getCoordinateType() {
    return coordinateType;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getCoord1() coord1} attribute.
   * @param coord1 The value for coord1 (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("coord1")
  public VulnIssueResourceModel.Builder setCoord1(@Nullable String coord1) {
    this.coord1 = coord1;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getCoord1() coord1} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapCoord1(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String coord1 = getCoord1();
    return coord1 != null ? setCoord1(mapper.apply(coord1)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getCoord1() coord1} attribute.
   * @return The value that was set using {@link #setCoord1(String) setCoord1}.
   */
  @Nullable
  public String getCoord1() {
    return coord1;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getCoord2() coord2} attribute.
   * @param coord2 The value for coord2 (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("coord2")
  public VulnIssueResourceModel.Builder setCoord2(@Nullable String coord2) {
    this.coord2 = coord2;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getCoord2() coord2} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapCoord2(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String coord2 = getCoord2();
    return coord2 != null ? setCoord2(mapper.apply(coord2)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getCoord2() coord2} attribute.
   * @return The value that was set using {@link #setCoord2(String) setCoord2}.
   */
  @Nullable
  public String getCoord2() {
    return coord2;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getLatestVersion() latestVersion} attribute.
   * @param latestVersion The value for latestVersion (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("latestVersion")
  public VulnIssueResourceModel.Builder setLatestVersion(@Nullable String latestVersion) {
    this.latestVersion = latestVersion;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getLatestVersion() latestVersion} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapLatestVersion(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String latestVersion = getLatestVersion();
    return latestVersion != null ? setLatestVersion(mapper.apply(latestVersion)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getLatestVersion() latestVersion} attribute.
   * @return The value that was set using {@link #setLatestVersion(String) setLatestVersion}.
   */
  @Nullable
  public String getLatestVersion() {
    return latestVersion;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getLatestReleaseDate() latestReleaseDate} attribute.
   * @param latestReleaseDate The value for latestReleaseDate (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("latestReleaseDate")
  public VulnIssueResourceModel.Builder setLatestReleaseDate(@Nullable Date latestReleaseDate) {
    this.latestReleaseDate = latestReleaseDate;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getLatestReleaseDate() latestReleaseDate} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapLatestReleaseDate(UnaryOperator<Date> mapper) {
    Preconditions.checkNotNull(mapper);
    Date latestReleaseDate = getLatestReleaseDate();
    return latestReleaseDate != null ? setLatestReleaseDate(mapper.apply(latestReleaseDate)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getLatestReleaseDate() latestReleaseDate} attribute.
   * @return The value that was set using {@link #setLatestReleaseDate(Date) setLatestReleaseDate}.
   */
  @Nullable
  public Date getLatestReleaseDate() {
    return latestReleaseDate;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getCommitHash() commitHash} attribute.
   * @param commitHash The value for commitHash (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("commitHash")
  public VulnIssueResourceModel.Builder setCommitHash(@Nullable String commitHash) {
    this.commitHash = commitHash;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getCommitHash() commitHash} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapCommitHash(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String commitHash = getCommitHash();
    return commitHash != null ? setCommitHash(mapper.apply(commitHash)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getCommitHash() commitHash} attribute.
   * @return The value that was set using {@link #setCommitHash(String) setCommitHash}.
   */
  @Nullable
  public String getCommitHash() {
    return commitHash;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getArtifactId() artifactId} attribute.
   * @param artifactId The value for artifactId 
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("artifactId")
  public VulnIssueResourceModel.Builder setArtifactId(long artifactId) {
    // No null check applies to the primitive. Any long, 0 included, marks artifactId as set.
    this.artifactId = artifactId;
    _unsetProperties.remove(Property.ARTIFACT_ID);
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getArtifactId() artifactId} attribute
   * with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapArtifactId(UnaryOperator<Long> mapper) {
    Preconditions.checkNotNull(mapper);
    // The Long from the mapper is unboxed when passed to setArtifactId, so a mapper returning null
    // throws NullPointerException there.
    return setArtifactId(mapper.apply(getArtifactId()));
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getArtifactId() artifactId} attribute.  The returned
   * value is not a defensive copy or otherwise protected against modification.  Caution should be used when modifying the
   * value returned by this method.
   * @return The value that was set using {@link #setArtifactId(long) setArtifactId}.
   * @throws IllegalStateException If artifactId is not set
   */
  public long getArtifactId() {
    // Without this check, the field's starting 0 could not be told apart from a real id.
    Preconditions.checkState(!_unsetProperties.contains(Property.ARTIFACT_ID), "artifactId not set");
    return artifactId;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getTitle() title} attribute.
   * @param title The value for title 
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("title")
  public VulnIssueResourceModel.Builder setTitle(String title) {
    // Only null is rejected; an empty string passes and counts as set.
    this.title = Preconditions.checkNotNull(title);
    _unsetProperties.remove(Property.TITLE);
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getTitle() title} attribute
   * with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapTitle(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    return setTitle(mapper.apply(getTitle()));
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getTitle() title} attribute.  The returned
   * value is not a defensive copy or otherwise protected against modification.  Caution should be used when modifying the
   * value returned by this method.
   * @return The value that was set using {@link #setTitle(String) setTitle}.
   * @throws IllegalStateException If title is not set
   */
  public String getTitle() {
    Preconditions.checkState(!_unsetProperties.contains(Property.TITLE), "title not set");
    return title;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getCvss() cvss} attribute.
   * @param cvss The value for cvss (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("cvss")
  public VulnIssueResourceModel.Builder setCvss(@Nullable Float cvss) {
    this.cvss = cvss;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getCvss() cvss} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapCvss(UnaryOperator<Float> mapper) {
    Preconditions.checkNotNull(mapper);
    Float cvss = getCvss();
    return cvss != null ? setCvss(mapper.apply(cvss)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getCvss() cvss} attribute.
   * @return The value that was set using {@link #setCvss(Float) setCvss}.
   */
  @Nullable
  public Float getCvss() {
    return cvss;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getCve() cve} attribute.
   * @param cve The value for cve (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("cve")
  public VulnIssueResourceModel.Builder setCve(@Nullable String cve) {
    this.cve = cve;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getCve() cve} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapCve(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String cve = getCve();
    return cve != null ? setCve(mapper.apply(cve)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getCve() cve} attribute.
   * @return The value that was set using {@link #setCve(String) setCve}.
   */
  @Nullable
  public String getCve() {
    return cve;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getCveStatus() cveStatus} attribute.
   * @param cveStatus The value for cveStatus 
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("cveStatus")
  public VulnIssueResourceModel.Builder setCveStatus(CVEStatus cveStatus) {
    // Null is rejected before the unset mark is cleared, so a failed call leaves cveStatus unset.
    this.cveStatus = Preconditions.checkNotNull(cveStatus);
    _unsetProperties.remove(Property.CVE_STATUS);
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getCveStatus() cveStatus} attribute
   * with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapCveStatus(UnaryOperator<CVEStatus> mapper) {
    Preconditions.checkNotNull(mapper);
    return setCveStatus(mapper.apply(getCveStatus()));
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getCveStatus() cveStatus} attribute.  The returned
   * value is not a defensive copy or otherwise protected against modification.  Caution should be used when modifying the
   * value returned by this method.
   * @return The value that was set using {@link #setCveStatus(CVEStatus) setCveStatus}.
   * @throws IllegalStateException If cveStatus is not set
   */
  public CVEStatus getCveStatus() {
    Preconditions.checkState(!_unsetProperties.contains(Property.CVE_STATUS), "cveStatus not set");
    return cveStatus;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getDisclosureDateUtc() disclosureDateUtc} attribute.
   * @param disclosureDateUtc The value for disclosureDateUtc (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("disclosureDateUtc")
  public VulnIssueResourceModel.Builder setDisclosureDateUtc(@Nullable Date disclosureDateUtc) {
    this.disclosureDateUtc = disclosureDateUtc;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getDisclosureDateUtc() disclosureDateUtc} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapDisclosureDateUtc(UnaryOperator<Date> mapper) {
    Preconditions.checkNotNull(mapper);
    Date disclosureDateUtc = getDisclosureDateUtc();
    return disclosureDateUtc != null ? setDisclosureDateUtc(mapper.apply(disclosureDateUtc)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getDisclosureDateUtc() disclosureDateUtc} attribute.
   * @return The value that was set using {@link #setDisclosureDateUtc(Date) setDisclosureDateUtc}.
   */
  @Nullable
  public Date getDisclosureDateUtc() {
    return disclosureDateUtc;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getVulnMethods() vulnMethods} attribute.
   * @param vulnMethods The value for vulnMethods (can be {@code null})
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("vulnMethods")
  public VulnIssueResourceModel.Builder setVulnMethods(@Nullable Boolean vulnMethods) {
    this.vulnMethods = vulnMethods;
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getVulnMethods() vulnMethods} attribute,
   * if it is present, with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value, if present
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapVulnMethods(UnaryOperator<Boolean> mapper) {
    Preconditions.checkNotNull(mapper);
    Boolean vulnMethods = getVulnMethods();
    return vulnMethods != null ? setVulnMethods(mapper.apply(vulnMethods)) : (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getVulnMethods() vulnMethods} attribute.
   * @return The value that was set using {@link #setVulnMethods(Boolean) setVulnMethods}.
   */
  @Nullable
  public Boolean getVulnMethods() {
    return vulnMethods;
  }

  /**
   * Sets the value of the {@link VulnIssueResourceModel#getArtifactSeverity() artifactSeverity} attribute.
   * @param artifactSeverity The value for artifactSeverity 
   * @return {@code this} builder for chained invocation
   */
  @JsonProperty("artifactSeverity")
  public VulnIssueResourceModel.Builder setArtifactSeverity(ArtifactSeverity artifactSeverity) {
    // Null is rejected before the unset mark is cleared, so a failed call leaves artifactSeverity
    // unset.
    this.artifactSeverity = Preconditions.checkNotNull(artifactSeverity);
    _unsetProperties.remove(Property.ARTIFACT_SEVERITY);
    return (VulnIssueResourceModel.Builder) this;
  }

  /**
   * Transforms the value of the {@link VulnIssueResourceModel#getArtifactSeverity() artifactSeverity} attribute
   * with the specified mapping function.
   * @param mapper A mapping function to apply to the attribute value
   * @return {@code this} builder for use in a chained invocation
   */
  public VulnIssueResourceModel.Builder mapArtifactSeverity(UnaryOperator<ArtifactSeverity> mapper) {
    Preconditions.checkNotNull(mapper);
    return setArtifactSeverity(mapper.apply(getArtifactSeverity()));
  }

  /**
   * Returns the value that will be used to set the {@link VulnIssueResourceModel#getArtifactSeverity() artifactSeverity} attribute.  The returned
   * value is not a defensive copy or otherwise protected against modification.  Caution should be used when modifying the
   * value returned by this method.
   * @return The value that was set using {@link #setArtifactSeverity(ArtifactSeverity) setArtifactSeverity}.
   * @throws IllegalStateException If artifactSeverity is not set
   */
  public ArtifactSeverity getArtifactSeverity() {
    Preconditions.checkState(!_unsetProperties.contains(Property.ARTIFACT_SEVERITY), "artifactSeverity not set");
    return artifactSeverity;
  }

    /**
     * Copies every property of value into this builder, except those equal to a fresh builder's
     * value; those keep what this builder already holds. Given a Partial, the first unset required
     * getter reached throws UnsupportedOperationException, and properties earlier in this order
     * stay copied.
     */
    public VulnIssueResourceModel.Builder mergeFrom(VulnIssueResourceModel value) {
        // Typed as the abstract class so its private _unsetProperties can be read; a reference
        // typed as the subclass could not reach it.
        VulnIssueResourceModel_Builder _defaults = new VulnIssueResourceModel.Builder();
        // The unset check on _defaults has to stay first. With status unset there,
        // _defaults.getStatus() would throw IllegalStateException, so the short-circuit is what
        // lets a required property be copied at all.
        if (_defaults._unsetProperties.contains(Property.STATUS) || !Objects.equals(value.getStatus(), _defaults.getStatus())) {
            setStatus(value.getStatus());
        }
        if (_defaults._unsetProperties.contains(Property.TYPE) || !Objects.equals(value.getType(), _defaults.getType())) {
            setType(value.getType());
        }
        if (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE) || !Objects.equals(value.getDependencyMode(), _defaults.getDependencyMode())) {
            setDependencyMode(value.getDependencyMode());
        }
        // A null in value equal to the fresh default is skipped, so this merge cannot clear an
        // optional property this builder already holds.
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
        // A value whose artifactId is 0 is still copied, because a fresh builder has artifactId
        // unset and that check wins before comparing.
        if (_defaults._unsetProperties.contains(Property.ARTIFACT_ID) || !Objects.equals(value.getArtifactId(), _defaults.getArtifactId())) {
            setArtifactId(value.getArtifactId());
        }
        if (_defaults._unsetProperties.contains(Property.TITLE) || !Objects.equals(value.getTitle(), _defaults.getTitle())) {
            setTitle(value.getTitle());
        }
        if (!Objects.equals(value.getCvss(), _defaults.getCvss())) {
            setCvss(value.getCvss());
        }
        if (!Objects.equals(value.getCve(), _defaults.getCve())) {
            setCve(value.getCve());
        }
        if (_defaults._unsetProperties.contains(Property.CVE_STATUS) || !Objects.equals(value.getCveStatus(), _defaults.getCveStatus())) {
            setCveStatus(value.getCveStatus());
        }
        if (!Objects.equals(value.getDisclosureDateUtc(), _defaults.getDisclosureDateUtc())) {
            setDisclosureDateUtc(value.getDisclosureDateUtc());
        }
        if (!Objects.equals(value.getVulnMethods(), _defaults.getVulnMethods())) {
            setVulnMethods(value.getVulnMethods());
        }
        if (_defaults._unsetProperties.contains(Property.ARTIFACT_SEVERITY) || !Objects.equals(value.getArtifactSeverity(), _defaults.getArtifactSeverity())) {
            setArtifactSeverity(value.getArtifactSeverity());
        }
        return (VulnIssueResourceModel.Builder) this;
    }

    public VulnIssueResourceModel.Builder mergeFrom(VulnIssueResourceModel.Builder template) {

        // The template is held as the abstract type because _unsetProperties is private to this
        // class. Java does not let code reach a private field through a reference typed as the
        // subclass, so this upcast is what lets base._unsetProperties compile.
        VulnIssueResourceModel_Builder base = template;
        // A fresh builder is the baseline. Any template value equal to what a new builder already
        // holds is skipped, so merging never overwrites this builder's value with a default. For
        // example, if the template's libraryName is null and this builder holds "a", libraryName
        // stays "a".
        VulnIssueResourceModel_Builder _defaults = new VulnIssueResourceModel.Builder();
        // The template's unset check comes first, so template.getStatus() is never called while it
        // would throw IllegalStateException. A required property unset in the template leaves this
        // builder's status untouched. The check on _defaults is also short-circuited, so
        // _defaults.getStatus() is not called while the fresh builder has status unset.
        if (!base._unsetProperties.contains(Property.STATUS) && (_defaults._unsetProperties.contains(Property.STATUS) || !Objects.equals(template.getStatus(), _defaults.getStatus()))) {
            setStatus(template.getStatus());
        }
        if (!base._unsetProperties.contains(Property.TYPE) && (_defaults._unsetProperties.contains(Property.TYPE) || !Objects.equals(template.getType(), _defaults.getType()))) {
            setType(template.getType());
        }
        if (!base._unsetProperties.contains(Property.DEPENDENCY_MODE) && (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE) || !Objects.equals(template.getDependencyMode(), _defaults.getDependencyMode()))) {
            setDependencyMode(template.getDependencyMode());
        }
        // Optional properties have no unset tracking. A template value that equals the fresh
        // builder's, null included, counts as not given, and this builder keeps its current value.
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
        // artifactId is compared boxed through Objects.equals. A template that explicitly set 0 is
        // still copied when a fresh builder has artifactId unset, because the unset check decides
        // before any comparison.
        if (!base._unsetProperties.contains(Property.ARTIFACT_ID) && (_defaults._unsetProperties.contains(Property.ARTIFACT_ID) || !Objects.equals(template.getArtifactId(), _defaults.getArtifactId()))) {
            setArtifactId(template.getArtifactId());
        }
        if (!base._unsetProperties.contains(Property.TITLE) && (_defaults._unsetProperties.contains(Property.TITLE) || !Objects.equals(template.getTitle(), _defaults.getTitle()))) {
            setTitle(template.getTitle());
        }
        if (!Objects.equals(template.getCvss(), _defaults.getCvss())) {
            setCvss(template.getCvss());
        }
        if (!Objects.equals(template.getCve(), _defaults.getCve())) {
            setCve(template.getCve());
        }
        if (!base._unsetProperties.contains(Property.CVE_STATUS) && (_defaults._unsetProperties.contains(Property.CVE_STATUS) || !Objects.equals(template.getCveStatus(), _defaults.getCveStatus()))) {
            setCveStatus(template.getCveStatus());
        }
        if (!Objects.equals(template.getDisclosureDateUtc(), _defaults.getDisclosureDateUtc())) {
            setDisclosureDateUtc(template.getDisclosureDateUtc());
        }
        if (!Objects.equals(template.getVulnMethods(), _defaults.getVulnMethods())) {
            setVulnMethods(template.getVulnMethods());
        }
        if (!base._unsetProperties.contains(Property.ARTIFACT_SEVERITY) && (_defaults._unsetProperties.contains(Property.ARTIFACT_SEVERITY) || !Objects.equals(template.getArtifactSeverity(), _defaults.getArtifactSeverity()))) {
            setArtifactSeverity(template.getArtifactSeverity());
        }
        return (VulnIssueResourceModel.Builder) this;
    }

    /**
     * Resets to exactly the state of a new builder by copying from one rather than assigning
     * literals, so whatever a new builder holds is also the state after clear.
     */
    public VulnIssueResourceModel.Builder clear() {
        VulnIssueResourceModel_Builder _defaults = new VulnIssueResourceModel.Builder();
        status = _defaults.status;
        type = _defaults.type;
        dependencyMode = _defaults.dependencyMode;
        issueSeverity = _defaults.issueSeverity;
        libraryName = _defaults.libraryName;
        libraryVersion = _defaults.libraryVersion;
        libraryReleaseDate = _defaults.libraryReleaseDate;
        coordinateType = _defaults.coordinateType;
        coord1 = _defaults.coord1;
        coord2 = _defaults.coord2;
        latestVersion = _defaults.latestVersion;
        latestReleaseDate = _defaults.latestReleaseDate;
        commitHash = _defaults.commitHash;
        artifactId = _defaults.artifactId;
        title = _defaults.title;
        cvss = _defaults.cvss;
        cve = _defaults.cve;
        cveStatus = _defaults.cveStatus;
        disclosureDateUtc = _defaults.disclosureDateUtc;
        vulnMethods = _defaults.vulnMethods;
        artifactSeverity = _defaults.artifactSeverity;
        // _unsetProperties is final, so it is emptied and refilled in place. Afterwards every
        // required property is unset again, and build() fails until each one is set.
        _unsetProperties.clear();
        _unsetProperties.addAll(_defaults._unsetProperties);
        return (VulnIssueResourceModel.Builder) this;
    }

    public VulnIssueResourceModel build() {
        // Fails with IllegalStateException listing the missing names through Property.toString, in
        // declaration order. For example, "Not set: [status, title]" when only those two were
        // never set.
        Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
        // Value copies the field references as they stand. Date objects are shared with this
        // builder, so a Date changed in place after build() is seen by the built value too.
        return new Value(this);
    }

    @VisibleForTesting()
    public VulnIssueResourceModel buildPartial() {
        return new Partial(this);
    }

  /**
   * Result of build(). Every required object field is non-null, because build() only succeeds
   * after each required setter's null check has passed.
   */
  private static final class Value implements VulnIssueResourceModel {

      private final IssueStatus status;
      private final IssueType type;
      private final IssueLibraryDependencyMode dependencyMode;
      @Nullable
      private final Float issueSeverity;
      @Nullable
      private final String libraryName;
      @Nullable
      private final String libraryVersion;
      @Nullable
      private final Date libraryReleaseDate;
      @Nullable
      private final CoordinateType coordinateType;
      @Nullable
      private final String coord1;
      @Nullable
      private final String coord2;
      @Nullable
      private final String latestVersion;
      @Nullable
      private final Date latestReleaseDate;
      @Nullable
      private final String commitHash;
      private final long artifactId;
      private final String title;
      @Nullable
      private final Float cvss;
      @Nullable
      private final String cve;
      private final CVEStatus cveStatus;
      @Nullable
      private final Date disclosureDateUtc;
      @Nullable
      private final Boolean vulnMethods;
      private final ArtifactSeverity artifactSeverity;

      /**
       * Plain field-by-field copy with no checks; completeness is verified in build() before this
       * constructor runs.
       */
      private Value(VulnIssueResourceModel_Builder builder) {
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
          this.artifactId = builder.artifactId;
          this.title = builder.title;
          this.cvss = builder.cvss;
          this.cve = builder.cve;
          this.cveStatus = builder.cveStatus;
          this.disclosureDateUtc = builder.disclosureDateUtc;
          this.vulnMethods = builder.vulnMethods;
          this.artifactSeverity = builder.artifactSeverity;
      }

    /**
     * @return The value of the {@code status} attribute
     */
    @JsonProperty("status")
    @Override
    public IssueStatus getStatus() {
      // No unset check is needed here, since build() only produces a Value once every required
      // property was set.
      return status;
    }

    /**
     * @return The value of the {@code type} attribute
     */
    @JsonProperty("type")
    @Override
    public IssueType getType() {
      return type;
    }

    /**
     * @return The value of the {@code dependencyMode} attribute
     */
    @JsonProperty("dependencyMode")
    @Override
    public IssueLibraryDependencyMode getDependencyMode() {
      return dependencyMode;
    }

    /**
     * @return The value of the {@code issueSeverity} attribute
     */
      @Nullable
    @JsonProperty("issueSeverity")
    @Override
    public Float getIssueSeverity() {
      return issueSeverity;
    }

    /**
     * @return The value of the {@code libraryName} attribute
     */
      @Nullable
    @JsonProperty("libraryName")
    @Override
    public String getLibraryName() {
      return libraryName;
    }

    /**
     * @return The value of the {@code libraryVersion} attribute
     */
      @Nullable
    @JsonProperty("libraryVersion")
    @Override
    public String getLibraryVersion() {
      return libraryVersion;
    }

    /**
     * @return The value of the {@code libraryReleaseDate} attribute
     */
      @Nullable
    @JsonProperty("libraryReleaseDate")
    @Override
    public Date getLibraryReleaseDate() {
      return libraryReleaseDate;
    }

    /**
     * @return The value of the {@code coordinateType} attribute
     */
      @Nullable
    @JsonProperty("coordinateType")
    @Override
    public CoordinateType getCoordinateType() {
      return coordinateType;
    }

    /**
     * @return The value of the {@code coord1} attribute
     */
      @Nullable
    @JsonProperty("coord1")
    @Override
    public String getCoord1() {
      return coord1;
    }

    /**
     * @return The value of the {@code coord2} attribute
     */
      @Nullable
    @JsonProperty("coord2")
    @Override
    public String getCoord2() {
      return coord2;
    }

    /**
     * @return The value of the {@code latestVersion} attribute
     */
      @Nullable
    @JsonProperty("latestVersion")
    @Override
    public String getLatestVersion() {
      return latestVersion;
    }

    /**
     * @return The value of the {@code latestReleaseDate} attribute
     */
      @Nullable
    @JsonProperty("latestReleaseDate")
    @Override
    public Date getLatestReleaseDate() {
      return latestReleaseDate;
    }

    /**
     * @return The value of the {@code commitHash} attribute
     */
      @Nullable
    @JsonProperty("commitHash")
    @Override
    public String getCommitHash() {
      return commitHash;
    }

    /**
     * @return The value of the {@code artifactId} attribute
     */
    @JsonProperty("artifactId")
    @Override
    public long getArtifactId() {
      return artifactId;
    }

    /**
     * @return The value of the {@code title} attribute
     */
    @JsonProperty("title")
    @Override
    public String getTitle() {
      return title;
    }

    /**
     * @return The value of the {@code cvss} attribute
     */
      @Nullable
    @JsonProperty("cvss")
    @Override
    public Float getCvss() {
      return cvss;
    }

    /**
     * @return The value of the {@code cve} attribute
     */
      @Nullable
    @JsonProperty("cve")
    @Override
    public String getCve() {
      return cve;
    }

    /**
     * @return The value of the {@code cveStatus} attribute
     */
    @JsonProperty("cveStatus")
    @Override
    public CVEStatus getCveStatus() {
      return cveStatus;
    }

    /**
     * @return The value of the {@code disclosureDateUtc} attribute
     */
      @Nullable
    @JsonProperty("disclosureDateUtc")
    @Override
    public Date getDisclosureDateUtc() {
      return disclosureDateUtc;
    }

    /**
     * @return The value of the {@code vulnMethods} attribute
     */
      @Nullable
    @JsonProperty("vulnMethods")
    @Override
    public Boolean getVulnMethods() {
      return vulnMethods;
    }

    /**
     * @return The value of the {@code artifactSeverity} attribute
     */
    @JsonProperty("artifactSeverity")
    @Override
    public ArtifactSeverity getArtifactSeverity() {
      return artifactSeverity;
    }

    @Override
    public boolean equals(Object another) {
      // Only another Value can compare equal. A Partial with identical fields never equals a
      // Value, which keeps the relation symmetric.
      if (this == another) return true;
      return another instanceof Value
          && equalTo((Value) another);
    }

    /**
     * Compares all 21 attributes through their own equals. For Float, NaN equals NaN and 0.0f
     * differs from -0.0f; two Dates match when their millisecond times match.
     */
    private boolean equalTo(Value another) {
      return Objects.equals(status, another.status)
          && Objects.equals(type, another.type)
          && Objects.equals(dependencyMode, another.dependencyMode)
          && Objects.equals(issueSeverity, another.issueSeverity)
          && Objects.equals(libraryName, another.libraryName)
          && Objects.equals(libraryVersion, another.libraryVersion)
          && Objects.equals(libraryReleaseDate, another.libraryReleaseDate)
          && Objects.equals(coordinateType, another.coordinateType)
          && Objects.equals(coord1, another.coord1)
          && Objects.equals(coord2, another.coord2)
          && Objects.equals(latestVersion, another.latestVersion)
          && Objects.equals(latestReleaseDate, another.latestReleaseDate)
          && Objects.equals(commitHash, another.commitHash)
          && Objects.equals(artifactId, another.artifactId)
          && Objects.equals(title, another.title)
          && Objects.equals(cvss, another.cvss)
          && Objects.equals(cve, another.cve)
          && Objects.equals(cveStatus, another.cveStatus)
          && Objects.equals(disclosureDateUtc, another.disclosureDateUtc)
          && Objects.equals(vulnMethods, another.vulnMethods)
          && Objects.equals(artifactSeverity, another.artifactSeverity);
    }

    /**
     * Computes a hash code from attributes: {@code status}, {@code type}, {@code dependencyMode}, {@code issueSeverity}, {@code libraryName}, {@code libraryVersion}, {@code libraryReleaseDate}, {@code coordinateType}, {@code coord1}, {@code coord2}, {@code latestVersion}, {@code latestReleaseDate}, {@code commitHash}, {@code artifactId}, {@code title}, {@code cvss}, {@code cve}, {@code cveStatus}, {@code disclosureDateUtc}, {@code vulnMethods}, {@code artifactSeverity}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      // Uses the same 21 attributes as equalTo, so equal values always hash alike; artifactId is
      // boxed to Long for the hash.
      return Objects.hash(status, type, dependencyMode, issueSeverity, libraryName, libraryVersion, libraryReleaseDate, coordinateType, coord1, coord2, latestVersion, latestReleaseDate, commitHash, artifactId, title, cvss, cve, cveStatus, disclosureDateUtc, vulnMethods, artifactSeverity);
    }

    /**
     * Prints the immutable value {@code VulnIssueResourceModel} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      // Required properties always print. An optional one is passed as null when absent, and
      // COMMA_JOINER drops it. With only required properties set and artifactId 7, the output
      // holds status, type, dependencyMode, artifactId=7, title, cveStatus and artifactSeverity,
      // in that order.
      return "VulnIssueResourceModel{"
          + VulnIssueResourceModel_Builder.COMMA_JOINER.join("status=" + status, "type=" + type, "dependencyMode=" + dependencyMode, 
                                                             issueSeverity != null ? "issueSeverity=" + issueSeverity : null, 
                                                             libraryName != null ? "libraryName=" + libraryName : null, 
                                                             libraryVersion != null ? "libraryVersion=" + libraryVersion : null, 
                                                             libraryReleaseDate != null ? "libraryReleaseDate=" + libraryReleaseDate : null, 
                                                             coordinateType != null ? "coordinateType=" + coordinateType : null, 
                                                             coord1 != null ? "coord1=" + coord1 : null, 
                                                             coord2 != null ? "coord2=" + coord2 : null, 
                                                             latestVersion != null ? "latestVersion=" + latestVersion : null, 
                                                             latestReleaseDate != null ? "latestReleaseDate=" + latestReleaseDate : null, 
                                                             commitHash != null ? "commitHash=" + commitHash : null, 
                                                             "artifactId=" + artifactId, "title=" + title, 
                                                             cvss != null ? "cvss=" + cvss : null, 
                                                             cve != null ? "cve=" + cve : null, "cveStatus=" + cveStatus, 
                                                             disclosureDateUtc != null ? "disclosureDateUtc=" + disclosureDateUtc : null, 
                                                             vulnMethods != null ? "vulnMethods=" + vulnMethods : null, "artifactSeverity=" + artifactSeverity)
          + "}";
    }
  }

  /**
   * Result of buildPartial(). It holds whatever the builder had, unset required properties
   * included, and records which of them were unset.
   */
  private static final class Partial implements VulnIssueResourceModel {

      private final IssueStatus status;
      private final IssueType type;
      private final IssueLibraryDependencyMode dependencyMode;
      @Nullable
      private final Float issueSeverity;
      @Nullable
      private final String libraryName;
      @Nullable
      private final String libraryVersion;
      @Nullable
      private final Date libraryReleaseDate;
      @Nullable
      private final CoordinateType coordinateType;
      @Nullable
      private final String coord1;
      @Nullable
      private final String coord2;
      @Nullable
      private final String latestVersion;
      @Nullable
      private final Date latestReleaseDate;
      @Nullable
      private final String commitHash;
      private final long artifactId;
      private final String title;
      @Nullable
      private final Float cvss;
      @Nullable
      private final String cve;
      private final CVEStatus cveStatus;
      @Nullable
      private final Date disclosureDateUtc;
      @Nullable
      private final Boolean vulnMethods;
      private final ArtifactSeverity artifactSeverity;
      /**
       * A private copy of the builder's unset set at the moment buildPartial() ran.
       */
      private final EnumSet<Property> _unsetProperties;

      Partial(VulnIssueResourceModel_Builder builder ) {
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
          this.artifactId = builder.artifactId;
          this.title = builder.title;
          this.cvss = builder.cvss;
          this.cve = builder.cve;
          this.cveStatus = builder.cveStatus;
          this.disclosureDateUtc = builder.disclosureDateUtc;
          this.vulnMethods = builder.vulnMethods;
          this.artifactSeverity = builder.artifactSeverity;
          // Cloned so that later setter calls on the builder cannot change which properties this
          // partial treats as set.
          this._unsetProperties = builder._unsetProperties.clone();
      }

    /**
     * @return The value of the {@code status} attribute
     */
    @JsonProperty("status")
    @Override
    public IssueStatus getStatus() {
      // An unset required property throws UnsupportedOperationException rather than returning the
      // null field, so "never set" cannot be mistaken for a value.
      if (_unsetProperties.contains(Property.STATUS)) {
        throw new UnsupportedOperationException("status not set");
      }
      return status;
    }

    /**
     * @return The value of the {@code type} attribute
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
     * @return The value of the {@code dependencyMode} attribute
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
     * @return The value of the {@code issueSeverity} attribute
     */
      @Nullable
    @JsonProperty("issueSeverity")
    @Override
    public Float getIssueSeverity() {
      // Optional getters need no check, since null already means absent.
      return issueSeverity;
    }

    /**
     * @return The value of the {@code libraryName} attribute
     */
      @Nullable
    @JsonProperty("libraryName")
    @Override
    public String getLibraryName() {
      return libraryName;
    }

    /**
     * @return The value of the {@code libraryVersion} attribute
     */
      @Nullable
    @JsonProperty("libraryVersion")
    @Override
    public String getLibraryVersion() {
      return libraryVersion;
    }

    /**
     * @return The value of the {@code libraryReleaseDate} attribute
     */
      @Nullable
    @JsonProperty("libraryReleaseDate")
    @Override
    public Date getLibraryReleaseDate() {
      return libraryReleaseDate;
    }

    /**
     * @return The value of the {@code coordinateType} attribute
     */
      @Nullable
    @JsonProperty("coordinateType")
    @Override
    public CoordinateType getCoordinateType() {
      return coordinateType;
    }

    /**
     * @return The value of the {@code coord1} attribute
     */
      @Nullable
    @JsonProperty("coord1")
    @Override
    public String getCoord1() {
      return coord1;
    }

    /**
     * @return The value of the {@code coord2} attribute
     */
      @Nullable
    @JsonProperty("coord2")
    @Override
    public String getCoord2() {
      return coord2;
    }

    /**
     * @return The value of the {@code latestVersion} attribute
     */
      @Nullable
    @JsonProperty("latestVersion")
    @Override
    public String getLatestVersion() {
      return latestVersion;
    }

    /**
     * @return The value of the {@code latestReleaseDate} attribute
     */
      @Nullable
    @JsonProperty("latestReleaseDate")
    @Override
    public Date getLatestReleaseDate() {
      return latestReleaseDate;
    }

    /**
     * @return The value of the {@code commitHash} attribute
     */
      @Nullable
    @JsonProperty("commitHash")
    @Override
    public String getCommitHash() {
      return commitHash;
    }

    /**
     * @return The value of the {@code artifactId} attribute
     */
    @JsonProperty("artifactId")
    @Override
    public long getArtifactId() {
      // For the primitive artifactId, this check is the only way to tell "never set" from an
      // explicit 0.
      if (_unsetProperties.contains(Property.ARTIFACT_ID)) {
        throw new UnsupportedOperationException("artifactId not set");
      }
      return artifactId;
    }

    /**
     * @return The value of the {@code title} attribute
     */
    @JsonProperty("title")
    @Override
    public String getTitle() {
      if (_unsetProperties.contains(Property.TITLE)) {
        throw new UnsupportedOperationException("title not set");
      }
      return title;
    }

    /**
     * @return The value of the {@code cvss} attribute
     */
      @Nullable
    @JsonProperty("cvss")
    @Override
    public Float getCvss() {
      return cvss;
    }

    /**
     * @return The value of the {@code cve} attribute
     */
      @Nullable
    @JsonProperty("cve")
    @Override
    public String getCve() {
      return cve;
    }

    /**
     * @return The value of the {@code cveStatus} attribute
     */
    @JsonProperty("cveStatus")
    @Override
    public CVEStatus getCveStatus() {
      if (_unsetProperties.contains(Property.CVE_STATUS)) {
        throw new UnsupportedOperationException("cveStatus not set");
      }
      return cveStatus;
    }

    /**
     * @return The value of the {@code disclosureDateUtc} attribute
     */
      @Nullable
    @JsonProperty("disclosureDateUtc")
    @Override
    public Date getDisclosureDateUtc() {
      return disclosureDateUtc;
    }

    /**
     * @return The value of the {@code vulnMethods} attribute
     */
      @Nullable
    @JsonProperty("vulnMethods")
    @Override
    public Boolean getVulnMethods() {
      return vulnMethods;
    }

    /**
     * @return The value of the {@code artifactSeverity} attribute
     */
    @JsonProperty("artifactSeverity")
    @Override
    public ArtifactSeverity getArtifactSeverity() {
      if (_unsetProperties.contains(Property.ARTIFACT_SEVERITY)) {
        throw new UnsupportedOperationException("artifactSeverity not set");
      }
      return artifactSeverity;
    }

    /**
     * Returns {@code true} if this partial object is equal to the other object.
     * @param another the other object.
     * @return {@code true} if the objects are equal.
     */
    @Override
    public boolean equals(Object another) {
      if (this == another) return true;
      // Only another Partial can compare equal, never a Value, even when every attribute matches.
      return another instanceof Partial
          && equalTo((Partial) another);
    }

    private boolean equalTo(Partial another) {
      // Set-ness takes part in equality. A partial with artifactId explicitly set to 0 and one
      // with artifactId unset both hold 0, yet they are not equal.
      return Objects.equals(status, another.status)
          && Objects.equals(type, another.type)
          && Objects.equals(dependencyMode, another.dependencyMode)
          && Objects.equals(issueSeverity, another.issueSeverity)
          && Objects.equals(libraryName, another.libraryName)
          && Objects.equals(libraryVersion, another.libraryVersion)
          && Objects.equals(libraryReleaseDate, another.libraryReleaseDate)
          && Objects.equals(coordinateType, another.coordinateType)
          && Objects.equals(coord1, another.coord1)
          && Objects.equals(coord2, another.coord2)
          && Objects.equals(latestVersion, another.latestVersion)
          && Objects.equals(latestReleaseDate, another.latestReleaseDate)
          && Objects.equals(commitHash, another.commitHash)
          && Objects.equals(artifactId, another.artifactId)
          && Objects.equals(title, another.title)
          && Objects.equals(cvss, another.cvss)
          && Objects.equals(cve, another.cve)
          && Objects.equals(cveStatus, another.cveStatus)
          && Objects.equals(disclosureDateUtc, another.disclosureDateUtc)
          && Objects.equals(vulnMethods, another.vulnMethods)
          && Objects.equals(artifactSeverity, another.artifactSeverity)
          && Objects.equals(_unsetProperties, another._unsetProperties);
    }

    /**
     * Computes a hash code from attributes: {@code status}, {@code type}, {@code dependencyMode}, {@code issueSeverity}, {@code libraryName}, {@code libraryVersion}, {@code libraryReleaseDate}, {@code coordinateType}, {@code coord1}, {@code coord2}, {@code latestVersion}, {@code latestReleaseDate}, {@code commitHash}, {@code artifactId}, {@code title}, {@code cvss}, {@code cve}, {@code cveStatus}, {@code disclosureDateUtc}, {@code vulnMethods}, {@code artifactSeverity}, and the set of unset properties.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      // Includes _unsetProperties so the hash agrees with equalTo.
      return Objects.hash(status, type, dependencyMode, issueSeverity, libraryName, libraryVersion, libraryReleaseDate, coordinateType, coord1, coord2, latestVersion, latestReleaseDate, commitHash, artifactId, title, cvss, cve, cveStatus, disclosureDateUtc, vulnMethods, artifactSeverity, _unsetProperties);
    }

    /**
     * Prints the partial value {@code VulnIssueResourceModel} with the attribute values that are set.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      // Required properties print only when set, and optional ones only when non-null. A partial
      // with only title "x" set prints "partial VulnIssueResourceModel{title=x}".
      return "partial VulnIssueResourceModel{"
          + VulnIssueResourceModel_Builder.COMMA_JOINER.join(!_unsetProperties.contains(Property.STATUS) ? "status=" + status : null, !_unsetProperties.contains(Property.TYPE) ? "type=" + type : null, !_unsetProperties.contains(Property.DEPENDENCY_MODE) ? "dependencyMode=" + dependencyMode : null, 
                                                             issueSeverity != null ? "issueSeverity=" + issueSeverity : null, 
                                                             libraryName != null ? "libraryName=" + libraryName : null, 
                                                             libraryVersion != null ? "libraryVersion=" + libraryVersion : null, 
                                                             libraryReleaseDate != null ? "libraryReleaseDate=" + libraryReleaseDate : null, 
                                                             coordinateType != null ? "coordinateType=" + coordinateType : null, 
                                                             coord1 != null ? "coord1=" + coord1 : null, 
                                                             coord2 != null ? "coord2=" + coord2 : null, 
                                                             latestVersion != null ? "latestVersion=" + latestVersion : null, 
                                                             latestReleaseDate != null ? "latestReleaseDate=" + latestReleaseDate : null, 
                                                             commitHash != null ? "commitHash=" + commitHash : null, 
                                                             !_unsetProperties.contains(Property.ARTIFACT_ID) ? "artifactId=" + artifactId : null, !_unsetProperties.contains(Property.TITLE) ? "title=" + title : null, 
                                                             cvss != null ? "cvss=" + cvss : null, 
                                                             cve != null ? "cve=" + cve : null, !_unsetProperties.contains(Property.CVE_STATUS) ? "cveStatus=" + cveStatus : null, 
                                                             disclosureDateUtc != null ? "disclosureDateUtc=" + disclosureDateUtc : null, 
                                                             vulnMethods != null ? "vulnMethods=" + vulnMethods : null, !_unsetProperties.contains(Property.ARTIFACT_SEVERITY) ? "artifactSeverity=" + artifactSeverity : null)
          + "}";
    }
  }
}
