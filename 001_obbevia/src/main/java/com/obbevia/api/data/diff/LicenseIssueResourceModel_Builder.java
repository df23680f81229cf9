package com.obbevia.api.data.diff;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.evidence.CoordinateType;

import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Builds instances of type {@link LicenseIssueResourceModel}. Initialize attributes and then invoke the
 * {@link #build()} method to create an instance.
 *
 * <p><em>{@code Builder} is not thread-safe.</em>
 */
abstract class LicenseIssueResourceModel_Builder {

  /**
   * Creates a builder initialized with the given instance.
   * @param value an instance that immediately copied into new builder
   * @return A filled builder
   */
  public static LicenseIssueResourceModel.Builder from(LicenseIssueResourceModel value) {
    // Starts from a fresh builder, so the result holds the same values as value. A partial
    // argument with unset required properties makes this throw UnsupportedOperationException.
    return new LicenseIssueResourceModel.Builder().mergeFrom(value);
  }

  /**
   * skipNulls lets each toString pass null for any entry it wants to leave out.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();
  /**
   * Lists required properties only. Optional properties need no entry because null already means
   * absent for them.
   */
  private enum Property {
    STATUS("status"),
    TYPE("type"),
    DEPENDENCY_MODE("dependencyMode"),
    LICENSE("license"),
    LICENSE_COUNT("licenseCount");

    private final String name;

    private Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      // Returns the attribute name, so the build() error and EnumSet.toString show names like
      // "license" rather than constant names like LICENSE.
      return this.name;
    }
  }
  /**
   * Required properties. Their fields are meaningful only while the matching Property is absent
   * from _unsetProperties.
   */
  private IssueStatus status;
  private IssueType type;
  private IssueLibraryDependencyMode dependencyMode;
  /**
   * Optional properties. Null means absent, and no flag tracks them.
   */
  private @Nullable Float issueSeverity = null;
  private @Nullable String libraryName = null;
  private @Nullable String libraryVersion = null;
  private @Nullable Date libraryReleaseDate = null;
  private @Nullable CoordinateType coordinateType = null;
  private @Nullable String coord1 = null;
  private @Nullable String coord2 = null;
  private @Nullable String latestVersion = null;
  private @Nullable Date latestReleaseDate = null;
  private @Nullable String commitHash = null;
  private String license;
  private short licenseCount;
  /**
   * Every required property starts out unset and its setter removes it; only clear() adds entries
   * back. Tracking this apart from the field values lets a licenseCount of 0 be told apart from
   * one that was never set.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getStatus() status} attribute.
   * @param status The value for status 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("status")
  public LicenseIssueResourceModel.Builder setStatus(IssueStatus status) {
    // Null is refused with NullPointerException before the flag is cleared, so a rejected call
    // leaves status as it was, set or unset.
    this.status = Preconditions.checkNotNull(status);
    _unsetProperties.remove(Property.STATUS);
    // The cast succeeds only when this object is a LicenseIssueResourceModel.Builder, the subclass
    // every factory here creates. Returning that type keeps chained calls able to reach the
    // subclass's own methods.
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getStatus() status} attribute with the result
   * of applying the mapper to the current value.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapStatus(UnaryOperator<IssueStatus> mapper) {
    // Throws IllegalStateException when status is unset, since the mapper needs a current value. A
    // mapper that returns null fails inside setStatus and leaves the old value in place.
    Preconditions.checkNotNull(mapper);
    return setStatus(mapper.apply(getStatus()));
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getStatus() status} - attribute value is set.
   * @return The current value of {@code status}
   * @throws java.lang.IllegalStateException if the attribute is not set, which can happen if 
   *   you access it before it is initialized.
   */
  public IssueStatus getStatus() {
    // Throws IllegalStateException with "status not set" until setStatus has run. The check reads
    // the flag because the field holds null before then.
    Preconditions.checkState(!_unsetProperties.contains(Property.STATUS), "status not set");
    return status;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getType() type} attribute.
   * @param type The value for type 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("type")
  public LicenseIssueResourceModel.Builder setType(IssueType type) {
    this.type = Preconditions.checkNotNull(type);
    _unsetProperties.remove(Property.TYPE);
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getType() type} attribute with the result
   * of applying the mapper to the current value.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapType(UnaryOperator<IssueType> mapper) {
    Preconditions.checkNotNull(mapper);
    return setType(mapper.apply(getType()));
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getType() type} - attribute value is set.
   * @return The current value of {@code type}
   * @throws java.lang.IllegalStateException if the attribute is not set, which can happen if 
   *   you access it before it is initialized.
   */
  public IssueType getType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.TYPE), "type not set");
    return type;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getDependencyMode() dependencyMode} attribute.
   * @param dependencyMode The value for dependencyMode 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("dependencyMode")
  public LicenseIssueResourceModel.Builder setDependencyMode(IssueLibraryDependencyMode dependencyMode) {
    this.dependencyMode = Preconditions.checkNotNull(dependencyMode);
    _unsetProperties.remove(Property.DEPENDENCY_MODE);
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getDependencyMode() dependencyMode} attribute with the result
   * of applying the mapper to the current value.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapDependencyMode(UnaryOperator<IssueLibraryDependencyMode> mapper) {
    Preconditions.checkNotNull(mapper);
    return setDependencyMode(mapper.apply(getDependencyMode()));
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getDependencyMode() dependencyMode} - attribute value is set.
   * @return The current value of {@code dependencyMode}
   * @throws java.lang.IllegalStateException if the attribute is not set, which can happen if 
   *   you access it before it is initialized.
   */
  public IssueLibraryDependencyMode getDependencyMode() {
    Preconditions.checkState(!_unsetProperties.contains(Property.DEPENDENCY_MODE), "dependencyMode not set");
    return dependencyMode;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getIssueSeverity() issueSeverity} attribute (can be {@code null}).
   * @param issueSeverity The value for issueSeverity (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("issueSeverity")
  public LicenseIssueResourceModel.Builder setIssueSeverity(@Nullable Float issueSeverity) {
    // No validation is done here. Null clears the value, and any Float, NaN included, is stored.
    this.issueSeverity = issueSeverity;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getIssueSeverity() issueSeverity} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapIssueSeverity(UnaryOperator<Float> mapper) {
    // The mapper runs only on a non-null value. It may itself return null, which clears the
    // severity.
    Preconditions.checkNotNull(mapper);
    Float issueSeverity = getIssueSeverity();
    if (issueSeverity != null) {
      setIssueSeverity(mapper.apply(issueSeverity));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getIssueSeverity() issueSeverity} - attribute can be {@code null}.
   * @return The current value of {@code issueSeverity} or {@code null} if not initialized
   */
  public @Nullable Float getIssueSeverity() {
    return issueSeverity;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getLibraryName() libraryName} attribute (can be {@code null}).
   * @param libraryName The value for libraryName (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("libraryName")
  public LicenseIssueResourceModel.Builder setLibraryName(@Nullable String libraryName) {
    this.libraryName = libraryName;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getLibraryName() libraryName} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapLibraryName(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    // As with the other optional mappers, a null name is left alone and a null result clears it.
    String libraryName = getLibraryName();
    if (libraryName != null) {
      setLibraryName(mapper.apply(libraryName));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getLibraryName() libraryName} - attribute can be {@code null}.
   * @return The current value of {@code libraryName} or {@code null} if not initialized
   */
  public @Nullable String getLibraryName() {
    return libraryName;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getLibraryVersion() libraryVersion} attribute (can be {@code null}).
   * @param libraryVersion The value for libraryVersion (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("libraryVersion")
  public LicenseIssueResourceModel.Builder setLibraryVersion(@Nullable String libraryVersion) {
    this.libraryVersion = libraryVersion;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getLibraryVersion() libraryVersion} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapLibraryVersion(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String libraryVersion = getLibraryVersion();
    if (libraryVersion != null) {
      setLibraryVersion(mapper.apply(libraryVersion));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getLibraryVersion() libraryVersion} - attribute can be {@code null}.
   * @return The current value of {@code libraryVersion} or {@code null} if not initialized
   */
  public @Nullable String getLibraryVersion() {
    return libraryVersion;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getLibraryReleaseDate() libraryReleaseDate} attribute (can be {@code null}).
   * @param libraryReleaseDate The value for libraryReleaseDate (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("libraryReleaseDate")
  public LicenseIssueResourceModel.Builder setLibraryReleaseDate(@Nullable Date libraryReleaseDate) {
    this.libraryReleaseDate = libraryReleaseDate;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getLibraryReleaseDate() libraryReleaseDate} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapLibraryReleaseDate(UnaryOperator<Date> mapper) {
    Preconditions.checkNotNull(mapper);
    Date libraryReleaseDate = getLibraryReleaseDate();
    if (libraryReleaseDate != null) {
      setLibraryReleaseDate(mapper.apply(libraryReleaseDate));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getLibraryReleaseDate() libraryReleaseDate} - attribute can be {@code null}.
   * @return The current value of {@code libraryReleaseDate} or {@code null} if not initialized
   */
  public @Nullable Date getLibraryReleaseDate() {
    return libraryReleaseDate;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getCoordinateType() coordinateType} attribute (can be {@code null}).
   * @param coordinateType The value for coordinateType (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("coordinateType")
  public LicenseIssueResourceModel.Builder setCoordinateType(@Nullable CoordinateType coordinateType) {
    this.coordinateType = coordinateType;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getCoordinateType() coordinateType} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapCoordinateType(UnaryOperator<CoordinateType> mapper) {
    Preconditions.checkNotNull(mapper);
    CoordinateType coordinateType = getCoordinateType();
    if (coordinateType != null) {
      setCoordinateType(mapper.apply(coordinateType));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getCoordinateType() coordinateType} - attribute can be {@code null}.
   * @return The current value of {@code coordinateType} or {@code null} if not initialized
   */
  public @Nullable CoordinateType getCoordinateType() {
    return coordinateType;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getCoord1() coord1} attribute (can be {@code null}).
   * @param coord1 The value for coord1 (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("coord1")
  public LicenseIssueResourceModel.Builder setCoord1(@Nullable String coord1) {
    this.coord1 = coord1;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getCoord1() coord1} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapCoord1(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String coord1 = getCoord1();
    if (coord1 != null) {
      setCoord1(mapper.apply(coord1));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getCoord1() coord1} - attribute can be {@code null}.
   * @return The current value of {@code coord1} or {@code null} if not initialized
   */
  public @Nullable String getCoord1() {
    return coord1;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getCoord2() coord2} attribute (can be {@code null}).
   * @param coord2 The value for coord2 (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("coord2")
  public LicenseIssueResourceModel.Builder setCoord2(@Nullable String coord2) {
    this.coord2 = coord2;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getCoord2() coord2} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapCoord2(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String coord2 = getCoord2();
    if (coord2 != null) {
      setCoord2(mapper.apply(coord2));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getCoord2() coord2} - attribute can be {@code null}.
   * @return The current value of {@code coord2} or {@code null} if not initialized
   */
  public @Nullable String getCoord2() {
    return coord2;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getLatestVersion() latestVersion} attribute (can be {@code null}).
   * @param latestVersion The value for latestVersion (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("latestVersion")
  public LicenseIssueResourceModel.Builder setLatestVersion(@Nullable String latestVersion) {
    this.latestVersion = latestVersion;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getLatestVersion() latestVersion} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapLatestVersion(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String latestVersion = getLatestVersion();
    if (latestVersion != null) {
      setLatestVersion(mapper.apply(latestVersion));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getLatestVersion() latestVersion} - attribute can be {@code null}.
   * @return The current value of {@code latestVersion} or {@code null} if not initialized
   */
  public @Nullable String getLatestVersion() {
    return latestVersion;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getLatestReleaseDate() latestReleaseDate} attribute (can be {@code null}).
   * @param latestReleaseDate The value for latestReleaseDate (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("latestReleaseDate")
  public LicenseIssueResourceModel.Builder setLatestReleaseDate(@Nullable Date latestReleaseDate) {
    this.latestReleaseDate = latestReleaseDate;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getLatestReleaseDate() latestReleaseDate} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapLatestReleaseDate(UnaryOperator<Date> mapper) {
    Preconditions.checkNotNull(mapper);
    Date latestReleaseDate = getLatestReleaseDate();
    if (latestReleaseDate != null) {
      setLatestReleaseDate(mapper.apply(latestReleaseDate));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getLatestReleaseDate() latestReleaseDate} - attribute can be {@code null}.
   * @return The current value of {@code latestReleaseDate} or {@code null} if not initialized
   */
  public @Nullable Date getLatestReleaseDate() {
    return latestReleaseDate;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getCommitHash() commitHash} attribute (can be {@code null}).
   * @param commitHash The value for commitHash (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("commitHash")
  public LicenseIssueResourceModel.Builder setCommitHash(@Nullable String commitHash) {
    this.commitHash = commitHash;
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getCommitHash() commitHash} attribute with the result
   * of applying the mapper to the current value, if the current value is not {@code null}.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapCommitHash(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String commitHash = getCommitHash();
    if (commitHash != null) {
      setCommitHash(mapper.apply(commitHash));
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getCommitHash() commitHash} - attribute can be {@code null}.
   * @return The current value of {@code commitHash} or {@code null} if not initialized
   */
  public @Nullable String getCommitHash() {
    return commitHash;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getLicense() license} attribute.
   * @param license The value for license 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("license")
  public LicenseIssueResourceModel.Builder setLicense(String license) {
    this.license = Preconditions.checkNotNull(license);
    _unsetProperties.remove(Property.LICENSE);
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getLicense() license} attribute with the result
   * of applying the mapper to the current value.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapLicense(UnaryOperator<String> mapper) {
    // Throws IllegalStateException when license is unset. A null result from the mapper is
    // rejected by setLicense and the old license stays.
    Preconditions.checkNotNull(mapper);
    return setLicense(mapper.apply(getLicense()));
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getLicense() license} - attribute value is set.
   * @return The current value of {@code license}
   * @throws java.lang.IllegalStateException if the attribute is not set, which can happen if 
   *   you access it before it is initialized.
   */
  public String getLicense() {
    Preconditions.checkState(!_unsetProperties.contains(Property.LICENSE), "license not set");
    return license;
  }

  /**
   * Initializes the value for {@link LicenseIssueResourceModel#getLicenseCount() licenseCount} attribute.
   * @param licenseCount The value for licenseCount 
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("licenseCount")
  public LicenseIssueResourceModel.Builder setLicenseCount(short licenseCount) {
    // Any short is accepted, including 0 and negative values; no range is checked.
    this.licenseCount = licenseCount;
    _unsetProperties.remove(Property.LICENSE_COUNT);
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for {@link LicenseIssueResourceModel#getLicenseCount() licenseCount} attribute with the result
   * of applying the mapper to the current value.
   * @param mapper A mapping function to transform the existing attribute value.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mapLicenseCount(UnaryOperator<Short> mapper) {
    Preconditions.checkNotNull(mapper);
    // The short is boxed for the mapper, and the result is unboxed when passed to setLicenseCount.
    // A mapper that returns null therefore throws NullPointerException before anything changes.
    return setLicenseCount(mapper.apply(getLicenseCount()));
  }

  /**
   * Returns value of an attribute {@link LicenseIssueResourceModel#getLicenseCount() licenseCount} - attribute value is set.
   * @return The current value of {@code licenseCount}
   * @throws java.lang.IllegalStateException if the attribute is not set, which can happen if 
   *   you access it before it is initialized.
   */
  public short getLicenseCount() {
    // The flag decides, because the field reads 0 both before any set and after
    // setLicenseCount((short) 0).
    Preconditions.checkState(!_unsetProperties.contains(Property.LICENSE_COUNT), "licenseCount not set");
    return licenseCount;
  }

  /**
   * Fill a builder with attribute values from the provided {@code LicenseIssueResourceModel} instance.
   * Values equal to the builder defaults are not copied.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mergeFrom(LicenseIssueResourceModel instance) {
    // A fresh builder gives the baseline for comparison. Any value the
    // LicenseIssueResourceModel.Builder constructor assigns counts as a default and is not copied
    // over what this builder already holds.
    LicenseIssueResourceModel_Builder _defaults = new LicenseIssueResourceModel.Builder();
    // The unset check must come first. When the fresh builder leaves status unset, the
    // short-circuit skips _defaults.getStatus(), which would throw IllegalStateException. Reading
    // instance.getStatus() on a partial instance whose status is unset throws
    // UnsupportedOperationException.
    if (_defaults._unsetProperties.contains(Property.STATUS) || !Objects.equals(instance.getStatus(), _defaults.getStatus())) {
      setStatus(instance.getStatus());
    }
    if (_defaults._unsetProperties.contains(Property.TYPE) || !Objects.equals(instance.getType(), _defaults.getType())) {
      setType(instance.getType());
    }
    if (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE) || !Objects.equals(instance.getDependencyMode(), _defaults.getDependencyMode())) {
      setDependencyMode(instance.getDependencyMode());
    }
    // Optional values are copied only when they differ from the default, which is null unless the
    // subclass constructor sets one. A null in the source therefore leaves this builder's existing
    // value in place instead of clearing it.
    if (!Objects.equals(instance.getIssueSeverity(), _defaults.getIssueSeverity())) {
      setIssueSeverity(instance.getIssueSeverity());
    }
    if (!Objects.equals(instance.getLibraryName(), _defaults.getLibraryName())) {
      setLibraryName(instance.getLibraryName());
    }
    if (!Objects.equals(instance.getLibraryVersion(), _defaults.getLibraryVersion())) {
      setLibraryVersion(instance.getLibraryVersion());
    }
    if (!Objects.equals(instance.getLibraryReleaseDate(), _defaults.getLibraryReleaseDate())) {
      setLibraryReleaseDate(instance.getLibraryReleaseDate());
    }
    if (!Objects.equals(instance.getCoordinateType(), _defaults.getCoordinateType())) {
      setCoordinateType(instance.getCoordinateType());
    }
    if (!Objects.equals(instance.getCoord1(), _defaults.getCoord1())) {
      setCoord1(instance.getCoord1());
    }
    if (!Objects.equals(instance.getCoord2(), _defaults.getCoord2())) {
      setCoord2(instance.getCoord2());
    }
    if (!Objects.equals(instance.getLatestVersion(), _defaults.getLatestVersion())) {
      setLatestVersion(instance.getLatestVersion());
    }
    if (!Objects.equals(instance.getLatestReleaseDate(), _defaults.getLatestReleaseDate())) {
      setLatestReleaseDate(instance.getLatestReleaseDate());
    }
    if (!Objects.equals(instance.getCommitHash(), _defaults.getCommitHash())) {
      setCommitHash(instance.getCommitHash());
    }
    if (_defaults._unsetProperties.contains(Property.LICENSE) || !Objects.equals(instance.getLicense(), _defaults.getLicense())) {
      setLicense(instance.getLicense());
    }
    // Objects.equals boxes both shorts, so 3 and 3 compare equal through Short.equals. A source
    // count of 0 is still copied when the fresh builder leaves licenseCount unset, because the
    // unset check decides first.
    if (_defaults._unsetProperties.contains(Property.LICENSE_COUNT) || !Objects.equals(instance.getLicenseCount(), _defaults.getLicenseCount())) {
      setLicenseCount(instance.getLicenseCount());
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code LicenseIssueResourceModel.Builder} instance.
   * Unset required values and values equal to the builder defaults are not copied.
   * @param builder The builder instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder mergeFrom(LicenseIssueResourceModel.Builder builder) {
    // A private field declared in this class cannot be reached through a reference typed as the
    // subclass, because private members are not inherited. Viewing the argument through this base
    // type is what lets the checks below read its _unsetProperties.
    LicenseIssueResourceModel_Builder base = builder;
    LicenseIssueResourceModel_Builder _defaults = new LicenseIssueResourceModel.Builder();
    // A required property is copied only when the source builder has it set. Merging a half-filled
    // builder therefore never calls one of its getters that would throw IllegalStateException, and
    // an unset value in the source leaves this builder's current value untouched.
    if (!base._unsetProperties.contains(Property.STATUS) && (_defaults._unsetProperties.contains(Property.STATUS) || !Objects.equals(builder.getStatus(), _defaults.getStatus()))) {
      setStatus(builder.getStatus());
    }
    if (!base._unsetProperties.contains(Property.TYPE) && (_defaults._unsetProperties.contains(Property.TYPE) || !Objects.equals(builder.getType(), _defaults.getType()))) {
      setType(builder.getType());
    }
    if (!base._unsetProperties.contains(Property.DEPENDENCY_MODE) && (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE) || !Objects.equals(builder.getDependencyMode(), _defaults.getDependencyMode()))) {
      setDependencyMode(builder.getDependencyMode());
    }
    // Same rule as when merging from an instance: a null optional value in the source builder
    // never overwrites a value already held here.
    if (!Objects.equals(builder.getIssueSeverity(), _defaults.getIssueSeverity())) {
      setIssueSeverity(builder.getIssueSeverity());
    }
    if (!Objects.equals(builder.getLibraryName(), _defaults.getLibraryName())) {
      setLibraryName(builder.getLibraryName());
    }
    if (!Objects.equals(builder.getLibraryVersion(), _defaults.getLibraryVersion())) {
      setLibraryVersion(builder.getLibraryVersion());
    }
    if (!Objects.equals(builder.getLibraryReleaseDate(), _defaults.getLibraryReleaseDate())) {
      setLibraryReleaseDate(builder.getLibraryReleaseDate());
    }
    if (!Objects.equals(builder.getCoordinateType(), _defaults.getCoordinateType())) {
      setCoordinateType(builder.getCoordinateType());
    }
    if (!Objects.equals(builder.getCoord1(), _defaults.getCoord1())) {
      setCoord1(builder.getCoord1());
    }
    if (!Objects.equals(builder.getCoord2(), _defaults.getCoord2())) {
      setCoord2(builder.getCoord2());
    }
    if (!Objects.equals(builder.getLatestVersion(), _defaults.getLatestVersion())) {
      setLatestVersion(builder.getLatestVersion());
    }
    if (!Objects.equals(builder.getLatestReleaseDate(), _defaults.getLatestReleaseDate())) {
      setLatestReleaseDate(builder.getLatestReleaseDate());
    }
    if (!Objects.equals(builder.getCommitHash(), _defaults.getCommitHash())) {
      setCommitHash(builder.getCommitHash());
    }
    if (!base._unsetProperties.contains(Property.LICENSE) && (_defaults._unsetProperties.contains(Property.LICENSE) || !Objects.equals(builder.getLicense(), _defaults.getLicense()))) {
      setLicense(builder.getLicense());
    }
    if (!base._unsetProperties.contains(Property.LICENSE_COUNT) && (_defaults._unsetProperties.contains(Property.LICENSE_COUNT) || !Objects.equals(builder.getLicenseCount(), _defaults.getLicenseCount()))) {
      setLicenseCount(builder.getLicenseCount());
    }
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Resets the instance builder attributes to the default values.
   * @return {@code this} builder for use in a chained invocation
   */
  public LicenseIssueResourceModel.Builder clear() {
    // Copies from a fresh builder instead of nulling fields, so any defaults set by the
    // LicenseIssueResourceModel.Builder constructor are restored too.
    LicenseIssueResourceModel_Builder _defaults = new LicenseIssueResourceModel.Builder();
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
    license = _defaults.license;
    licenseCount = _defaults.licenseCount;
    // Unset flags are reset from the fresh builder rather than to all properties. Any required
    // property the constructor already sets therefore stays marked as set.
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (LicenseIssueResourceModel.Builder) this;
  }

  /**
   * Builds a new {@link LicenseIssueResourceModel LicenseIssueResourceModel}.
   * @return A new instance of LicenseIssueResourceModel
   * @throws java.lang.IllegalStateException if any required attributes are missing
   */
  public LicenseIssueResourceModel build() {
    // Fails and lists every missing property in declaration order. For example, it reports "Not
    // set: [license, licenseCount]" when only those two setters were never called.
    Preconditions.checkState(_unsetProperties.isEmpty(),
        "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  /**
   * Builds a new {@link LicenseIssueResourceModel LicenseIssueResourceModel} using the setters in this builder while 
   * ignoring any unset values. Getters of unset required attributes on the result throw
   * {@link UnsupportedOperationException}.
   * @return A partial instance of LicenseIssueResourceModel
   */
  @VisibleForTesting()
  public LicenseIssueResourceModel buildPartial() {
    // Unlike build(), this makes no required-property check, so it succeeds on a freshly created
    // builder.
    return new Partial(this);
  }

  /**
   * The instance returned by build(). Its fields are final and are read once from the builder.
   */
  private static final class Value implements LicenseIssueResourceModel {
    private final IssueStatus status;
    private final IssueType type;
    private final IssueLibraryDependencyMode dependencyMode;
    private final @Nullable Float issueSeverity;
    private final @Nullable String libraryName;
    private final @Nullable String libraryVersion;
    private final @Nullable Date libraryReleaseDate;
    private final @Nullable CoordinateType coordinateType;
    private final @Nullable String coord1;
    private final @Nullable String coord2;
    private final @Nullable String latestVersion;
    private final @Nullable Date latestReleaseDate;
    private final @Nullable String commitHash;
    private final String license;
    private final short licenseCount;

    /**
     * Only build() calls this, after confirming that every required property is set. Since the
     * setters reject null, the required fields here are non-null.
     */
    private Value(LicenseIssueResourceModel_Builder builder) {
      status = builder.status;
      type = builder.type;
      dependencyMode = builder.dependencyMode;
      issueSeverity = builder.issueSeverity;
      libraryName = builder.libraryName;
      libraryVersion = builder.libraryVersion;
      libraryReleaseDate = builder.libraryReleaseDate;
      coordinateType = builder.coordinateType;
      coord1 = builder.coord1;
      coord2 = builder.coord2;
      latestVersion = builder.latestVersion;
      latestReleaseDate = builder.latestReleaseDate;
      commitHash = builder.commitHash;
      license = builder.license;
      licenseCount = builder.licenseCount;
    }

    @Override
    @JsonProperty("status")
    public IssueStatus getStatus() {
      return status;
    }

    @Override
    @JsonProperty("type")
    public IssueType getType() {
      return type;
    }

    @Override
    @JsonProperty("dependencyMode")
    public IssueLibraryDependencyMode getDependencyMode() {
      return dependencyMode;
    }

    @Override
    @JsonProperty("issueSeverity")
    public @Nullable Float getIssueSeverity() {
      return issueSeverity;
    }

    @Override
    @JsonProperty("libraryName")
    public @Nullable String getLibraryName() {
      return libraryName;
    }

    @Override
    @JsonProperty("libraryVersion")
    public @Nullable String getLibraryVersion() {
      return libraryVersion;
    }

    @Override
    @JsonProperty("libraryReleaseDate")
    public @Nullable Date getLibraryReleaseDate() {
      return libraryReleaseDate;
    }

    @Override
    @JsonProperty("coordinateType")
    public @Nullable CoordinateType getCoordinateType() {
      return coordinateType;
    }

    @Override
    @JsonProperty("coord1")
    public @Nullable String getCoord1() {
      return coord1;
    }

    @Override
    @JsonProperty("coord2")
    public @Nullable String getCoord2() {
      return coord2;
    }

    @Override
    @JsonProperty("latestVersion")
    public @Nullable String getLatestVersion() {
      return latestVersion;
    }

    @Override
    @JsonProperty("latestReleaseDate")
    public @Nullable Date getLatestReleaseDate() {
      return latestReleaseDate;
    }

    @Override
    @JsonProperty("commitHash")
    public @Nullable String getCommitHash() {
      return commitHash;
    }

    @Override
    @JsonProperty("license")
    public String getLicense() {
      return license;
    }

    @Override
    @JsonProperty("licenseCount")
    public short getLicenseCount() {
      return licenseCount;
    }

    @Override
    public boolean equals(Object obj) {
      // Only another Value can be equal, so a Value and a Partial holding the same fields never
      // compare equal. Float fields follow Float.equals: NaN equals NaN, while 0.0f and -0.0f
      // differ.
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
          && Objects.equals(license, other.license)
          && Objects.equals(licenseCount, other.licenseCount);
    }

    @Override
    public int hashCode() {
      // Hashes exactly the fields that equals compares, so equal values always hash alike.
      // licenseCount is boxed to Short for Objects.hash.
      return Objects.hash(status, type, dependencyMode, issueSeverity, libraryName, libraryVersion,
          libraryReleaseDate, coordinateType, coord1, coord2, latestVersion, latestReleaseDate, commitHash,
          license, licenseCount);
    }

    @Override
    public String toString() {
      // Required fields are always printed. Null optional fields become null entries that
      // skipNulls drops, so with no optional field set the output is
      // "LicenseIssueResourceModel{status=A, type=B, dependencyMode=C, license=L,
      // licenseCount=2}".
      return "LicenseIssueResourceModel{" + COMMA_JOINER.join(
          "status=" + status,
          "type=" + type,
          "dependencyMode=" + dependencyMode,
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
          "license=" + license,
          "licenseCount=" + licenseCount) + "}";
    }
  }

  /**
   * The instance returned by buildPartial(). It keeps its own copy of the unset flags so that
   * getters of required properties not set at build time throw UnsupportedOperationException.
   */
  private static final class Partial implements LicenseIssueResourceModel {
    private final IssueStatus status;
    private final IssueType type;
    private final IssueLibraryDependencyMode dependencyMode;
    private final @Nullable Float issueSeverity;
    private final @Nullable String libraryName;
    private final @Nullable String libraryVersion;
    private final @Nullable Date libraryReleaseDate;
    private final @Nullable CoordinateType coordinateType;
    private final @Nullable String coord1;
    private final @Nullable String coord2;
    private final @Nullable String latestVersion;
    private final @Nullable Date latestReleaseDate;
    private final @Nullable String commitHash;
    private final String license;
    private final short licenseCount;
    private final EnumSet<Property> _unsetProperties;

    Partial(LicenseIssueResourceModel_Builder builder) {
      status = builder.status;
      type = builder.type;
      dependencyMode = builder.dependencyMode;
      issueSeverity = builder.issueSeverity;
      libraryName = builder.libraryName;
      libraryVersion = builder.libraryVersion;
      libraryReleaseDate = builder.libraryReleaseDate;
      coordinateType = builder.coordinateType;
      coord1 = builder.coord1;
      coord2 = builder.coord2;
      latestVersion = builder.latestVersion;
      latestReleaseDate = builder.latestReleaseDate;
      commitHash = builder.commitHash;
      license = builder.license;
      licenseCount = builder.licenseCount;
      // The set is cloned so that later setter calls on the builder do not change which getters of
      // this already built object throw.
      _unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    @JsonProperty("status")
    public IssueStatus getStatus() {
      // Throws instead of returning the placeholder held by an unset field: null here, or 0 for
      // licenseCount.
      if (_unsetProperties.contains(Property.STATUS)) {
        throw new UnsupportedOperationException("status not set");
      }
      return status;
    }

    @Override
    @JsonProperty("type")
    public IssueType getType() {
      if (_unsetProperties.contains(Property.TYPE)) {
        throw new UnsupportedOperationException("type not set");
      }
      return type;
    }

    @Override
    @JsonProperty("dependencyMode")
    public IssueLibraryDependencyMode getDependencyMode() {
      if (_unsetProperties.contains(Property.DEPENDENCY_MODE)) {
        throw new UnsupportedOperationException("dependencyMode not set");
      }
      return dependencyMode;
    }

    @Override
    @JsonProperty("issueSeverity")
    public @Nullable Float getIssueSeverity() {
      return issueSeverity;
    }

    @Override
    @JsonProperty("libraryName")
    public @Nullable String getLibraryName() {
      return libraryName;
    }

    @Override
    @JsonProperty("libraryVersion")
    public @Nullable String getLibraryVersion() {
      return libraryVersion;
    }

    @Override
    @JsonProperty("libraryReleaseDate")
    public @Nullable Date getLibraryReleaseDate() {
      return libraryReleaseDate;
    }

    @Override
    @JsonProperty("coordinateType")
    public @Nullable CoordinateType getCoordinateType() {
      return coordinateType;
    }

    @Override
    @JsonProperty("coord1")
    public @Nullable String getCoord1() {
      return coord1;
    }

    @Override
    @JsonProperty("coord2")
    public @Nullable String getCoord2() {
      return coord2;
    }

    @Override
    @JsonProperty("latestVersion")
    public @Nullable String getLatestVersion() {
      return latestVersion;
    }

    @Override
    @JsonProperty("latestReleaseDate")
    public @Nullable Date getLatestReleaseDate() {
      return latestReleaseDate;
    }

    @Override
    @JsonProperty("commitHash")
    public @Nullable String getCommitHash() {
      return commitHash;
    }

    @Override
    @JsonProperty("license")
    public String getLicense() {
      if (_unsetProperties.contains(Property.LICENSE)) {
        throw new UnsupportedOperationException("license not set");
      }
      return license;
    }

    @Override
    @JsonProperty("licenseCount")
    public short getLicenseCount() {
      if (_unsetProperties.contains(Property.LICENSE_COUNT)) {
        // Without this check an unset count would read as 0, which is indistinguishable from a
        // real 0.
        throw new UnsupportedOperationException("licenseCount not set");
      }
      return licenseCount;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      // Unlike Value, the set of unset properties takes part in equality. Two partials with
      // matching field values but different set or unset states are not equal, for example
      // licenseCount left unset versus licenseCount set to 0.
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
          && Objects.equals(license, other.license)
          && Objects.equals(licenseCount, other.licenseCount)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      // Includes _unsetProperties so that the hash agrees with equals above.
      return Objects.hash(status, type, dependencyMode, issueSeverity, libraryName, libraryVersion,
          libraryReleaseDate, coordinateType, coord1, coord2, latestVersion, latestReleaseDate, commitHash,
          license, licenseCount, _unsetProperties);
    }

    @Override
    public String toString() {
      // Unset required properties are left out in the same way as null optional ones, so the text
      // never shows the placeholder null or 0 held in an unset field.
      return "partial LicenseIssueResourceModel{" + COMMA_JOINER.join(
          !_unsetProperties.contains(Property.STATUS) ? "status=" + status : null,
          !_unsetProperties.contains(Property.TYPE) ? "type=" + type : null,
          !_unsetProperties.contains(Property.DEPENDENCY_MODE) ? "dependencyMode=" + dependencyMode : null,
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
          !_unsetProperties.contains(Property.LICENSE) ? "license=" + license : null,
          !_unsetProperties.contains(Property.LICENSE_COUNT) ? "licenseCount=" + licenseCount : null) + "}";
    }
  }
}
