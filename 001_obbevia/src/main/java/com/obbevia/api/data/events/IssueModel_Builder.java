package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.issues.IssueType;

import java.net.URI;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.function.LongUnaryOperator;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Superclass of {@link IssueModel.Builder}, derived from the API of
 * {@link IssueModel}.
 */
abstract class IssueModel_Builder {

  /**
   * Creates a new builder using {@code value} as a template.
   */
  public static IssueModel.Builder from(IssueModel value) {
    // Rebuildable values copy their fields directly, keeping a partial's unset state. Any other
    // implementation goes through mergeFrom, which calls every getter.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new IssueModel.Builder().mergeFrom(value);
    }
  }

  /**
   * toString gives the lower-case name, so build() failures read like "Not set: [id, status]".
   */
  private enum Property {
    TYPE("type"),
    ID("id"),
    STATUS("status"),
    ;

    private final String name;

    private Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  private IssueType type;
  private long id;
  private IssueModel.IssueStatus status;
  private URI issueUrl = null;
  /**
   * Starts with every required property listed, and setters remove entries. issueUrl is optional
   * and never tracked here.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  /**
   * Sets the value to be returned by {@link IssueModel#getType()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "type")
  public IssueModel.Builder setType(IssueType type) {
    // A null argument throws before the unset set changes, so the property stays unset.
    this.type = Objects.requireNonNull(type);
    _unsetProperties.remove(Property.TYPE);
    return (IssueModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link IssueModel#getType()} by mutating the current value, as
   * returned by {@link #getType()}.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder mapType(UnaryOperator<IssueType> mapper) {
    Objects.requireNonNull(mapper);
    // Throws IllegalStateException through getType() if type was never set.
    return setType(mapper.apply(getType()));
  }

  /**
   * Returns the value that will be returned by {@link IssueModel#getType()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public IssueType getType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.TYPE), "type not set");
    return type;
  }

  /**
   * Sets the value to be returned by {@link IssueModel#getId()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "id")
  public IssueModel.Builder setId(long id) {
    // id has no null state. Whether it is set comes from _unsetProperties, so 0 counts as a real
    // value.
    this.id = id;
    _unsetProperties.remove(Property.ID);
    return (IssueModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link IssueModel#getId()} by mutating the current value, as
   * returned by {@link #getId()}.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder mapId(LongUnaryOperator mapper) {
    Objects.requireNonNull(mapper);
    return setId(mapper.applyAsLong(getId()));
  }

  /**
   * Returns the value that will be returned by {@link IssueModel#getId()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public long getId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.ID), "id not set");
    return id;
  }

  /**
   * Sets the value to be returned by {@link IssueModel#getStatus()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "status")
  public IssueModel.Builder setStatus(IssueModel.IssueStatus status) {
    this.status = Objects.requireNonNull(status);
    _unsetProperties.remove(Property.STATUS);
    return (IssueModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link IssueModel#getStatus()} by mutating the current value,
   * as returned by {@link #getStatus()}.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder mapStatus(UnaryOperator<IssueModel.IssueStatus> mapper) {
    Objects.requireNonNull(mapper);
    return setStatus(mapper.apply(getStatus()));
  }

  /**
   * Returns the value that will be returned by {@link IssueModel#getStatus()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public IssueModel.IssueStatus getStatus() {
    Preconditions.checkState(!_unsetProperties.contains(Property.STATUS), "status not set");
    return status;
  }

  /**
   * Sets the value to be returned by {@link IssueModel#getIssueUrl()}.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder setIssueUrl(URI issueUrl) {
    // Null throws NullPointerException. Use setNullableIssueUrl or clearIssueUrl to remove a URL.
    this.issueUrl = Objects.requireNonNull(issueUrl);
    return (IssueModel.Builder) this;
  }

  /**
   * Sets the value to be returned by {@link IssueModel#getIssueUrl()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty(value = "issueUrl")
  public IssueModel.Builder setIssueUrl(Optional<? extends URI> issueUrl) {
    // An empty Optional clears a URL already set rather than leaving it. This overload is also the
    // JSON entry point for "issueUrl".
    if (issueUrl.isPresent()) {
      return setIssueUrl(issueUrl.get());
    } else {
      return clearIssueUrl();
    }
  }

  /**
   * Sets the value to be returned by {@link IssueModel#getIssueUrl()}, or clears it if
   * {@code issueUrl} is null.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder setNullableIssueUrl(@Nullable URI issueUrl) {
    if (issueUrl != null) {
      return setIssueUrl(issueUrl);
    } else {
      return clearIssueUrl();
    }
  }

  /**
   * Sets the value to be returned by {@link IssueModel#getIssueUrl()} by mutating the current
   * value, as returned by {@link #getIssueUrl()}.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder mapIssueUrl(UnaryOperator<URI> mapper) {
    // The mapper runs only when a URL is present. A null result makes the Optional empty, which
    // clears the URL.
    return setIssueUrl(getIssueUrl().map(mapper));
  }

  /**
   * Clears the value to be returned by {@link IssueModel#getIssueUrl()}.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder clearIssueUrl() {
    issueUrl = null;
    return (IssueModel.Builder) this;
  }

  /** Returns the value that will be returned by {@link IssueModel#getIssueUrl()}. */
  public Optional<URI> getIssueUrl() {
    return Optional.ofNullable(issueUrl);
  }

  /**
   * Copies values from {@code value}.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder mergeFrom(IssueModel value) {
    // A property is skipped only when the fresh builder presets it to an equal value.
    // IssueModel.Builder presets nothing, so type, id and status are always copied. The
    // short-circuit keeps defaults' getters from throwing on unset properties. Reading value's
    // getters throws UnsupportedOperationException for a partial missing a property.
    IssueModel_Builder defaults = new IssueModel.Builder();
    if (defaults._unsetProperties.contains(Property.TYPE)
        || !Objects.equals(value.getType(), defaults.getType())) {
      setType(value.getType());
    }
    if (defaults._unsetProperties.contains(Property.ID)
        || (value.getId() != defaults.getId())) {
      setId(value.getId());
    }
    if (defaults._unsetProperties.contains(Property.STATUS)
        || !Objects.equals(value.getStatus(), defaults.getStatus())) {
      setStatus(value.getStatus());
    }
    // An absent URL on value leaves this builder's URL as it was.
    value.getIssueUrl().ifPresent(this::setIssueUrl);
    return (IssueModel.Builder) this;
  }

  /**
   * Copies values from {@code template}.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder mergeFrom(IssueModel.Builder template) {
    // Upcast to access _unsetProperties, which is private
    IssueModel_Builder base = template;
    IssueModel_Builder defaults = new IssueModel.Builder();
    // Properties unset in the template are skipped, so this merge never unsets a property here.
    if (!base._unsetProperties.contains(Property.TYPE)
        && (defaults._unsetProperties.contains(Property.TYPE)
            || !Objects.equals(template.getType(), defaults.getType()))) {
      setType(template.getType());
    }
    if (!base._unsetProperties.contains(Property.ID)
        && (defaults._unsetProperties.contains(Property.ID)
            || (template.getId() != defaults.getId()))) {
      setId(template.getId());
    }
    if (!base._unsetProperties.contains(Property.STATUS)
        && (defaults._unsetProperties.contains(Property.STATUS)
            || !Objects.equals(template.getStatus(), defaults.getStatus()))) {
      setStatus(template.getStatus());
    }
    template.getIssueUrl().ifPresent(this::setIssueUrl);
    return (IssueModel.Builder) this;
  }

  /**
   * Resets the state of this builder.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Builder clear() {
    // Resetting from a fresh builder restores any constructor presets and marks the required
    // properties unset again.
    IssueModel_Builder defaults = new IssueModel.Builder();
    type = defaults.type;
    id = defaults.id;
    status = defaults.status;
    issueUrl = defaults.issueUrl;
    // The set is final, so it is refilled in place instead of replaced.
    _unsetProperties.clear();
    _unsetProperties.addAll(defaults._unsetProperties);
    return (IssueModel.Builder) this;
  }

  /**
   * Returns a newly-created {@link IssueModel} based on the contents of the {@code Builder}.
   *
   * @throws IllegalStateException if any field has not been set
   */
  public IssueModel build() {
    // Reports every missing property at once, e.g. "Not set: [type, status]" for a builder with
    // only id set.
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  /**
   * Returns a newly-created partial {@link IssueModel}
   * for use in unit tests.
   */
  @VisibleForTesting
  public IssueModel buildPartial() {
    // Skips the completeness check. Getters for unset properties throw
    // UnsupportedOperationException instead.
    return new Partial(this);
  }

  /**
   * Common superclass of the {@link IssueModel} implementations, able to create a builder
   * from their state.
   */
  private abstract static class Rebuildable implements IssueModel {
    /** Returns a builder initialized with this object's state. */
    public abstract IssueModel.Builder toBuilder();
  }

  /** Standard implementation of {@link IssueModel}. */
  private static final class Value extends Rebuildable {
    private final IssueType type;
    private final long id;
    private final IssueModel.IssueStatus status;
    private final URI issueUrl;

    /**
     * No validation happens here. build() must have checked that every required property is set.
     */
    private Value(IssueModel_Builder builder) {
      super();
      this.type = builder.type;
      this.id = builder.id;
      this.status = builder.status;
      this.issueUrl = builder.issueUrl;
    }

    @JsonProperty(value = "type")
    @Override
    public IssueType getType() {
      return type;
    }

    @JsonProperty(value = "id")
    @Override
    public long getId() {
      return id;
    }

    @JsonProperty(value = "status")
    @Override
    public IssueModel.IssueStatus getStatus() {
      return status;
    }

    @JsonProperty(value = "issueUrl")
    @Override
    public Optional<URI> getIssueUrl() {
      return Optional.ofNullable(issueUrl);
    }

    /** Returns a builder initialized with this object's state. */
    @Override
    public IssueModel.Builder toBuilder() {
      IssueModel_Builder builder = new IssueModel.Builder();
      builder.type = this.type;
      builder.id = this.id;
      builder.status = this.status;
      builder.issueUrl = this.issueUrl;
      // A Value only comes from a complete build(), so every property is marked set.
      builder._unsetProperties.clear();
      return (IssueModel.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Both classes are final and each checks its own type, so a Value never equals a Partial,
      // even with the same fields.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(type, other.type)
          && (id == other.id)
          && Objects.equals(status, other.status)
          && Objects.equals(issueUrl, other.issueUrl);
    }

    @Override
    public int hashCode() {
      return Objects.hash(type, id, status, issueUrl);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("IssueModel{");
      result.append("type=").append(type);
      result.append(", id=").append(id);
      result.append(", status=").append(status);
      // An absent URL is omitted, e.g. "IssueModel{type=VULN, id=7, status=NEW}".
      if (issueUrl != null) {
        result.append(", issueUrl=").append(issueUrl);
      }
      return result.append("}").toString();
    }
  }

  /**
   * Implementation of {@link IssueModel}
   * with unset-property tracking, for use in unit tests.
   */
  private static final class Partial extends Rebuildable {
    private final IssueType type;
    private final long id;
    private final IssueModel.IssueStatus status;
    private final URI issueUrl;
    private final EnumSet<Property> _unsetProperties;

    Partial(IssueModel_Builder builder) {
      super();
      this.type = builder.type;
      this.id = builder.id;
      this.status = builder.status;
      this.issueUrl = builder.issueUrl;
      // Cloned so that later builder changes do not alter which properties this partial reports as
      // unset.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @JsonProperty(value = "type")
    @Override
    public IssueType getType() {
      if (_unsetProperties.contains(Property.TYPE)) {
        throw new UnsupportedOperationException("type not set");
      }
      return type;
    }

    @JsonProperty(value = "id")
    @Override
    public long getId() {
      if (_unsetProperties.contains(Property.ID)) {
        throw new UnsupportedOperationException("id not set");
      }
      return id;
    }

    @JsonProperty(value = "status")
    @Override
    public IssueModel.IssueStatus getStatus() {
      if (_unsetProperties.contains(Property.STATUS)) {
        throw new UnsupportedOperationException("status not set");
      }
      return status;
    }

    @JsonProperty(value = "issueUrl")
    @Override
    public Optional<URI> getIssueUrl() {
      return Optional.ofNullable(issueUrl);
    }

    /**
     * Rebuilding a partial returns this builder, whose build() yields another partial rather than
     * failing on missing properties.
     */
    private static class PartialBuilder extends IssueModel.Builder {
      @Override
      public IssueModel build() {
        return buildPartial();
      }
    }

    /** Returns a builder initialized with this object's state. */
    @Override
    public IssueModel.Builder toBuilder() {
      IssueModel_Builder builder = new PartialBuilder();
      builder.type = this.type;
      builder.id = this.id;
      builder.status = this.status;
      builder.issueUrl = this.issueUrl;
      builder._unsetProperties.clear();
      builder._unsetProperties.addAll(this._unsetProperties);
      return (IssueModel.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(type, other.type)
          && (id == other.id)
          && Objects.equals(status, other.status)
          && Objects.equals(issueUrl, other.issueUrl)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(type, id, status, issueUrl, _unsetProperties);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("partial IssueModel{");
      String separator = "";
      // Only set properties are printed, e.g. "partial IssueModel{id=3}" when only id was set.
      if (!_unsetProperties.contains(Property.TYPE)) {
        result.append("type=").append(type);
        separator = ", ";
      }
      if (!_unsetProperties.contains(Property.ID)) {
        result.append(separator).append("id=").append(id);
        separator = ", ";
      }
      if (!_unsetProperties.contains(Property.STATUS)) {
        result.append(separator).append("status=").append(status);
        separator = ", ";
      }
      if (issueUrl != null) {
        result.append(separator).append("issueUrl=").append(issueUrl);
      }
      return result.append("}").toString();
    }
  }
}
