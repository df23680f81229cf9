package com.obbevia.api.data.diff;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Builder state for IssueResourceModel. The three required properties are tracked in
 * _unsetProperties, and build() fails until all are set. Setters cast this to
 * IssueResourceModel.Builder, so any other subclass would throw ClassCastException when chaining.
 */
abstract class IssueResourceModel_Builder {

  /**
   * Creates a builder initialized with the values of {@code value}.
   */
  public static IssueResourceModel.Builder from(IssueResourceModel value) {
    // Every required getter on value must succeed. A partial instance with an unset property
    // throws UnsupportedOperationException here.
    return new IssueResourceModel.Builder().mergeFrom(value);
  }

  /**
   * skipNulls lets toString drop a part by passing null in its place.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();
  private IssueStatus status;
  private IssueType type;
  private IssueLibraryDependencyMode dependencyMode;

  /**
   * toString gives the JSON-style name, which is used in the "Not set" message from build().
   */
  private enum Property {
    STATUS("status"),
    TYPE("type"),
    DEPENDENCY_MODE("dependencyMode");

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
   * Optional, defaults to null, and is never tracked in _unsetProperties.
   */
  private @Nullable Float issueSeverity = null;
  // required properties that have not been set yet
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * Sets the value for the {@link IssueResourceModel#getStatus() status} attribute.
   * @param status The value for status
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("status")
  public IssueResourceModel.Builder setStatus(IssueStatus status) {
    // A null argument throws NullPointerException before the property is marked set, so the
    // builder state is left unchanged.
    this.status = Preconditions.checkNotNull(status);
    _unsetProperties.remove(Property.STATUS);
    return (IssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for the {@link IssueResourceModel#getStatus() status} attribute
   * with the result of applying {@code map} to the current value.
   * @param map non-null function, cannot produce {@code null} value.
   * @return {@code this} builder for use in a chained invocation
   */
  public IssueResourceModel.Builder mapStatus(UnaryOperator<IssueStatus> map) {
    Preconditions.checkNotNull(map);
    // Fails with IllegalStateException if status was never set. A map result of null fails in
    // setStatus.
    return setStatus(map.apply(getStatus()));
  }

  /**
   * Returns the value that was set for the {@link IssueResourceModel#getStatus() status} attribute.
   * @return The value for status
   * @throws java.lang.IllegalStateException if the value was not set
   */
  public IssueStatus getStatus() {
    // Set state is tracked by the enum set rather than a null check, because fields start out
    // null.
    Preconditions.checkState(!_unsetProperties.contains(Property.STATUS), "status not set");
    return this.status;
  }

  /**
   * Sets the value for the {@link IssueResourceModel#getType() type} attribute.
   * @param type The value for type
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("type")
  public IssueResourceModel.Builder setType(IssueType type) {
    this.type = Preconditions.checkNotNull(type);
    _unsetProperties.remove(Property.TYPE);
    return (IssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for the {@link IssueResourceModel#getType() type} attribute
   * with the result of applying {@code map} to the current value.
   * @param map non-null function, cannot produce {@code null} value.
   * @return {@code this} builder for use in a chained invocation
   */
  public IssueResourceModel.Builder mapType(UnaryOperator<IssueType> map) {
    Preconditions.checkNotNull(map);
    return setType(map.apply(getType()));
  }

  /**
   * Returns the value that was set for the {@link IssueResourceModel#getType() type} attribute.
   * @return The value for type
   * @throws java.lang.IllegalStateException if the value was not set
   */
  public IssueType getType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.TYPE), "type not set");
    return this.type;
  }

  /**
   * Sets the value for the {@link IssueResourceModel#getDependencyMode() dependencyMode} attribute.
   * @param dependencyMode The value for dependencyMode
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("dependencyMode")
  public IssueResourceModel.Builder setDependencyMode(IssueLibraryDependencyMode dependencyMode) {
    this.dependencyMode = Preconditions.checkNotNull(dependencyMode);
    _unsetProperties.remove(Property.DEPENDENCY_MODE);
    return (IssueResourceModel.Builder) this;
  }

  /**
   * Replaces the value for the {@link IssueResourceModel#getDependencyMode() dependencyMode} attribute
   * with the result of applying {@code map} to the current value.
   * @param map non-null function, cannot produce {@code null} value.
   * @return {@code this} builder for use in a chained invocation
   */
  public IssueResourceModel.Builder mapDependencyMode(UnaryOperator<IssueLibraryDependencyMode> map) {
    Preconditions.checkNotNull(map);
    return setDependencyMode(map.apply(getDependencyMode()));
  }

  /**
   * Returns the value that was set for the {@link IssueResourceModel#getDependencyMode() dependencyMode} attribute.
   * @return The value for dependencyMode
   * @throws java.lang.IllegalStateException if the value was not set
   */
  public IssueLibraryDependencyMode getDependencyMode() {
    Preconditions.checkState(!_unsetProperties.contains(Property.DEPENDENCY_MODE), "dependencyMode not set");
    return this.dependencyMode;
  }

  /**
   * Sets the value for the {@link IssueResourceModel#getIssueSeverity() issueSeverity} attribute.
   * @param issueSeverity The value for issueSeverity (can be {@code null})
   * @return {@code this} builder for use in a chained invocation
   */
  @JsonProperty("issueSeverity")
  public IssueResourceModel.Builder setIssueSeverity(@Nullable Float issueSeverity) {
    // Null is accepted and clears any earlier severity.
    this.issueSeverity = issueSeverity;
    return (IssueResourceModel.Builder) this;
  }

  /**
   * If the {@link IssueResourceModel#getIssueSeverity() issueSeverity} attribute is set, replaces it
   * with the result of applying {@code map} to it.
   * @param map non-null function
   * @return {@code this} builder for use in a chained invocation
   */
  public IssueResourceModel.Builder mapIssueSeverity(UnaryOperator<Float> map) {
    Preconditions.checkNotNull(map);
    // Does nothing when severity is null, so map is never applied to null.
    Float issueSeverity = getIssueSeverity();
    if (issueSeverity != null) {
      setIssueSeverity(map.apply(issueSeverity));
    }
    return (IssueResourceModel.Builder) this;
  }

  /**
   * Returns the value that was set for the {@link IssueResourceModel#getIssueSeverity() issueSeverity} attribute.
   * @return The value for issueSeverity (can be {@code null})
   */
  @Nullable
  public Float getIssueSeverity() {
    return issueSeverity;
  }

  /**
   * A fresh builder has every required property unset, so each first condition is always true and
   * required values are always copied. Severity is copied only when non-null. Merging an instance
   * with null severity keeps this builder's current severity.
   */
  public IssueResourceModel.Builder mergeFrom(IssueResourceModel instance) {
    // The || short-circuits, so _defaults.getStatus() and the other required getters are never
    // reached; they would throw on a fresh builder.
    IssueResourceModel_Builder _defaults = new IssueResourceModel.Builder();
    if (_defaults._unsetProperties.contains(Property.STATUS)
        || !Objects.equals(instance.getStatus(), _defaults.getStatus())) {
      setStatus(instance.getStatus());
    }
    if (_defaults._unsetProperties.contains(Property.TYPE)
        || !Objects.equals(instance.getType(), _defaults.getType())) {
      setType(instance.getType());
    }
    if (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE)
        || !Objects.equals(instance.getDependencyMode(), _defaults.getDependencyMode())) {
      setDependencyMode(instance.getDependencyMode());
    }
    if (!Objects.equals(instance.getIssueSeverity(), _defaults.getIssueSeverity())) {
      setIssueSeverity(instance.getIssueSeverity());
    }
    return (IssueResourceModel.Builder) this;
  }

