package com.obbevia.api.data.diff;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.artifact.CVEStatus;

import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Holds the state behind VulnResourceModel.Builder. Five required properties are tracked in
 * _unsetProperties, and eight optional ones may be null. build() yields a Value; buildPartial()
 * yields a Partial that tolerates missing required properties.
 */
abstract class VulnResourceModel_Builder {
  /**
   * Starts from a fresh builder and merges in every set property. Optional fields equal to the
   * fresh builder's value are skipped, since the new builder already holds them.
   */
  public static VulnResourceModel.Builder from(VulnResourceModel value) {
    return new VulnResourceModel.Builder().mergeFrom(value);
  }
  
  /**
   * skipNulls lets both toString methods pass null for entries that should not appear, without
   * leaving an empty entry or a stray separator.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();
  
  /** Required properties; each stays in {@code _unsetProperties} until it is set. */
  private enum Property {
    ID("id"),
    TITLE("title"),
    CVSS("cvss"),
    CVE_STATUS("cveStatus"),
    ARTIFACT_SEVERITY("artifactSeverity");
    
    /**
     * This lower-camel name is what appears in "not set" messages and in the list that build()
     * reports.
     */
    private final String name;
    
    Property(String name) {
      this.name = name;
    }
    
    @Override
    public String toString() {
      return name;
    }
  }
  
