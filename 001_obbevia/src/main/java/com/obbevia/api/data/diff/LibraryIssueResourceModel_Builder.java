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
 * Base for LibraryIssueResourceModel.Builder, which extends it. Every setter, mapper and merge
 * returns this cast to Builder, so the cast holds only while Builder is the sole subclass that
 * gets instantiated. Three properties (status, type, dependencyMode) are required and must be set
 * before build(). The rest are optional and may stay null.
 */
abstract class LibraryIssueResourceModel_Builder {
    
    /**
     * Creates a new builder from the given object.
     */
    public static LibraryIssueResourceModel.Builder from(LibraryIssueResourceModel value) {
        // Merging a Value copies all three required properties, because a fresh builder has none
        // of them set. For a partial built without some of them, the required getters throw
        // UnsupportedOperationException here.
        return new LibraryIssueResourceModel.Builder().mergeFrom(value);
    }
    
    /**
     * One constant per required property. toString returns the JSON property name, so build()
     * reports missing properties by those names, e.g. "Not set: [status, dependencyMode]".
     */
    private static enum Property {
        STATUS("status"),
        TYPE("type"),
        DEPENDENCY_MODE("dependencyMode");
        
        private final String name;
        
        Property(String name) {
            this.name = name;
        }
        
        public String toString() {
            return name;
        }
        
    }
    