  /**
   * Copies only what template has set. Required properties unset on template keep this builder's
   * values, and a null template severity leaves this builder's severity as it is.
   */
  public IssueResourceModel.Builder mergeFrom(IssueResourceModel.Builder template) {
    // Typed as the base class to reach the private _unsetProperties of template.
    IssueResourceModel_Builder base = template;
    IssueResourceModel_Builder _defaults = new IssueResourceModel.Builder();
    if (!base._unsetProperties.contains(Property.STATUS)
        && (_defaults._unsetProperties.contains(Property.STATUS)
            || !Objects.equals(template.getStatus(), _defaults.getStatus()))) {
      setStatus(template.getStatus());
    }
    if (!base._unsetProperties.contains(Property.TYPE)
        && (_defaults._unsetProperties.contains(Property.TYPE)
            || !Objects.equals(template.getType(), _defaults.getType()))) {
      setType(template.getType());
    }
    if (!base._unsetProperties.contains(Property.DEPENDENCY_MODE)
        && (_defaults._unsetProperties.contains(Property.DEPENDENCY_MODE)
            || !Objects.equals(template.getDependencyMode(), _defaults.getDependencyMode()))) {
      setDependencyMode(template.getDependencyMode());
    }
    if (!Objects.equals(template.getIssueSeverity(), _defaults.getIssueSeverity())) {
      setIssueSeverity(template.getIssueSeverity());
    }
    return (IssueResourceModel.Builder) this;
  }