  private String id;
  private String title;
  private float cvss;
  @Nullable
  private String cve = null;
  private CVEStatus cveStatus;
  @Nullable
  private String libraryName = null;
  @Nullable
  private String coord1 = null;
  @Nullable
  private String coord2 = null;
  @Nullable
  private String libraryVersion = null;
  @Nullable
  private Date disclosureDateUtc = null;
  @Nullable
  private Boolean vulnMethods = null;
  @Nullable
  private String commitHash = null;
  private ArtifactSeverity artifactSeverity;
  /**
   * Starts with every required property. build() succeeds only once all five have been removed,
   * and only clear() puts them back.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);
  
  /**
   * Initializes the value for the {@link VulnResourceModel#getId() id} attribute.
   * <p><em>If not set, {@code build()} will throw an exception.</em>
   * @param id The value for id 
   */
  @com.fasterxml.jackson.annotation.JsonProperty("id")
  public VulnResourceModel.Builder setId(String id) {
    // Null is rejected with NullPointerException before anything is assigned. On that path both
    // the field and its unset flag stay as they were.
    this.id = Preconditions.checkNotNull(id);
    _unsetProperties.remove(Property.ID);
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getId() id} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapId(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    // getId() runs before the mapper and throws IllegalStateException if id is unset, so the
    // mapper is never called then. A null result from the mapper fails in setId with
    // NullPointerException, and id keeps its old value.
    return setId(mapper.apply(getId()));
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getId() id} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   */
  public String getId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.ID), "id not set");
    return id;
  }
  
  /**
   * Initializes the value for the {@link VulnResourceModel#getTitle() title} attribute.
   * <p><em>If not set, {@code build()} will throw an exception.</em>
   * @param title The value for title 
   */
  @com.fasterxml.jackson.annotation.JsonProperty("title")
  public VulnResourceModel.Builder setTitle(String title) {
    this.title = Preconditions.checkNotNull(title);
    _unsetProperties.remove(Property.TITLE);
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getTitle() title} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapTitle(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    return setTitle(mapper.apply(getTitle()));
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getTitle() title} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   */
  public String getTitle() {
    Preconditions.checkState(!_unsetProperties.contains(Property.TITLE), "title not set");
    return title;
  }
  
  /**
   * Initializes the value for the {@link VulnResourceModel#getCvss() cvss} attribute.
   * <p><em>If not set, {@code build()} will throw an exception.</em>
   * @param cvss The value for cvss 
   */
  @com.fasterxml.jackson.annotation.JsonProperty("cvss")
  public VulnResourceModel.Builder setCvss(float cvss) {
    // The parameter is a primitive, so there is no null check. There is no range check either: any
    // float, including NaN, is stored and marks cvss as set.
    this.cvss = cvss;
    _unsetProperties.remove(Property.CVSS);
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getCvss() cvss} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapCvss(UnaryOperator<Float> mapper) {
    Preconditions.checkNotNull(mapper);
    // A null Float returned by the mapper throws NullPointerException when it is unboxed for
    // setCvss. In that case cvss is left unchanged.
    return setCvss(mapper.apply(getCvss()));
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getCvss() cvss} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   */
  public float getCvss() {
    Preconditions.checkState(!_unsetProperties.contains(Property.CVSS), "cvss not set");
    return cvss;
  }
  
  /**
   * Initializes the optional value for the {@link VulnResourceModel#getCve() cve} attribute.
   * @param cve The value for cve
   */
  @com.fasterxml.jackson.annotation.JsonProperty("cve")
  public VulnResourceModel.Builder setCve(@Nullable String cve) {
    this.cve = cve;
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getCve() cve} attribute.
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapCve(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    // The mapper is skipped while cve is null. The mapper may itself return null, which clears
    // cve.
    String cve = getCve();
    if (cve != null) {
      setCve(mapper.apply(cve));
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getCve() cve} attribute,
   * or {@code null} if not set
   */
  @Nullable
  public String getCve() {
    return cve;
  }
  
  /**
   * Initializes the value for the {@link VulnResourceModel#getCveStatus() cveStatus} attribute.
   * <p><em>If not set, {@code build()} will throw an exception.</em>
   * @param cveStatus The value for cveStatus 
   */
  @com.fasterxml.jackson.annotation.JsonProperty("cveStatus")
  public VulnResourceModel.Builder setCveStatus(CVEStatus cveStatus) {
    this.cveStatus = Preconditions.checkNotNull(cveStatus);
    _unsetProperties.remove(Property.CVE_STATUS);
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getCveStatus() cveStatus} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapCveStatus(UnaryOperator<CVEStatus> mapper) {
    Preconditions.checkNotNull(mapper);
    return setCveStatus(mapper.apply(getCveStatus()));
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getCveStatus() cveStatus} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   */
  public CVEStatus getCveStatus() {
    Preconditions.checkState(!_unsetProperties.contains(Property.CVE_STATUS), "cveStatus not set");
    return cveStatus;
  }
  
  /**
   * Initializes the optional value for the {@link VulnResourceModel#getLibraryName() libraryName} attribute.
   * @param libraryName The value for libraryName
   */
  @com.fasterxml.jackson.annotation.JsonProperty("libraryName")
  public VulnResourceModel.Builder setLibraryName(@Nullable String libraryName) {
    this.libraryName = libraryName;
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getLibraryName() libraryName} attribute.
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapLibraryName(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String libraryName = getLibraryName();
    if (libraryName != null) {
      setLibraryName(mapper.apply(libraryName));
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getLibraryName() libraryName} attribute,
   * or {@code null} if not set
   */
  @Nullable
  public String getLibraryName() {
    return libraryName;
  }
  
  /**
   * Initializes the optional value for the {@link VulnResourceModel#getCoord1() coord1} attribute.
   * @param coord1 The value for coord1
   */
  @com.fasterxml.jackson.annotation.JsonProperty("coord1")
  public VulnResourceModel.Builder setCoord1(@Nullable String coord1) {
    this.coord1 = coord1;
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getCoord1() coord1} attribute.
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapCoord1(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String coord1 = getCoord1();
    if (coord1 != null) {
      setCoord1(mapper.apply(coord1));
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getCoord1() coord1} attribute,
   * or {@code null} if not set
   */
  @Nullable
  public String getCoord1() {
    return coord1;
  }
  
  /**
   * Initializes the optional value for the {@link VulnResourceModel#getCoord2() coord2} attribute.
   * @param coord2 The value for coord2
   */
  @com.fasterxml.jackson.annotation.JsonProperty("coord2")
  public VulnResourceModel.Builder setCoord2(@Nullable String coord2) {
    this.coord2 = coord2;
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getCoord2() coord2} attribute.
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapCoord2(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String coord2 = getCoord2();
    if (coord2 != null) {
      setCoord2(mapper.apply(coord2));
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getCoord2() coord2} attribute,
   * or {@code null} if not set
   */
  @Nullable
  public String getCoord2() {
    return coord2;
  }
  
  /**
   * Initializes the optional value for the {@link VulnResourceModel#getLibraryVersion() libraryVersion} attribute.
   * @param libraryVersion The value for libraryVersion
   */
  @com.fasterxml.jackson.annotation.JsonProperty("libraryVersion")
  public VulnResourceModel.Builder setLibraryVersion(@Nullable String libraryVersion) {
    this.libraryVersion = libraryVersion;
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getLibraryVersion() libraryVersion} attribute.
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapLibraryVersion(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String libraryVersion = getLibraryVersion();
    if (libraryVersion != null) {
      setLibraryVersion(mapper.apply(libraryVersion));
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getLibraryVersion() libraryVersion} attribute,
   * or {@code null} if not set
   */
  @Nullable
  public String getLibraryVersion() {
    return libraryVersion;
  }
  
  /**
   * Initializes the optional value for the {@link VulnResourceModel#getDisclosureDateUtc() disclosureDateUtc} attribute.
   * @param disclosureDateUtc The value for disclosureDateUtc
   */
  @com.fasterxml.jackson.annotation.JsonProperty("disclosureDateUtc")
  public VulnResourceModel.Builder setDisclosureDateUtc(@Nullable Date disclosureDateUtc) {
    this.disclosureDateUtc = disclosureDateUtc;
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getDisclosureDateUtc() disclosureDateUtc} attribute.
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapDisclosureDateUtc(UnaryOperator<Date> mapper) {
    Preconditions.checkNotNull(mapper);
    Date disclosureDateUtc = getDisclosureDateUtc();
    if (disclosureDateUtc != null) {
      setDisclosureDateUtc(mapper.apply(disclosureDateUtc));
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getDisclosureDateUtc() disclosureDateUtc} attribute,
   * or {@code null} if not set
   */
  @Nullable
  public Date getDisclosureDateUtc() {
    return disclosureDateUtc;
  }
  
  /**
   * Initializes the optional value for the {@link VulnResourceModel#getVulnMethods() vulnMethods} attribute.
   * @param vulnMethods The value for vulnMethods
   */
  @com.fasterxml.jackson.annotation.JsonProperty("vulnMethods")
  public VulnResourceModel.Builder setVulnMethods(@Nullable Boolean vulnMethods) {
    this.vulnMethods = vulnMethods;
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getVulnMethods() vulnMethods} attribute.
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapVulnMethods(UnaryOperator<Boolean> mapper) {
    Preconditions.checkNotNull(mapper);
    Boolean vulnMethods = getVulnMethods();
    if (vulnMethods != null) {
      setVulnMethods(mapper.apply(vulnMethods));
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getVulnMethods() vulnMethods} attribute,
   * or {@code null} if not set
   */
  @Nullable
  public Boolean getVulnMethods() {
    return vulnMethods;
  }
  
  /**
   * Initializes the optional value for the {@link VulnResourceModel#getCommitHash() commitHash} attribute.
   * @param commitHash The value for commitHash
   */
  @com.fasterxml.jackson.annotation.JsonProperty("commitHash")
  public VulnResourceModel.Builder setCommitHash(@Nullable String commitHash) {
    this.commitHash = commitHash;
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getCommitHash() commitHash} attribute.
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapCommitHash(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String commitHash = getCommitHash();
    if (commitHash != null) {
      setCommitHash(mapper.apply(commitHash));
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getCommitHash() commitHash} attribute,
   * or {@code null} if not set
   */
  @Nullable
  public String getCommitHash() {
    return commitHash;
  }
  
  /**
   * Initializes the value for the {@link VulnResourceModel#getArtifactSeverity() artifactSeverity} attribute.
   * <p><em>If not set, {@code build()} will throw an exception.</em>
   * @param artifactSeverity The value for artifactSeverity 
   */
  @com.fasterxml.jackson.annotation.JsonProperty("artifactSeverity")
  public VulnResourceModel.Builder setArtifactSeverity(ArtifactSeverity artifactSeverity) {
    // A Jackson-supplied null is rejected here just as a direct null is, so a document without
    // this property leaves it unset until build() reports it.
    this.artifactSeverity = Preconditions.checkNotNull(artifactSeverity);
    _unsetProperties.remove(Property.ARTIFACT_SEVERITY);
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Modifies the current value for the {@link VulnResourceModel#getArtifactSeverity() artifactSeverity} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   * @param mapper The modifier function for the value
   */
  public VulnResourceModel.Builder mapArtifactSeverity(UnaryOperator<ArtifactSeverity> mapper) {
    Preconditions.checkNotNull(mapper);
    return setArtifactSeverity(mapper.apply(getArtifactSeverity()));
  }
  
  /**
   * Returns the current value for the {@link VulnResourceModel#getArtifactSeverity() artifactSeverity} attribute.
   * <p><em>If not set, this method will throw an exception.</em>
   */
  public ArtifactSeverity getArtifactSeverity() {
    Preconditions.checkState(!_unsetProperties.contains(Property.ARTIFACT_SEVERITY), "artifactSeverity not set");
    return artifactSeverity;
  }
  
  public VulnResourceModel.Builder mergeFrom(VulnResourceModel value) {
    // A fresh builder is the baseline. A field is copied only when it is unset there or when the
    // incoming value differs from it, so merging never writes a field back to the baseline's
    // value.
    VulnResourceModel_Builder _defaults = new VulnResourceModel.Builder();
    // The order of the two tests matters. While _defaults has no id, _defaults.getId() would
    // throw, so the unset test must short-circuit before the comparison runs.
    if (_defaults._unsetProperties.contains(Property.ID) || !Objects.equals(value.getId(), _defaults.getId())) {
      setId(value.getId());
    }
    if (_defaults._unsetProperties.contains(Property.TITLE) || !Objects.equals(value.getTitle(), _defaults.getTitle())) {
      setTitle(value.getTitle());
    }
    if (_defaults._unsetProperties.contains(Property.CVSS) || !Objects.equals(value.getCvss(), _defaults.getCvss())) {
      setCvss(value.getCvss());
    }
    // Optional fields are copied only when they differ from the baseline. If the baseline cve is
    // null, a null cve in value leaves the current cve in place rather than clearing it.
    if (!Objects.equals(value.getCve(), _defaults.getCve())) {
      setCve(value.getCve());
    }
    if (_defaults._unsetProperties.contains(Property.CVE_STATUS) || !Objects.equals(value.getCveStatus(), _defaults.getCveStatus())) {
      setCveStatus(value.getCveStatus());
    }
    if (!Objects.equals(value.getLibraryName(), _defaults.getLibraryName())) {
      setLibraryName(value.getLibraryName());
    }
    if (!Objects.equals(value.getCoord1(), _defaults.getCoord1())) {
      setCoord1(value.getCoord1());
    }
    if (!Objects.equals(value.getCoord2(), _defaults.getCoord2())) {
      setCoord2(value.getCoord2());
    }
    if (!Objects.equals(value.getLibraryVersion(), _defaults.getLibraryVersion())) {
      setLibraryVersion(value.getLibraryVersion());
    }
    if (!Objects.equals(value.getDisclosureDateUtc(), _defaults.getDisclosureDateUtc())) {
      setDisclosureDateUtc(value.getDisclosureDateUtc());
    }
    if (!Objects.equals(value.getVulnMethods(), _defaults.getVulnMethods())) {
      setVulnMethods(value.getVulnMethods());
    }
    if (!Objects.equals(value.getCommitHash(), _defaults.getCommitHash())) {
      setCommitHash(value.getCommitHash());
    }
    if (_defaults._unsetProperties.contains(Property.ARTIFACT_SEVERITY) || !Objects.equals(value.getArtifactSeverity(), _defaults.getArtifactSeverity())) {
      setArtifactSeverity(value.getArtifactSeverity());
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Fills this builder with the attribute values set on the given builder.
   * Unset required values and absent optional values do not replace current values.
   * @param template The builder from which to copy values
   */
  public VulnResourceModel.Builder mergeFrom(VulnResourceModel.Builder template) {
    // Typed as the abstract class because private members such as _unsetProperties are not
    // inherited. Through a VulnResourceModel.Builder reference they could not be reached, so both
    // the template and _defaults are held by this type.
    VulnResourceModel_Builder base = template;
    VulnResourceModel_Builder _defaults = new VulnResourceModel.Builder();
    // The template's own unset check comes first because template.getId() throws
    // IllegalStateException while id is unset there. A required property the template never set is
    // skipped, and this builder keeps whatever it already holds.
    if (!base._unsetProperties.contains(Property.ID) && (_defaults._unsetProperties.contains(Property.ID) || !Objects.equals(template.getId(), _defaults.getId()))) {
      setId(template.getId());
    }
    if (!base._unsetProperties.contains(Property.TITLE) && (_defaults._unsetProperties.contains(Property.TITLE) || !Objects.equals(template.getTitle(), _defaults.getTitle()))) {
      setTitle(template.getTitle());
    }
    if (!base._unsetProperties.contains(Property.CVSS) && (_defaults._unsetProperties.contains(Property.CVSS) || !Objects.equals(template.getCvss(), _defaults.getCvss()))) {
      setCvss(template.getCvss());
    }
    // As with merging from a value, a template whose cve equals the fresh builder's cve leaves
    // this builder's cve unchanged. A null in the template cannot clear a non-null cve here when
    // the baseline is null.
    if (!Objects.equals(template.getCve(), _defaults.getCve())) {
      setCve(template.getCve());
    }
    if (!base._unsetProperties.contains(Property.CVE_STATUS) && (_defaults._unsetProperties.contains(Property.CVE_STATUS) || !Objects.equals(template.getCveStatus(), _defaults.getCveStatus()))) {
      setCveStatus(template.getCveStatus());
    }
    if (!Objects.equals(template.getLibraryName(), _defaults.getLibraryName())) {
      setLibraryName(template.getLibraryName());
    }
    if (!Objects.equals(template.getCoord1(), _defaults.getCoord1())) {
      setCoord1(template.getCoord1());
    }
    if (!Objects.equals(template.getCoord2(), _defaults.getCoord2())) {
      setCoord2(template.getCoord2());
    }
    if (!Objects.equals(template.getLibraryVersion(), _defaults.getLibraryVersion())) {
      setLibraryVersion(template.getLibraryVersion());
    }
    if (!Objects.equals(template.getDisclosureDateUtc(), _defaults.getDisclosureDateUtc())) {
      setDisclosureDateUtc(template.getDisclosureDateUtc());
    }
    if (!Objects.equals(template.getVulnMethods(), _defaults.getVulnMethods())) {
      setVulnMethods(template.getVulnMethods());
    }
    if (!Objects.equals(template.getCommitHash(), _defaults.getCommitHash())) {
      setCommitHash(template.getCommitHash());
    }
    // The same guard as for id applies: a template without artifactSeverity leaves this builder's
    // value, and its set or unset state, untouched.
    if (!base._unsetProperties.contains(Property.ARTIFACT_SEVERITY) && (_defaults._unsetProperties.contains(Property.ARTIFACT_SEVERITY) || !Objects.equals(template.getArtifactSeverity(), _defaults.getArtifactSeverity()))) {
      setArtifactSeverity(template.getArtifactSeverity());
    }
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Resets the instance to the builder defaults.
   */
  public VulnResourceModel.Builder clear() {
    // Values come from a fresh builder, so any defaults that the Builder constructor sets are
    // restored along with the unset flags.
    VulnResourceModel_Builder _defaults = new VulnResourceModel.Builder();
    id = _defaults.id;
    title = _defaults.title;
    cvss = _defaults.cvss;
    cve = _defaults.cve;
    cveStatus = _defaults.cveStatus;
    libraryName = _defaults.libraryName;
    coord1 = _defaults.coord1;
    coord2 = _defaults.coord2;
    libraryVersion = _defaults.libraryVersion;
    disclosureDateUtc = _defaults.disclosureDateUtc;
    vulnMethods = _defaults.vulnMethods;
    commitHash = _defaults.commitHash;
    artifactSeverity = _defaults.artifactSeverity;
    // The set is final, so it is emptied and refilled in place rather than replaced.
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (VulnResourceModel.Builder) this;
  }
  
  /**
   * Returns a new immutable instance of {@code com.obbevia.api.data.diff.VulnResourceModel} initialized from the value of this builder.
   * @throws IllegalStateException if any required attributes are missing
   */
  public VulnResourceModel build() {
    // The message lists the missing names in enum declaration order, using Property.toString. For
    // example, with only title and cvss unset it reads "Not set: [title, cvss]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }
  
  /**
   * Returns a new {@code com.obbevia.api.data.diff.VulnResourceModel}, possibly lacking some required
   * attributes. Does not trigger validation.
   */
  @VisibleForTesting
  public VulnResourceModel buildPartial() {
    // Unlike build(), this performs no check, so it works even on a builder where nothing has been
    // set.
    return new Partial(this);
  }
  
  /**
   * Fields are final and are taken from the builder when build() runs. Setter calls on the builder
   * afterwards do not reach this instance.
   */
  private static final class Value implements VulnResourceModel {
    private final String id;
    private final String title;
    private final float cvss;
    @Nullable
    private final String cve;
    private final CVEStatus cveStatus;
    @Nullable
    private final String libraryName;
    @Nullable
    private final String coord1;
    @Nullable
    private final String coord2;
    @Nullable
    private final String libraryVersion;
    @Nullable
    private final Date disclosureDateUtc;
    @Nullable
    private final Boolean vulnMethods;
    @Nullable
    private final String commitHash;
    private final ArtifactSeverity artifactSeverity;
    
    private Value(com.obbevia.api.data.diff.VulnResourceModel_Builder builder) {
      this.id = builder.id;
      this.title = builder.title;
      this.cvss = builder.cvss;
      this.cve = builder.cve;
      this.cveStatus = builder.cveStatus;
      this.libraryName = builder.libraryName;
      this.coord1 = builder.coord1;
      this.coord2 = builder.coord2;
      this.libraryVersion = builder.libraryVersion;
      this.disclosureDateUtc = builder.disclosureDateUtc;
      this.vulnMethods = builder.vulnMethods;
      this.commitHash = builder.commitHash;
      this.artifactSeverity = builder.artifactSeverity;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("id")
    @Override
    public String getId() {
      return id;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("title")
    @Override
    public String getTitle() {
      return title;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("cvss")
    @Override
    public float getCvss() {
      return cvss;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("cve")
    @Nullable
    @Override
    public String getCve() {
      return cve;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("cveStatus")
    @Override
    public CVEStatus getCveStatus() {
      return cveStatus;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("libraryName")
    @Nullable
    @Override
    public String getLibraryName() {
      return libraryName;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("coord1")
    @Nullable
    @Override
    public String getCoord1() {
      return coord1;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("coord2")
    @Nullable
    @Override
    public String getCoord2() {
      return coord2;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("libraryVersion")
    @Nullable
    @Override
    public String getLibraryVersion() {
      return libraryVersion;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("disclosureDateUtc")
    @Nullable
    @Override
    public Date getDisclosureDateUtc() {
      return disclosureDateUtc;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("vulnMethods")
    @Nullable
    @Override
    public Boolean getVulnMethods() {
      return vulnMethods;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("commitHash")
    @Nullable
    @Override
    public String getCommitHash() {
      return commitHash;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("artifactSeverity")
    @Override
    public ArtifactSeverity getArtifactSeverity() {
      return artifactSeverity;
    }
    
    @Override
    public boolean equals(Object obj) {
      // A Value equals only another Value. It never equals a Partial or any other implementation
      // of VulnResourceModel, even when every getter returns the same result.
      if (!(obj instanceof Value)) return false;
      Value other = (Value) obj;
      // cvss is boxed into Float, and Float.equals compares bit patterns. NaN therefore equals
      // NaN, but 0.0f and -0.0f are unequal. Objects.hash boxes the same way, so equals and
      // hashCode stay consistent.
      return Objects.equals(id, other.id)
          && Objects.equals(title, other.title)
          && Objects.equals(cvss, other.cvss)
          && Objects.equals(cve, other.cve)
          && Objects.equals(cveStatus, other.cveStatus)
          && Objects.equals(libraryName, other.libraryName)
          && Objects.equals(coord1, other.coord1)
          && Objects.equals(coord2, other.coord2)
          && Objects.equals(libraryVersion, other.libraryVersion)
          && Objects.equals(disclosureDateUtc, other.disclosureDateUtc)
          && Objects.equals(vulnMethods, other.vulnMethods)
          && Objects.equals(commitHash, other.commitHash)
          && Objects.equals(artifactSeverity, other.artifactSeverity);
    }
    
    @Override
    public int hashCode() {
      return Objects.hash(
          id,
          title,
          cvss,
          cve,
          cveStatus,
          libraryName,
          coord1,
          coord2,
          libraryVersion,
          disclosureDateUtc,
          vulnMethods,
          commitHash,
          artifactSeverity);
    }
    
    @Override
    public String toString() {
      // The Joiner skips null entries, so optional fields that are null are left out of the text.
      // With only the required fields set, the output holds five entries.
      return "VulnResourceModel{"
          + com.obbevia.api.data.diff.VulnResourceModel_Builder.COMMA_JOINER.join(
              "id=" + id,
              "title=" + title,
              "cvss=" + cvss,
              cve != null ? "cve=" + cve : null,
              "cveStatus=" + cveStatus,
              libraryName != null ? "libraryName=" + libraryName : null,
              coord1 != null ? "coord1=" + coord1 : null,
              coord2 != null ? "coord2=" + coord2 : null,
              libraryVersion != null ? "libraryVersion=" + libraryVersion : null,
              disclosureDateUtc != null ? "disclosureDateUtc=" + disclosureDateUtc : null,
              vulnMethods != null ? "vulnMethods=" + vulnMethods : null,
              commitHash != null ? "commitHash=" + commitHash : null,
              "artifactSeverity=" + artifactSeverity)
          + "}";
    }
  }
  
  /**
   * Returned by buildPartial(). It keeps its own copy of the unset set so that its getters can
   * refuse properties the builder had not set.
   */
  private static final class Partial implements VulnResourceModel {
    private final String id;
    private final String title;
    private final float cvss;
    @Nullable
    private final String cve;
    private final CVEStatus cveStatus;
    @Nullable
    private final String libraryName;
    @Nullable
    private final String coord1;
    @Nullable
    private final String coord2;
    @Nullable
    private final String libraryVersion;
    @Nullable
    private final Date disclosureDateUtc;
    @Nullable
    private final Boolean vulnMethods;
    @Nullable
    private final String commitHash;
    private final ArtifactSeverity artifactSeverity;
    private final EnumSet<Property> _unsetProperties;
    
    Partial(com.obbevia.api.data.diff.VulnResourceModel_Builder builder) {
      this.id = builder.id;
      this.title = builder.title;
      this.cvss = builder.cvss;
      this.cve = builder.cve;
      this.cveStatus = builder.cveStatus;
      this.libraryName = builder.libraryName;
      this.coord1 = builder.coord1;
      this.coord2 = builder.coord2;
      this.libraryVersion = builder.libraryVersion;
      this.disclosureDateUtc = builder.disclosureDateUtc;
      this.vulnMethods = builder.vulnMethods;
      this.commitHash = builder.commitHash;
      this.artifactSeverity = builder.artifactSeverity;
      // The unset set is cloned so that setting properties on the builder afterwards does not
      // change what this partial reports as missing.
      this._unsetProperties = builder._unsetProperties.clone();
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("id")
    @Override
    public String getId() {
      // Partial getters signal a required property that was never set with
      // UnsupportedOperationException, not the builder's IllegalStateException. Callers catching
      // one will not catch the other.
      if (_unsetProperties.contains(Property.ID)) throw new UnsupportedOperationException("id not set");
      return id;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("title")
    @Override
    public String getTitle() {
      if (_unsetProperties.contains(Property.TITLE)) throw new UnsupportedOperationException("title not set");
      return title;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("cvss")
    @Override
    public float getCvss() {
      if (_unsetProperties.contains(Property.CVSS)) throw new UnsupportedOperationException("cvss not set");
      return cvss;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("cve")
    @Nullable
    @Override
    public String getCve() {
      return cve;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("cveStatus")
    @Override
    public CVEStatus getCveStatus() {
      if (_unsetProperties.contains(Property.CVE_STATUS)) throw new UnsupportedOperationException("cveStatus not set");
      return cveStatus;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("libraryName")
    @Nullable
    @Override
    public String getLibraryName() {
      return libraryName;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("coord1")
    @Nullable
    @Override
    public String getCoord1() {
      return coord1;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("coord2")
    @Nullable
    @Override
    public String getCoord2() {
      return coord2;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("libraryVersion")
    @Nullable
    @Override
    public String getLibraryVersion() {
      return libraryVersion;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("disclosureDateUtc")
    @Nullable
    @Override
    public Date getDisclosureDateUtc() {
      return disclosureDateUtc;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("vulnMethods")
    @Nullable
    @Override
    public Boolean getVulnMethods() {
      return vulnMethods;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("commitHash")
    @Nullable
    @Override
    public String getCommitHash() {
      return commitHash;
    }
    
    @com.fasterxml.jackson.annotation.JsonProperty("artifactSeverity")
    @Override
    public ArtifactSeverity getArtifactSeverity() {
      if (_unsetProperties.contains(Property.ARTIFACT_SEVERITY)) throw new UnsupportedOperationException("artifactSeverity not set");
      return artifactSeverity;
    }
    
    @Override
    public boolean equals(Object obj) {
      // A Partial never equals a Value, even with identical fields. The unset set also takes part
      // in the comparison. One partial with cvss set to 0.0f and one with cvss never set both hold
      // 0.0f, yet they are unequal.
      if (!(obj instanceof Partial)) return false;
      Partial other = (Partial) obj;
      return Objects.equals(id, other.id)
          && Objects.equals(title, other.title)
          && Objects.equals(cvss, other.cvss)
          && Objects.equals(cve, other.cve)
          && Objects.equals(cveStatus, other.cveStatus)
          && Objects.equals(libraryName, other.libraryName)
          && Objects.equals(coord1, other.coord1)
          && Objects.equals(coord2, other.coord2)
          && Objects.equals(libraryVersion, other.libraryVersion)
          && Objects.equals(disclosureDateUtc, other.disclosureDateUtc)
          && Objects.equals(vulnMethods, other.vulnMethods)
          && Objects.equals(commitHash, other.commitHash)
          && Objects.equals(artifactSeverity, other.artifactSeverity)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }
    
    @Override
    public int hashCode() {
      return Objects.hash(
          id,
          title,
          cvss,
          cve,
          cveStatus,
          libraryName,
          coord1,
          coord2,
          libraryVersion,
          disclosureDateUtc,
          vulnMethods,
          commitHash,
          artifactSeverity,
          _unsetProperties);
    }
    
    @Override
    public String toString() {
      // Required properties that were never set are left out just like null optional ones, so the
      // text never shows a field value that was not assigned.
      return "partial VulnResourceModel{"
          + com.obbevia.api.data.diff.VulnResourceModel_Builder.COMMA_JOINER.join(
              !_unsetProperties.contains(Property.ID) ? "id=" + id : null,
              !_unsetProperties.contains(Property.TITLE) ? "title=" + title : null,
              !_unsetProperties.contains(Property.CVSS) ? "cvss=" + cvss : null,
              cve != null ? "cve=" + cve : null,
              !_unsetProperties.contains(Property.CVE_STATUS) ? "cveStatus=" + cveStatus : null,
              libraryName != null ? "libraryName=" + libraryName : null,
              coord1 != null ? "coord1=" + coord1 : null,
              coord2 != null ? "coord2=" + coord2 : null,
              libraryVersion != null ? "libraryVersion=" + libraryVersion : null,
              disclosureDateUtc != null ? "disclosureDateUtc=" + disclosureDateUtc : null,
              vulnMethods != null ? "vulnMethods=" + vulnMethods : null,
              commitHash != null ? "commitHash=" + commitHash : null,
              !_unsetProperties.contains(Property.ARTIFACT_SEVERITY) ? "artifactSeverity=" + artifactSeverity : null)
          + "}";
    }
  }
}
