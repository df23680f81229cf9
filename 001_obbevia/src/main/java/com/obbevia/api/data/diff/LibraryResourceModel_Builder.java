/*
 * Holds the state behind LibraryResourceModel.Builder. It tracks eight required properties in an
 * EnumSet of unset properties, and commitHash is an optional, nullable extra that is never
 * tracked. Each setter rejects null, marks its property as set and returns the builder for
 * chaining. Getters and map methods throw IllegalStateException until their property has been set.
 * build() needs every required property set and copies the fields into an immutable Value,
 * buildPartial() copies whatever is set into a Partial, mergeFrom copies from a model or another
 * builder, and clear restores the state of a freshly made builder.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.evidence.CoordinateType;
import com.obbevia.api.data.evidence.LanguageType;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Every mutator returns this cast to LibraryResourceModel.Builder, so an instance of any other
 * subclass would fail that cast with ClassCastException on the first setter call.
 */
abstract class LibraryResourceModel_Builder {
  /** Returns a new {@link LibraryResourceModel.Builder} instance based on the state of {@code value}. */
  public static LibraryResourceModel.Builder from(LibraryResourceModel value) {
    // Starts from a fresh builder and lets mergeFrom copy every property. If value is a Partial
    // with an unset property, its getter throws UnsupportedOperationException during the merge.
    return new LibraryResourceModel.Builder().mergeFrom(value);
  }

  /**
   * Has one constant per required property, and commitHash has none because it may stay null.
   * toString yields the property name, so the message from build() reads like "Not set: [coord1,
   * coord2]", in declaration order since EnumSet iterates that way.
   */
  private enum Property {
    NAME("name"),
    VERSION("version"),
    INSTANCE_REF("instanceRef"),
    LANGUAGE_TYPE("languageType"),
    COORDINATE_TYPE("coordinateType"),
    COORD1("coord1"),
    COORD2("coord2"),
    DEPENDENCY_MODE("dependencyMode"),
    ;

    private final String name;

    private Property(String name) {
      this.name = name;
    }

    @Override public String toString() {
      return name;
    }
  }

  /**
   * Omitted toString parts are passed as null and skipNulls drops them, so no empty entries or
   * doubled ", " separators appear.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();

  /** Constructs a new builder. */
  LibraryResourceModel_Builder() {
  }