  /**
   * Resets builder state to empty. All attributes will be reset to their default values.
   * @return {@code this} builder for use in a chained invocation
   */
  public IssueResourceModel.Builder clear() {
    // Resets to a fresh builder's state: all fields null and every required property unset.
    IssueResourceModel_Builder _defaults = new IssueResourceModel.Builder();
    status = _defaults.status;
    type = _defaults.type;
    dependencyMode = _defaults.dependencyMode;
    issueSeverity = _defaults.issueSeverity;
    // The field is final, so its contents are replaced rather than the set itself.
    _unsetProperties.clear();
    _unsetProperties.addAll(_defaults._unsetProperties);
    return (IssueResourceModel.Builder) this;
  }

  /**
   * Builds a new {@link IssueResourceModel IssueResourceModel}.
   * @return An immutable instance of IssueResourceModel
   * @throws java.lang.IllegalStateException if any required attributes are missing
   */
  public IssueResourceModel build() {
    // Lists the missing names in enum order, e.g. with only dependencyMode set: "Not set: [status,
    // type]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    // Value copies the fields, so later changes to this builder do not affect the built instance.
    return new Value(this);
  }

  /**
   * Builds a new partial {@link IssueResourceModel IssueResourceModel}. For use in testing only.
   * @return A partial instance of IssueResourceModel
   */
  @VisibleForTesting
  public IssueResourceModel buildPartial() {
    // Skips the required-property check. Getters for unset properties on the result throw
    // UnsupportedOperationException.
    return new Partial(this);
  }

  /**
   * Immutable result: all fields are final and hold enums or Float.
   */
  private static final class Value implements IssueResourceModel {
    private final IssueStatus status;
    private final IssueType type;
    private final IssueLibraryDependencyMode dependencyMode;
    @Nullable
    private final Float issueSeverity;

    private Value(IssueResourceModel_Builder builder) {
      this.status = builder.status;
      this.type = builder.type;
      this.dependencyMode = builder.dependencyMode;
      this.issueSeverity = builder.issueSeverity;
    }

    /**
     * @return The value for status
     */
    @Override
    @JsonProperty("status")
    public IssueStatus getStatus() {
      return status;
    }

    /**
     * @return The value for type
     */
    @Override
    @JsonProperty("type")
    public IssueType getType() {
      return type;
    }

    /**
     * @return The value for dependencyMode
     */
    @Override
    @JsonProperty("dependencyMode")
    public IssueLibraryDependencyMode getDependencyMode() {
      return dependencyMode;
    }