    /**
     * skipNulls lets toString pass null for an absent property and have it dropped along with its
     * separator. With all optionals null, Value.toString gives
     * "LibraryIssueResourceModel{status=A, type=B, dependencyMode=C}".
     */
    private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();
    /**
     * The three required fields hold null until set. Whether they are set is read from
     * _unsetProperties, never from a null check.
     */
    private IssueStatus status;
    private IssueType type;
    private IssueLibraryDependencyMode dependencyMode;
    /**
     * Optional fields: null means absent. Every merge and mapper treats null as "nothing to copy
     * or map".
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
     * Starts with every required property and shrinks as each setter succeeds. build() succeeds
     * only once it is empty. clear() refills it from a fresh builder.
     */
    private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);
    
    /**
     * Jackson deserializes through these setters. JSON lacking "status" leaves STATUS in
     * _unsetProperties, so build() later fails with IllegalStateException.
     */
    @JsonProperty("status")
    public LibraryIssueResourceModel.Builder setStatus(IssueStatus status) {
        // A null argument throws NullPointerException before anything changes, so the field and
        // _unsetProperties stay as they were.
        this.status = Preconditions.checkNotNull(status);
        _unsetProperties.remove(Property.STATUS);
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "status", using a mapping function that takes the previous value.
     */
    public LibraryIssueResourceModel.Builder mapStatus(UnaryOperator<IssueStatus> mapper) {
        // getStatus throws IllegalStateException when status is unset, so the mapper is never
        // called in that case. A mapper returning null throws NullPointerException from setStatus.
        Preconditions.checkNotNull(mapper);
        return setStatus(mapper.apply(getStatus()));
    }
    
    /**
     * Returns the "status" property.
     * @throws java.lang.IllegalStateException if "status" is not set.
     */
    public IssueStatus getStatus() {
        // Guards against returning the placeholder null of an unset required field.
        Preconditions.checkState(!_unsetProperties.contains(Property.STATUS), "status not set");
        return status;
    }
    
    @JsonProperty("type")
    public LibraryIssueResourceModel.Builder setType(IssueType type) {
        // Same rule as setStatus: null is rejected before the field or the unset set change.
        this.type = Preconditions.checkNotNull(type);
        _unsetProperties.remove(Property.TYPE);
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "type", using a mapping function that takes the previous value.
     */
    public LibraryIssueResourceModel.Builder mapType(UnaryOperator<IssueType> mapper) {
        // Throws IllegalStateException if type is unset. A null result from the mapper is rejected
        // by setType.
        Preconditions.checkNotNull(mapper);
        return setType(mapper.apply(getType()));
    }
    
    /**
     * Returns the "type" property.
     * @throws java.lang.IllegalStateException if "type" is not set.
     */
    public IssueType getType() {
        Preconditions.checkState(!_unsetProperties.contains(Property.TYPE), "type not set");
        return type;
    }
    
    @JsonProperty("dependencyMode")
    public LibraryIssueResourceModel.Builder setDependencyMode(IssueLibraryDependencyMode dependencyMode) {
        // Same rule as setStatus: null is rejected before the field or the unset set change.
        this.dependencyMode = Preconditions.checkNotNull(dependencyMode);
        _unsetProperties.remove(Property.DEPENDENCY_MODE);
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "dependencyMode", using a mapping function that takes the previous value.
     */
    public LibraryIssueResourceModel.Builder mapDependencyMode(UnaryOperator<IssueLibraryDependencyMode> mapper) {
        // Throws IllegalStateException if dependencyMode is unset. A null result from the mapper
        // is rejected by setDependencyMode.
        Preconditions.checkNotNull(mapper);
        return setDependencyMode(mapper.apply(getDependencyMode()));
    }
    
    /**
     * Returns the "dependencyMode" property.
     * @throws java.lang.IllegalStateException if "dependencyMode" is not set.
     */
    public IssueLibraryDependencyMode getDependencyMode() {
        Preconditions.checkState(!_unsetProperties.contains(Property.DEPENDENCY_MODE), "dependencyMode not set");
        return dependencyMode;
    }
    
    @JsonProperty("issueSeverity")
    public LibraryIssueResourceModel.Builder setIssueSeverity(@Nullable Float issueSeverity) {
        // Null is accepted and clears the value. No property is tracked in _unsetProperties.
        this.issueSeverity = issueSeverity;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "issueSeverity", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapIssueSeverity(UnaryOperator<Float> mapper) {
        // The mapper is checked even when the value is null and the mapper would not run.
        Preconditions.checkNotNull(mapper);
        Float issueSeverity = getIssueSeverity();
        // A mapper returning null clears issueSeverity, since setIssueSeverity accepts null.
        if (issueSeverity != null) {
            setIssueSeverity(mapper.apply(issueSeverity));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "issueSeverity" property. May be null.
     */
    @Nullable
    public Float getIssueSeverity() {
        return this.issueSeverity;
    }
    
    @JsonProperty("libraryName")
    public LibraryIssueResourceModel.Builder setLibraryName(@Nullable String libraryName) {
        this.libraryName = libraryName;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "libraryName", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapLibraryName(UnaryOperator<String> mapper) {
        Preconditions.checkNotNull(mapper);
        String libraryName = getLibraryName();
        // As with issueSeverity, a null result from the mapper clears the value.
        if (libraryName != null) {
            setLibraryName(mapper.apply(libraryName));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "libraryName" property. May be null.
     */
    @Nullable
    public String getLibraryName() {
        return this.libraryName;
    }
    
    @JsonProperty("libraryVersion")
    public LibraryIssueResourceModel.Builder setLibraryVersion(@Nullable String libraryVersion) {
        this.libraryVersion = libraryVersion;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "libraryVersion", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapLibraryVersion(UnaryOperator<String> mapper) {
        Preconditions.checkNotNull(mapper);
        String libraryVersion = getLibraryVersion();
        if (libraryVersion != null) {
            setLibraryVersion(mapper.apply(libraryVersion));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "libraryVersion" property. May be null.
     */
    @Nullable
    public String getLibraryVersion() {
        return this.libraryVersion;
    }
    
    @JsonProperty("libraryReleaseDate")
    public LibraryIssueResourceModel.Builder setLibraryReleaseDate(@Nullable Date libraryReleaseDate) {
        this.libraryReleaseDate = libraryReleaseDate;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "libraryReleaseDate", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapLibraryReleaseDate(UnaryOperator<Date> mapper) {
        Preconditions.checkNotNull(mapper);
        Date libraryReleaseDate = getLibraryReleaseDate();
        if (libraryReleaseDate != null) {
            setLibraryReleaseDate(mapper.apply(libraryReleaseDate));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "libraryReleaseDate" property. May be null.
     */
    @Nullable
    public Date getLibraryReleaseDate() {
        return this.libraryReleaseDate;
    }
    
    @JsonProperty("coordinateType")
    public LibraryIssueResourceModel.Builder setCoordinateType(@Nullable CoordinateType coordinateType) {
        this.coordinateType = coordinateType;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "coordinateType", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapCoordinateType(UnaryOperator<CoordinateType> mapper) {
        Preconditions.checkNotNull(mapper);
        CoordinateType coordinateType = getCoordinateType();
        if (coordinateType != null) {
            setCoordinateType(mapper.apply(coordinateType));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "coordinateType" property. May be null.
     */
    @Nullable
    public CoordinateType getCoordinateType() {
        return this.coordinateType;
    }
    
    @JsonProperty("coord1")
    public LibraryIssueResourceModel.Builder setCoord1(@Nullable String coord1) {
        this.coord1 = coord1;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "coord1", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapCoord1(UnaryOperator<String> mapper) {
        Preconditions.checkNotNull(mapper);
        String coord1 = getCoord1();
        if (coord1 != null) {
            setCoord1(mapper.apply(coord1));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "coord1" property. May be null.
     */
    @Nullable
    public String getCoord1() {
        return this.coord1;
    }
    
    @JsonProperty("coord2")
    public LibraryIssueResourceModel.Builder setCoord2(@Nullable String coord2) {
        this.coord2 = coord2;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "coord2", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapCoord2(UnaryOperator<String> mapper) {
        Preconditions.checkNotNull(mapper);
        String coord2 = getCoord2();
        if (coord2 != null) {
            setCoord2(mapper.apply(coord2));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "coord2" property. May be null.
     */
    @Nullable
    public String getCoord2() {
        return this.coord2;
    }
    
    @JsonProperty("latestVersion")
    public LibraryIssueResourceModel.Builder setLatestVersion(@Nullable String latestVersion) {
        this.latestVersion = latestVersion;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "latestVersion", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapLatestVersion(UnaryOperator<String> mapper) {
        Preconditions.checkNotNull(mapper);
        String latestVersion = getLatestVersion();
        if (latestVersion != null) {
            setLatestVersion(mapper.apply(latestVersion));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "latestVersion" property. May be null.
     */
    @Nullable
    public String getLatestVersion() {
        return this.latestVersion;
    }
    
    @JsonProperty("latestReleaseDate")
    public LibraryIssueResourceModel.Builder setLatestReleaseDate(@Nullable Date latestReleaseDate) {
        this.latestReleaseDate = latestReleaseDate;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "latestReleaseDate", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapLatestReleaseDate(UnaryOperator<Date> mapper) {
        Preconditions.checkNotNull(mapper);
        Date latestReleaseDate = getLatestReleaseDate();
        if (latestReleaseDate != null) {
            setLatestReleaseDate(mapper.apply(latestReleaseDate));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "latestReleaseDate" property. May be null.
     */
    @Nullable
    public Date getLatestReleaseDate() {
        return this.latestReleaseDate;
    }
    
    @JsonProperty("commitHash")
    public LibraryIssueResourceModel.Builder setCommitHash(@Nullable String commitHash) {
        this.commitHash = commitHash;
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Sets the new value of "commitHash", using a mapping function that takes the previous value.<div>If the value is currently not set, the unary operator is not evaluated, and the builder isn't modified. This is similar to {@link java.util.Optional#ifPresent(Consumer)}</div>
     * @param mapper the operator that transform the new value. May not be null.
     */
    public LibraryIssueResourceModel.Builder mapCommitHash(UnaryOperator<String> mapper) {
        Preconditions.checkNotNull(mapper);
        String commitHash = getCommitHash();
        if (commitHash != null) {
            setCommitHash(mapper.apply(commitHash));
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns the "commitHash" property. May be null.
     */
    @Nullable
    public String getCommitHash() {
        return this.commitHash;
    }
    
    /**
     * Fills the builder with the values from the given instance.
     */
    public LibraryIssueResourceModel.Builder mergeFrom(LibraryIssueResourceModel value) {
        // A fresh builder supplies the baseline. A property is copied only if the fresh builder
        // lacks it (required) or holds a different value. Optional nulls in value therefore never
        // overwrite non-null values already in this builder. E.g. merging libraryName=null into a
        // builder holding "x" keeps "x".
        LibraryIssueResourceModel_Builder _defaults = new LibraryIssueResourceModel.Builder();
        // Required properties are always unset in _defaults, so this condition always copies them.
        // A Value never holds null there, so setStatus does not throw.
        if ((_defaults._unsetProperties.contains(Property.STATUS) || !Objects.equals(value.getStatus(), _defaults.getStatus()))) {
            setStatus(value.getStatus());
        }
        if ((_defaults._unsetProperties.contains(Property.TYPE) || !Objects.equals(value.getType(), _defaults.getType()))) {
            setType(value.getType());
        }
        if ((_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE) || !Objects.equals(value.getDependencyMode(), _defaults.getDependencyMode()))) {
            setDependencyMode(value.getDependencyMode());
        }
        // Skips when value's issueSeverity equals the fresh builder's, i.e. when it is null.
        if ((!Objects.equals(value.getIssueSeverity(), _defaults.getIssueSeverity()))) {
            setIssueSeverity(value.getIssueSeverity());
        }
        if ((!Objects.equals(value.getLibraryName(), _defaults.getLibraryName()))) {
            setLibraryName(value.getLibraryName());
        }
        if ((!Objects.equals(value.getLibraryVersion(), _defaults.getLibraryVersion()))) {
            setLibraryVersion(value.getLibraryVersion());
        }
        if ((!Objects.equals(value.getLibraryReleaseDate(), _defaults.getLibraryReleaseDate()))) {
            setLibraryReleaseDate(value.getLibraryReleaseDate());
        }
        if ((!Objects.equals(value.getCoordinateType(), _defaults.getCoordinateType()))) {
            setCoordinateType(value.getCoordinateType());
        }
        if ((!Objects.equals(value.getCoord1(), _defaults.getCoord1()))) {
            setCoord1(value.getCoord1());
        }
        if ((!Objects.equals(value.getCoord2(), _defaults.getCoord2()))) {
            setCoord2(value.getCoord2());
        }
        if ((!Objects.equals(value.getLatestVersion(), _defaults.getLatestVersion()))) {
            setLatestVersion(value.getLatestVersion());
        }
        if ((!Objects.equals(value.getLatestReleaseDate(), _defaults.getLatestReleaseDate()))) {
            setLatestReleaseDate(value.getLatestReleaseDate());
        }
        if ((!Objects.equals(value.getCommitHash(), _defaults.getCommitHash()))) {
            setCommitHash(value.getCommitHash());
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Fills the builder with the values from the given builder, skipping required properties it has not set.
     */
    public LibraryIssueResourceModel.Builder mergeFrom(LibraryIssueResourceModel.Builder template) {
        // The template is typed as the base class so its private _unsetProperties can be read.
        LibraryIssueResourceModel_Builder base = template;
        // Same baseline rule as mergeFrom(value). Optional nulls in the template leave this
        // builder's values untouched.
        LibraryIssueResourceModel_Builder _defaults = new LibraryIssueResourceModel.Builder();
        // Skips required properties the template has not set. Its getter would throw
        // IllegalStateException, and copying its placeholder null would fail setStatus.
        if (!base._unsetProperties.contains(Property.STATUS) && (_defaults._unsetProperties.contains(Property.STATUS) || !Objects.equals(template.getStatus(), _defaults.getStatus()))) {
            setStatus(template.getStatus());
        }
        if (!base._unsetProperties.contains(Property.TYPE) && (_defaults._unsetProperties.contains(Property.TYPE) || !Objects.equals(template.getType(), _defaults.getType()))) {
            setType(template.getType());
        }
        if (!base._unsetProperties.contains(Property.DEPENDENCY_MODE) && (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE) || !Objects.equals(template.getDependencyMode(), _defaults.getDependencyMode()))) {
            setDependencyMode(template.getDependencyMode());
        }
        // An optional property is copied only when non-null in the template. A template cannot
        // clear an optional value here.
        if ((!Objects.equals(template.getIssueSeverity(), _defaults.getIssueSeverity()))) {
            setIssueSeverity(template.getIssueSeverity());
        }
        if ((!Objects.equals(template.getLibraryName(), _defaults.getLibraryName()))) {
            setLibraryName(template.getLibraryName());
        }
        if ((!Objects.equals(template.getLibraryVersion(), _defaults.getLibraryVersion()))) {
            setLibraryVersion(template.getLibraryVersion());
        }
        if ((!Objects.equals(template.getLibraryReleaseDate(), _defaults.getLibraryReleaseDate()))) {
            setLibraryReleaseDate(template.getLibraryReleaseDate());
        }
        if ((!Objects.equals(template.getCoordinateType(), _defaults.getCoordinateType()))) {
            setCoordinateType(template.getCoordinateType());
        }
        if ((!Objects.equals(template.getCoord1(), _defaults.getCoord1()))) {
            setCoord1(template.getCoord1());
        }
        if ((!Objects.equals(template.getCoord2(), _defaults.getCoord2()))) {
            setCoord2(template.getCoord2());
        }
        if ((!Objects.equals(template.getLatestVersion(), _defaults.getLatestVersion()))) {
            setLatestVersion(template.getLatestVersion());
        }
        if ((!Objects.equals(template.getLatestReleaseDate(), _defaults.getLatestReleaseDate()))) {
            setLatestReleaseDate(template.getLatestReleaseDate());
        }
        if ((!Objects.equals(template.getCommitHash(), _defaults.getCommitHash()))) {
            setCommitHash(template.getCommitHash());
        }
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Resets the state of this builder.
     */
    public LibraryIssueResourceModel.Builder clear() {
        // Values come from a fresh builder, not hard-coded nulls, so clear() leaves exactly the
        // state a new Builder would have.
        LibraryIssueResourceModel_Builder _defaults = new LibraryIssueResourceModel.Builder();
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
        // The set is emptied and refilled in place rather than replaced because the field is
        // final.
        _unsetProperties.clear();
        _unsetProperties.addAll(_defaults._unsetProperties);
        return (LibraryIssueResourceModel.Builder) this;
    }
    
    /**
     * Returns a newly-created {@link LibraryIssueResourceModel} based on the contents of the {@code LibraryIssueResourceModel.Builder}.
     */
    public LibraryIssueResourceModel build() {
        // The message lists the missing required properties by JSON name, e.g. "Not set: [type]".
        Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
        // Value copies field references from the builder. Later builder changes to a property do
        // not reach a built Value.
        return new Value(this);
    }
    
    /**
     * Returns a newly-created partial {@link LibraryIssueResourceModel} for use in unit tests.
     */
    @VisibleForTesting
    public LibraryIssueResourceModel buildPartial() {
        // No required-property check. Getters of the result throw UnsupportedOperationException
        // for required properties left unset.
        return new Partial(this);
    }
    
    /**
     * Immutable result of build(). All three required fields are non-null because build() checks
     * them and the setters reject null.
     */
    private static final class Value implements LibraryIssueResourceModel {
        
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
        
        /**
         * Called only after build() has verified that _unsetProperties is empty.
         */
        private Value(LibraryIssueResourceModel_Builder builder) {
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
        }
        
        @Override
        @JsonProperty("status")
        public IssueStatus getStatus() {
            return this.status;
        }
        
        @Override
        @JsonProperty("type")
        public IssueType getType() {
            return this.type;
        }
        
        @Override
        @JsonProperty("dependencyMode")
        public IssueLibraryDependencyMode getDependencyMode() {
            return this.dependencyMode;
        }
        
        @Override
        @JsonProperty("issueSeverity")
        @Nullable
        public Float getIssueSeverity() {
            return this.issueSeverity;
        }
        
        @Override
        @JsonProperty("libraryName")
        @Nullable
        public String getLibraryName() {
            return this.libraryName;
        }
        
        @Override
        @JsonProperty("libraryVersion")
        @Nullable
        public String getLibraryVersion() {
            return this.libraryVersion;
        }
        
        @Override
        @JsonProperty("libraryReleaseDate")
        @Nullable
        public Date getLibraryReleaseDate() {
            return this.libraryReleaseDate;
        }
        
        @Override
        @JsonProperty("coordinateType")
        @Nullable
        public CoordinateType getCoordinateType() {
            return this.coordinateType;
        }
        
        @Override
        @JsonProperty("coord1")
        @Nullable
        public String getCoord1() {
            return this.coord1;
        }
        
        @Override
        @JsonProperty("coord2")
        @Nullable
        public String getCoord2() {
            return this.coord2;
        }
        
        @Override
        @JsonProperty("latestVersion")
        @Nullable
        public String getLatestVersion() {
            return this.latestVersion;
        }
        
        @Override
        @JsonProperty("latestReleaseDate")
        @Nullable
        public Date getLatestReleaseDate() {
            return this.latestReleaseDate;
        }
        
        @Override
        @JsonProperty("commitHash")
        @Nullable
        public String getCommitHash() {
            return this.commitHash;
        }
        
        /**
         * Compares all thirteen properties. A Partial never equals a Value with the same contents,
         * because the instanceof test rejects it.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Value)) {
                return false;
            }
            Value other = (Value) obj;
            return (Objects.equals(status, other.status)) && (Objects.equals(type, other.type)) && (Objects.equals(dependencyMode, other.dependencyMode)) && (Objects.equals(issueSeverity, other.issueSeverity)) && (Objects.equals(libraryName, other.libraryName)) && (Objects.equals(libraryVersion, other.libraryVersion)) && (Objects.equals(libraryReleaseDate, other.libraryReleaseDate)) && (Objects.equals(coordinateType, other.coordinateType)) && (Objects.equals(coord1, other.coord1)) && (Objects.equals(coord2, other.coord2)) && (Objects.equals(latestVersion, other.latestVersion)) && (Objects.equals(latestReleaseDate, other.latestReleaseDate)) && (Objects.equals(commitHash, other.commitHash));
        }
        
        /**
         * Uses the same thirteen properties as equals, so equal Values hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(status, type, dependencyMode, issueSeverity, libraryName, libraryVersion, libraryReleaseDate, coordinateType, coord1, coord2, latestVersion, latestReleaseDate, commitHash);
        }
        
        /**
         * Required properties are always printed. Optional ones appear only when non-null.
         */
        @Override
        public String toString() {
            return "LibraryIssueResourceModel" + "{"
                    + COMMA_JOINER.join("status=" + status,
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
                            commitHash != null ? "commitHash=" + commitHash : null)
                    + "}";
        }
        
    }
    
    /**
     * Result of buildPartial(). It may lack required properties and tracks which ones, so access
     * to a missing one fails loudly instead of returning null.
     */
    private static final class Partial implements LibraryIssueResourceModel {
        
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
        
        /**
         * Private copy of the builder's set at buildPartial() time.
         */
        private final EnumSet<Property> _unsetProperties;
        
        Partial(LibraryIssueResourceModel_Builder builder) {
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
            // Cloned so later setter or clear() calls on the builder cannot change which
            // properties this partial reports as unset.
            this._unsetProperties = builder._unsetProperties.clone();
        }
        
        @Override
        @JsonProperty("status")
        public IssueStatus getStatus() {
            // Throws UnsupportedOperationException, not the builder's IllegalStateException, when
            // status was not set.
            if (_unsetProperties.contains(Property.STATUS)) {
                throw new UnsupportedOperationException("status not set");
            }
            return this.status;
        }
        
        @Override
        @JsonProperty("type")
        public IssueType getType() {
            if (_unsetProperties.contains(Property.TYPE)) {
                throw new UnsupportedOperationException("type not set");
            }
            return this.type;
        }
        
        @Override
        @JsonProperty("dependencyMode")
        public IssueLibraryDependencyMode getDependencyMode() {
            if (_unsetProperties.contains(Property.DEPENDENCY_MODE)) {
                throw new UnsupportedOperationException("dependencyMode not set");
            }
            return this.dependencyMode;
        }
        
        @Override
        @JsonProperty("issueSeverity")
        @Nullable
        public Float getIssueSeverity() {
            return this.issueSeverity;
        }
        
        @Override
        @JsonProperty("libraryName")
        @Nullable
        public String getLibraryName() {
            return this.libraryName;
        }
        
        @Override
        @JsonProperty("libraryVersion")
        @Nullable
        public String getLibraryVersion() {
            return this.libraryVersion;
        }
        
        @Override
        @JsonProperty("libraryReleaseDate")
        @Nullable
        public Date getLibraryReleaseDate() {
            return this.libraryReleaseDate;
        }
        
        @Override
        @JsonProperty("coordinateType")
        @Nullable
        public CoordinateType getCoordinateType() {
            return this.coordinateType;
        }
        
        @Override
        @JsonProperty("coord1")
        @Nullable
        public String getCoord1() {
            return this.coord1;
        }
        
        @Override
        @JsonProperty("coord2")
        @Nullable
        public String getCoord2() {
            return this.coord2;
        }
        
        @Override
        @JsonProperty("latestVersion")
        @Nullable
        public String getLatestVersion() {
            return this.latestVersion;
        }
        
        @Override
        @JsonProperty("latestReleaseDate")
        @Nullable
        public Date getLatestReleaseDate() {
            return this.latestReleaseDate;
        }
        
        @Override
        @JsonProperty("commitHash")
        @Nullable
        public String getCommitHash() {
            return this.commitHash;
        }
        
        /**
         * Also compares the unset sets. Two partials with equal fields differ if one had status
         * set to nothing while the other left it unset.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Partial)) {
                return false;
            }
            Partial other = (Partial) obj;
            return (Objects.equals(status, other.status)) && (Objects.equals(type, other.type)) && (Objects.equals(dependencyMode, other.dependencyMode)) && (Objects.equals(issueSeverity, other.issueSeverity)) && (Objects.equals(libraryName, other.libraryName)) && (Objects.equals(libraryVersion, other.libraryVersion)) && (Objects.equals(libraryReleaseDate, other.libraryReleaseDate)) && (Objects.equals(coordinateType, other.coordinateType)) && (Objects.equals(coord1, other.coord1)) && (Objects.equals(coord2, other.coord2)) && (Objects.equals(latestVersion, other.latestVersion)) && (Objects.equals(latestReleaseDate, other.latestReleaseDate)) && (Objects.equals(commitHash, other.commitHash)) && Objects.equals(_unsetProperties, other._unsetProperties);
        }
        
        /**
         * Includes _unsetProperties to match equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(status, type, dependencyMode, issueSeverity, libraryName, libraryVersion, libraryReleaseDate, coordinateType, coord1, coord2, latestVersion, latestReleaseDate, commitHash, _unsetProperties);
        }
        
        /**
         * Unset required properties are omitted instead of printed as null. The "partial" prefix
         * tells it apart from a Value in logs.
         */
        @Override
        public String toString() {
            return "partial LibraryIssueResourceModel" + "{"
                    + COMMA_JOINER.join(!_unsetProperties.contains(Property.STATUS) ? "status=" + status : null,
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
                            commitHash != null ? "commitHash=" + commitHash : null)
                    + "}";
        }
        
    }
    
}