  private String name;
  private String version;
  /**
   * Optional and untracked: null simply means no commit hash, and build() never complains about
   * it.
   */
  @Nullable private String commitHash = null;
  private String instanceRef;
  private LanguageType languageType;
  private CoordinateType coordinateType;
  private String coord1;
  private String coord2;
  private IssueLibraryDependencyMode dependencyMode;
  /**
   * Starts with all eight properties. Each setter removes its own entry, and only clear() adds
   * entries back, so an empty set is exactly the condition build() requires.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /** Sets the value to be returned by {@link LibraryResourceModel#getName()}. */
  @JsonProperty("name")
  public LibraryResourceModel.Builder setName(String name) {
    // checkNotNull throws NullPointerException before anything is assigned, so a rejected null
    // leaves both the field and its unset flag unchanged.
    this.name = Preconditions.checkNotNull(name);
    _unsetProperties.remove(Property.NAME);
    // Returning the concrete builder type lets calls chain, as in setName(n).setVersion(v).
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link LibraryResourceModel#getName()} to the
   * result of calling {@link UnaryOperator#apply} on the old value.
   */
  public LibraryResourceModel.Builder mapName(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    // getName() runs first and throws IllegalStateException if name is unset, so the mapper only
    // ever sees a real value. Its result goes back through setName, so a mapper returning null
    // causes NullPointerException.
    return setName(mapper.apply(getName()));
  }

  /** Returns the value that will be returned by {@link LibraryResourceModel#getName()}. */
  public String getName() {
    // The field alone cannot tell unset from set, since both can look the same before the first
    // set. The unset flag is therefore the only source of truth here.
    Preconditions.checkState(!_unsetProperties.contains(Property.NAME), "name not set");
    return name;
  }

  /** Sets the value to be returned by {@link LibraryResourceModel#getVersion()}. */
  @JsonProperty("version")
  public LibraryResourceModel.Builder setVersion(String version) {
    this.version = Preconditions.checkNotNull(version);
    _unsetProperties.remove(Property.VERSION);
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link LibraryResourceModel#getVersion()} to the
   * result of calling {@link UnaryOperator#apply} on the old value.
   */
  public LibraryResourceModel.Builder mapVersion(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    return setVersion(mapper.apply(getVersion()));
  }

  /** Returns the value that will be returned by {@link LibraryResourceModel#getVersion()}. */
  public String getVersion() {
    Preconditions.checkState(!_unsetProperties.contains(Property.VERSION), "version not set");
    return version;
  }

  /** Sets the value to be returned by {@link LibraryResourceModel#getCommitHash()}. */
  @JsonProperty("commitHash")
  public LibraryResourceModel.Builder setCommitHash(@Nullable String commitHash) {
    // Accepts null, which turns the hash back into absent. Because commitHash is untracked,
    // _unsetProperties is left alone.
    this.commitHash = commitHash;
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link LibraryResourceModel#getCommitHash()} to the
   * result of calling {@link UnaryOperator#apply} on the old value.
   */
  public LibraryResourceModel.Builder mapCommitHash(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    String commitHash = getCommitHash();
    // The mapper is skipped while the hash is null, so it never receives null. It may return null,
    // which clears the hash.
    if (commitHash != null) {
      setCommitHash(mapper.apply(commitHash));
    }
    return (LibraryResourceModel.Builder) this;
  }

  /** Returns the value that will be returned by {@link LibraryResourceModel#getCommitHash()}. */
  @Nullable
  public String getCommitHash() {
    return commitHash;
  }

  /** Sets the value to be returned by {@link LibraryResourceModel#getInstanceRef()}. */
  @JsonProperty("instanceRef")
  public LibraryResourceModel.Builder setInstanceRef(String instanceRef) {
    this.instanceRef = Preconditions.checkNotNull(instanceRef);
    _unsetProperties.remove(Property.INSTANCE_REF);
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link LibraryResourceModel#getInstanceRef()} to the
   * result of calling {@link UnaryOperator#apply} on the old value.
   */
  public LibraryResourceModel.Builder mapInstanceRef(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    return setInstanceRef(mapper.apply(getInstanceRef()));
  }

  /** Returns the value that will be returned by {@link LibraryResourceModel#getInstanceRef()}. */
  public String getInstanceRef() {
    Preconditions.checkState(!_unsetProperties.contains(Property.INSTANCE_REF), "instanceRef not set");
    return instanceRef;
  }

  /** Sets the value to be returned by {@link LibraryResourceModel#getLanguageType()}. */
  @JsonProperty("languageType")
  public LibraryResourceModel.Builder setLanguageType(LanguageType languageType) {
    this.languageType = Preconditions.checkNotNull(languageType);
    _unsetProperties.remove(Property.LANGUAGE_TYPE);
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link LibraryResourceModel#getLanguageType()} to the
   * result of calling {@link UnaryOperator#apply} on the old value.
   */
  public LibraryResourceModel.Builder mapLanguageType(UnaryOperator<LanguageType> mapper) {
    Preconditions.checkNotNull(mapper);
    return setLanguageType(mapper.apply(getLanguageType()));
  }

  /** Returns the value that will be returned by {@link LibraryResourceModel#getLanguageType()}. */
  public LanguageType getLanguageType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.LANGUAGE_TYPE), "languageType not set");
    return languageType;
  }

  /** Sets the value to be returned by {@link LibraryResourceModel#getCoordinateType()}. */
  @JsonProperty("coordinateType")
  public LibraryResourceModel.Builder setCoordinateType(CoordinateType coordinateType) {
    this.coordinateType = Preconditions.checkNotNull(coordinateType);
    _unsetProperties.remove(Property.COORDINATE_TYPE);
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link LibraryResourceModel#getCoordinateType()} to the
   * result of calling {@link UnaryOperator#apply} on the old value.
   */
  public LibraryResourceModel.Builder mapCoordinateType(UnaryOperator<CoordinateType> mapper) {
    Preconditions.checkNotNull(mapper);
    return setCoordinateType(mapper.apply(getCoordinateType()));
  }

  /** Returns the value that will be returned by {@link LibraryResourceModel#getCoordinateType()}. */
  public CoordinateType getCoordinateType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.COORDINATE_TYPE), "coordinateType not set");
    return coordinateType;
  }

  /** Sets the value to be returned by {@link LibraryResourceModel#getCoord1()}. */
  @JsonProperty("coord1")
  public LibraryResourceModel.Builder setCoord1(String coord1) {
    this.coord1 = Preconditions.checkNotNull(coord1);
    _unsetProperties.remove(Property.COORD1);
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link LibraryResourceModel#getCoord1()} to the
   * result of calling {@link UnaryOperator#apply} on the old value.
   */
  public LibraryResourceModel.Builder mapCoord1(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    return setCoord1(mapper.apply(getCoord1()));
  }

  /** Returns the value that will be returned by {@link LibraryResourceModel#getCoord1()}. */
  public String getCoord1() {
    Preconditions.checkState(!_unsetProperties.contains(Property.COORD1), "coord1 not set");
    return coord1;
  }

  /** Sets the value to be returned by {@link LibraryResourceModel#getCoord2()}. */
  @JsonProperty("coord2")
  public LibraryResourceModel.Builder setCoord2(String coord2) {
    this.coord2 = Preconditions.checkNotNull(coord2);
    _unsetProperties.remove(Property.COORD2);
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link LibraryResourceModel#getCoord2()} to the
   * result of calling {@link UnaryOperator#apply} on the old value.
   */
  public LibraryResourceModel.Builder mapCoord2(UnaryOperator<String> mapper) {
    Preconditions.checkNotNull(mapper);
    return setCoord2(mapper.apply(getCoord2()));
  }

  /** Returns the value that will be returned by {@link LibraryResourceModel#getCoord2()}. */
  public String getCoord2() {
    Preconditions.checkState(!_unsetProperties.contains(Property.COORD2), "coord2 not set");
    return coord2;
  }

  /** Sets the value to be returned by {@link LibraryResourceModel#getDependencyMode()}. */
  @JsonProperty("dependencyMode")
  public LibraryResourceModel.Builder setDependencyMode(IssueLibraryDependencyMode dependencyMode) {
    this.dependencyMode = Preconditions.checkNotNull(dependencyMode);
    _unsetProperties.remove(Property.DEPENDENCY_MODE);
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link LibraryResourceModel#getDependencyMode()} to the
   * result of calling {@link UnaryOperator#apply} on the old value.
   */
  public LibraryResourceModel.Builder mapDependencyMode(UnaryOperator<IssueLibraryDependencyMode> mapper) {
    Preconditions.checkNotNull(mapper);
    return setDependencyMode(mapper.apply(getDependencyMode()));
  }

  /** Returns the value that will be returned by {@link LibraryResourceModel#getDependencyMode()}. */
  public IssueLibraryDependencyMode getDependencyMode() {
    Preconditions.checkState(!_unsetProperties.contains(Property.DEPENDENCY_MODE), "dependencyMode not set");
    return dependencyMode;
  }

  /**
   * Copies values from {@code value}.
   */
  public LibraryResourceModel.Builder mergeFrom(LibraryResourceModel value) {
    // A fresh builder serves as the baseline. A required property is copied when the fresh builder
    // leaves it unset, or when it holds a value that differs from value's, so a value equal to the
    // fresh builder's keeps whatever this builder already has.
    LibraryResourceModel_Builder _defaults = new LibraryResourceModel.Builder();
    if (_defaults._unsetProperties.contains(Property.NAME)
        || !Objects.equals(value.getName(), _defaults.getName())) {
      setName(value.getName());
    }
    if (_defaults._unsetProperties.contains(Property.VERSION)
        || !Objects.equals(value.getVersion(), _defaults.getVersion())) {
      setVersion(value.getVersion());
    }
    // Only a difference from the fresh builder triggers a copy. For example, when this builder
    // holds "abc" and value's hash is null, fresh's null equals value's null, so "abc" is kept
    // rather than cleared.
    if (!Objects.equals(value.getCommitHash(), _defaults.getCommitHash())) {
      setCommitHash(value.getCommitHash());
    }
    if (_defaults._unsetProperties.contains(Property.INSTANCE_REF)
        || !Objects.equals(value.getInstanceRef(), _defaults.getInstanceRef())) {
      setInstanceRef(value.getInstanceRef());
    }
    if (_defaults._unsetProperties.contains(Property.LANGUAGE_TYPE)
        || !Objects.equals(value.getLanguageType(), _defaults.getLanguageType())) {
      setLanguageType(value.getLanguageType());
    }
    if (_defaults._unsetProperties.contains(Property.COORDINATE_TYPE)
        || !Objects.equals(value.getCoordinateType(), _defaults.getCoordinateType())) {
      setCoordinateType(value.getCoordinateType());
    }
    if (_defaults._unsetProperties.contains(Property.COORD1)
        || !Objects.equals(value.getCoord1(), _defaults.getCoord1())) {
      setCoord1(value.getCoord1());
    }
    if (_defaults._unsetProperties.contains(Property.COORD2)
        || !Objects.equals(value.getCoord2(), _defaults.getCoord2())) {
      setCoord2(value.getCoord2());
    }
    if (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE)
        || !Objects.equals(value.getDependencyMode(), _defaults.getDependencyMode())) {
      setDependencyMode(value.getDependencyMode());
    }
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Copies values from {@code template}.
   * Properties that are not set on {@code template} are skipped.
   */
  public LibraryResourceModel.Builder mergeFrom(LibraryResourceModel.Builder template) {
    // The upcast is what makes the private _unsetProperties field reachable, since private members
    // cannot be accessed through the subclass type.
    LibraryResourceModel_Builder base = template;
    LibraryResourceModel_Builder _defaults = new LibraryResourceModel.Builder();
    // The set-on-template test comes first and short-circuits. Template getters on unset
    // properties would throw IllegalStateException, so unset properties are skipped without ever
    // being read.
    if (!base._unsetProperties.contains(Property.NAME)
        && (_defaults._unsetProperties.contains(Property.NAME)
            || !Objects.equals(template.getName(), _defaults.getName()))) {
      setName(template.getName());
    }
    if (!base._unsetProperties.contains(Property.VERSION)
        && (_defaults._unsetProperties.contains(Property.VERSION)
            || !Objects.equals(template.getVersion(), _defaults.getVersion()))) {
      setVersion(template.getVersion());
    }
    // Same rule as in the other mergeFrom: a null hash on the template leaves this builder's hash
    // in place, because null equals the fresh builder's default.
    if (!Objects.equals(template.getCommitHash(), _defaults.getCommitHash())) {
      setCommitHash(template.getCommitHash());
    }
    if (!base._unsetProperties.contains(Property.INSTANCE_REF)
        && (_defaults._unsetProperties.contains(Property.INSTANCE_REF)
            || !Objects.equals(template.getInstanceRef(), _defaults.getInstanceRef()))) {
      setInstanceRef(template.getInstanceRef());
    }
    if (!base._unsetProperties.contains(Property.LANGUAGE_TYPE)
        && (_defaults._unsetProperties.contains(Property.LANGUAGE_TYPE)
            || !Objects.equals(template.getLanguageType(), _defaults.getLanguageType()))) {
      setLanguageType(template.getLanguageType());
    }
    if (!base._unsetProperties.contains(Property.COORDINATE_TYPE)
        && (_defaults._unsetProperties.contains(Property.COORDINATE_TYPE)
            || !Objects.equals(template.getCoordinateType(), _defaults.getCoordinateType()))) {
      setCoordinateType(template.getCoordinateType());
    }
    if (!base._unsetProperties.contains(Property.COORD1)
        && (_defaults._unsetProperties.contains(Property.COORD1)
            || !Objects.equals(template.getCoord1(), _defaults.getCoord1()))) {
      setCoord1(template.getCoord1());
    }
    if (!base._unsetProperties.contains(Property.COORD2)
        && (_defaults._unsetProperties.contains(Property.COORD2)
            || !Objects.equals(template.getCoord2(), _defaults.getCoord2()))) {
      setCoord2(template.getCoord2());
    }
    if (!base._unsetProperties.contains(Property.DEPENDENCY_MODE)
        && (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE)
            || !Objects.equals(template.getDependencyMode(), _defaults.getDependencyMode()))) {
      setDependencyMode(template.getDependencyMode());
    }
    return (LibraryResourceModel.Builder) this;
  }

  /**
   * Resets the state of this builder.
   */
  public LibraryResourceModel.Builder clear() {
    // Every field, nulls included, is taken from a fresh builder, so any defaults a subclass sets
    // up are restored too.
    LibraryResourceModel_Builder _defaults = new LibraryResourceModel.Builder();
    this.name = _defaults.name;
    this.version = _defaults.version;
    this.commitHash = _defaults.commitHash;
    this.instanceRef = _defaults.instanceRef;
    this.languageType = _defaults.languageType;
    this.coordinateType = _defaults.coordinateType;
    this.coord1 = _defaults.coord1;
    this.coord2 = _defaults.coord2;
    this.dependencyMode = _defaults.dependencyMode;
    // The set is emptied and refilled rather than replaced because the field is final;
    // buildPartial clones it, so earlier Partials stay unaffected.
    this._unsetProperties.clear();
    this._unsetProperties.addAll(_defaults._unsetProperties);
    return (LibraryResourceModel.Builder) this;
  }

  /** Builds a new {@link LibraryResourceModel}. */
  public LibraryResourceModel build() {
    // Fails with IllegalStateException naming each missing property. For example, with only name
    // and version set the message is "Not set: [instanceRef, languageType, coordinateType, coord1,
    // coord2, dependencyMode]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    // Value copies the field references, so later setter calls on this builder do not change the
    // built model.
    return new Value(this);
  }

  /**
   * Skips the completeness check, so models can be built with only some properties set.
   */
  @VisibleForTesting
  public LibraryResourceModel buildPartial() {
    return new Partial(this);
  }

  private static final class Value implements LibraryResourceModel {
    private final String name;
    private final String version;
    @Nullable private final String commitHash;
    private final String instanceRef;
    private final LanguageType languageType;
    private final CoordinateType coordinateType;
    private final String coord1;
    private final String coord2;
    private final IssueLibraryDependencyMode dependencyMode;

    /**
     * Needs no null checks: build() only constructs a Value once every required property has
     * passed its setter's non-null check.
     */
    private Value(LibraryResourceModel_Builder builder) {
      this.name = builder.name;
      this.version = builder.version;
      this.commitHash = builder.commitHash;
      this.instanceRef = builder.instanceRef;
      this.languageType = builder.languageType;
      this.coordinateType = builder.coordinateType;
      this.coord1 = builder.coord1;
      this.coord2 = builder.coord2;
      this.dependencyMode = builder.dependencyMode;
    }

    @Override
    @JsonProperty("name")
    public String getName() {
      return name;
    }

    @Override
    @JsonProperty("version")
    public String getVersion() {
      return version;
    }

    @Override
    @JsonProperty("commitHash")
    @Nullable
    public String getCommitHash() {
      return commitHash;
    }

    @Override
    @JsonProperty("instanceRef")
    public String getInstanceRef() {
      return instanceRef;
    }

    @Override
    @JsonProperty("languageType")
    public LanguageType getLanguageType() {
      return languageType;
    }

    @Override
    @JsonProperty("coordinateType")
    public CoordinateType getCoordinateType() {
      return coordinateType;
    }

    @Override
    @JsonProperty("coord1")
    public String getCoord1() {
      return coord1;
    }

    @Override
    @JsonProperty("coord2")
    public String getCoord2() {
      return coord2;
    }

    @Override
    @JsonProperty("dependencyMode")
    public IssueLibraryDependencyMode getDependencyMode() {
      return dependencyMode;
    }

    @Override
    public boolean equals(Object obj) {
      // Only another Value can be equal, so a Partial holding identical fields compares unequal.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(name, other.name)
          && Objects.equals(version, other.version)
          && Objects.equals(commitHash, other.commitHash)
          && Objects.equals(instanceRef, other.instanceRef)
          && Objects.equals(languageType, other.languageType)
          && Objects.equals(coordinateType, other.coordinateType)
          && Objects.equals(coord1, other.coord1)
          && Objects.equals(coord2, other.coord2)
          && Objects.equals(dependencyMode, other.dependencyMode);
    }

    @Override
    public int hashCode() {
      // Hashes the same nine fields that equals compares, keeping equal Values at equal hash
      // codes.
      return Objects.hash(name, version, commitHash, instanceRef, languageType, coordinateType, coord1, coord2, dependencyMode);
    }

    @Override
    public String toString() {
      // commitHash appears only when non-null, giving for example "LibraryResourceModel{name=a,
      // version=1, instanceRef=r, ...}" with no commitHash entry.
      return "LibraryResourceModel{"
          + COMMA_JOINER.join(
              "name=" + name,
              "version=" + version,
              commitHash != null ? "commitHash=" + commitHash : null,
              "instanceRef=" + instanceRef,
              "languageType=" + languageType,
              "coordinateType=" + coordinateType,
              "coord1=" + coord1,
              "coord2=" + coord2,
              "dependencyMode=" + dependencyMode)
          + "}";
    }
  }

  /**
   * A snapshot that may lack required properties. It remembers which ones are missing and refuses
   * to return them.
   */
  private static final class Partial implements LibraryResourceModel {
    private final String name;
    private final String version;
    @Nullable private final String commitHash;
    private final String instanceRef;
    private final LanguageType languageType;
    private final CoordinateType coordinateType;
    private final String coord1;
    private final String coord2;
    private final IssueLibraryDependencyMode dependencyMode;
    private final EnumSet<Property> _unsetProperties;

    Partial(LibraryResourceModel_Builder builder) {
      this.name = builder.name;
      this.version = builder.version;
      this.commitHash = builder.commitHash;
      this.instanceRef = builder.instanceRef;
      this.languageType = builder.languageType;
      this.coordinateType = builder.coordinateType;
      this.coord1 = builder.coord1;
      this.coord2 = builder.coord2;
      this.dependencyMode = builder.dependencyMode;
      // The copy isolates this Partial from later setter calls on the builder, which would
      // otherwise change which properties it reports as set.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    @JsonProperty("name")
    public String getName() {
      // An unset property raises UnsupportedOperationException here, whereas the builder getters
      // raise IllegalStateException.
      if (_unsetProperties.contains(Property.NAME)) {
        throw new UnsupportedOperationException("name not set");
      }
      return name;
    }

    @Override
    @JsonProperty("version")
    public String getVersion() {
      if (_unsetProperties.contains(Property.VERSION)) {
        throw new UnsupportedOperationException("version not set");
      }
      return version;
    }

    @Override
    @JsonProperty("commitHash")
    @Nullable
    public String getCommitHash() {
      // Needs no unset check: commitHash is optional and is returned as stored, possibly null.
      return commitHash;
    }

    @Override
    @JsonProperty("instanceRef")
    public String getInstanceRef() {
      if (_unsetProperties.contains(Property.INSTANCE_REF)) {
        throw new UnsupportedOperationException("instanceRef not set");
      }
      return instanceRef;
    }

    @Override
    @JsonProperty("languageType")
    public LanguageType getLanguageType() {
      if (_unsetProperties.contains(Property.LANGUAGE_TYPE)) {
        throw new UnsupportedOperationException("languageType not set");
      }
      return languageType;
    }

    @Override
    @JsonProperty("coordinateType")
    public CoordinateType getCoordinateType() {
      if (_unsetProperties.contains(Property.COORDINATE_TYPE)) {
        throw new UnsupportedOperationException("coordinateType not set");
      }
      return coordinateType;
    }

    @Override
    @JsonProperty("coord1")
    public String getCoord1() {
      if (_unsetProperties.contains(Property.COORD1)) {
        throw new UnsupportedOperationException("coord1 not set");
      }
      return coord1;
    }

    @Override
    @JsonProperty("coord2")
    public String getCoord2() {
      if (_unsetProperties.contains(Property.COORD2)) {
        throw new UnsupportedOperationException("coord2 not set");
      }
      return coord2;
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
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      // Compares the stored fields and the unset sets together, so two Partials are equal only
      // when they hold the same values and are missing the same properties.
      return Objects.equals(name, other.name)
          && Objects.equals(version, other.version)
          && Objects.equals(commitHash, other.commitHash)
          && Objects.equals(instanceRef, other.instanceRef)
          && Objects.equals(languageType, other.languageType)
          && Objects.equals(coordinateType, other.coordinateType)
          && Objects.equals(coord1, other.coord1)
          && Objects.equals(coord2, other.coord2)
          && Objects.equals(dependencyMode, other.dependencyMode)
          && Objects.equals(this._unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      // Includes the unset set, to match equals.
      return Objects.hash(name, version, commitHash, instanceRef, languageType, coordinateType, coord1, coord2, dependencyMode, this._unsetProperties);
    }

    @Override
    public String toString() {
      // Lists only properties that are set, plus commitHash when non-null. A partial missing
      // everything but name prints "partial LibraryResourceModel{name=a}".
      return "partial LibraryResourceModel{"
          + COMMA_JOINER.join(
              !_unsetProperties.contains(Property.NAME) ? "name=" + name : null,
              !_unsetProperties.contains(Property.VERSION) ? "version=" + version : null,
              commitHash != null ? "commitHash=" + commitHash : null,
              !_unsetProperties.contains(Property.INSTANCE_REF) ? "instanceRef=" + instanceRef : null,
              !_unsetProperties.contains(Property.LANGUAGE_TYPE) ? "languageType=" + languageType : null,
              !_unsetProperties.contains(Property.COORDINATE_TYPE) ? "coordinateType=" + coordinateType : null,
              !_unsetProperties.contains(Property.COORD1) ? "coord1=" + coord1 : null,
              !_unsetProperties.contains(Property.COORD2) ? "coord2=" + coord2 : null,
              !_unsetProperties.contains(Property.DEPENDENCY_MODE) ? "dependencyMode=" + dependencyMode : null)
          + "}";
    }
  }
}