    /**
     * @return The value for issueSeverity
     */
    @Override
    @JsonProperty("issueSeverity")
    @Nullable
    public Float getIssueSeverity() {
      return issueSeverity;
    }

    @Override
    public boolean equals(Object obj) {
      // A Value never equals a Partial or another IssueResourceModel implementation, even when all
      // values match.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(status, other.status)
          && Objects.equals(type, other.type)
          && Objects.equals(dependencyMode, other.dependencyMode)
          && Objects.equals(issueSeverity, other.issueSeverity);
    }

    @Override
    public int hashCode() {
       return Objects.hash(
          status,
          type,
          dependencyMode,
          issueSeverity);
    }

    /**
     * Prints the value {@code IssueResourceModel} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      // With null severity this prints e.g. "IssueResourceModel{status=OPEN, type=VULN,
      // dependencyMode=DIRECT}".
      return "IssueResourceModel{"
          + COMMA_JOINER.join(
              "status=" + status,
              "type=" + type,
              "dependencyMode=" + dependencyMode,
              (issueSeverity != null ? "issueSeverity=" + issueSeverity : null))
          + "}";
    }
  }

  private static final class Partial implements IssueResourceModel {
    private final IssueStatus status;
    private final IssueType type;
    private final IssueLibraryDependencyMode dependencyMode;
    @Nullable
    private final Float issueSeverity;
    private final EnumSet<Property> _unsetProperties;

    Partial(IssueResourceModel_Builder builder) {
      this.status = builder.status;
      this.type = builder.type;
      this.dependencyMode = builder.dependencyMode;
      this.issueSeverity = builder.issueSeverity;
      // Cloned so later setters or clear() on the builder do not change which properties this
      // partial reports as unset.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    /**
     * @return The value for status
     * @throws UnsupportedOperationException if the value was not set
     */
    @Override
    @JsonProperty("status")
    public IssueStatus getStatus() {
      if (_unsetProperties.contains(Property.STATUS)) throw new UnsupportedOperationException("status not set");
      return status;
    }

    /**
     * @return The value for type
     * @throws UnsupportedOperationException if the value was not set
     */
    @Override
    @JsonProperty("type")
    public IssueType getType() {
      if (_unsetProperties.contains(Property.TYPE)) throw new UnsupportedOperationException("type not set");
      return type;
    }

    /**
     * @return The value for dependencyMode
     * @throws UnsupportedOperationException if the value was not set
     */
    @Override
    @JsonProperty("dependencyMode")
    public IssueLibraryDependencyMode getDependencyMode() {
      if (_unsetProperties.contains(Property.DEPENDENCY_MODE)) throw new UnsupportedOperationException("dependencyMode not set");
      return dependencyMode;
    }

    /**
     * @return The value for issueSeverity
     */
    @Override
    @JsonProperty("issueSeverity")
    @Nullable
    public Float getIssueSeverity() {
      return issueSeverity;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      // Which properties were unset is part of equality and hashCode along with the values.
      return Objects.equals(status, other.status)
          && Objects.equals(type, other.type)
          && Objects.equals(dependencyMode, other.dependencyMode)
          && Objects.equals(issueSeverity, other.issueSeverity)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
       return Objects.hash(
          status,
          type,
          dependencyMode,
          issueSeverity,
          _unsetProperties);
    }

    /**
     * Prints the partial value {@code IssueResourceModel} with the attribute values that are set.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      // Prints only set required properties and a non-null severity, e.g. "partial
      // IssueResourceModel{type=LICENSE}".
      return "partial IssueResourceModel{"
        + COMMA_JOINER.join(
          !_unsetProperties.contains(Property.STATUS) ? "status=" + status : null,
          !_unsetProperties.contains(Property.TYPE) ? "type=" + type : null,
          !_unsetProperties.contains(Property.DEPENDENCY_MODE) ? "dependencyMode=" + dependencyMode : null,
          (issueSeverity != null ? "issueSeverity=" + issueSeverity : null))
        + "}";
    }
  }
}
