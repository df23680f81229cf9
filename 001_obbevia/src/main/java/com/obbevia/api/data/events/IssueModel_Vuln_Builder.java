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
 * Rebuildable values copy their fields straight into a new builder. Any other implementation goes
 * through mergeFrom, which calls every getter, so a getter that throws makes this throw too.
 */
abstract class IssueModel_Vuln_Builder {
  public static IssueModel.Vuln.Builder from(IssueModel.Vuln value) {
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new IssueModel.Vuln.Builder().mergeFrom(value);
    }
  }

  private enum Property {
    ID("id"),
    STATUS("status"),
    VULN("vuln"),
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

  /**
   * Type has no Property entry. build() therefore does not require it, and it stays null unless it
   * is set or the subclass constructor presets it.
   */
  private IssueType type;
  private long id;
  private IssueModel.IssueStatus status;
  private @Nullable URI issueUrl = null;
  private Object vuln;
  /**
   * Lists the required properties not yet set. Every setter removes its entry, and build() needs
   * this set to be empty.
   */
  private final EnumSet<Property> _unsetProperties =
      EnumSet.allOf(Property.class);

  /**
   * Sets the value to be returned by {@link IssueModel.Vuln#getType()}.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code type} is null
   */
  @JsonProperty("type") public IssueModel.Vuln.Builder setType(IssueType type) {
    this.type = Objects.requireNonNull(type);
    return (IssueModel.Vuln.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link IssueModel.Vuln#getType()} by applying {@code mapper}
   * to it and using the result.
   *
   * @throws NullPointerException if {@code mapper} is null or returns null
   */
  public IssueModel.Vuln.Builder mapType(UnaryOperator<IssueType> mapper) {
    return setType(mapper.apply(getType()));
  }

  /**
   * Returns the value that will be returned by {@link IssueModel.Vuln#getType()}.
   */
  public IssueType getType() {
    return type;
  }

  /**
   * Sets the value to be returned by {@link IssueModel.Vuln#getId()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty("id") public IssueModel.Vuln.Builder setId(long id) {
    this.id = id;
    _unsetProperties.remove(Property.ID);
    return (IssueModel.Vuln.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link IssueModel.Vuln#getId()} by applying {@code mapper}
   * to it and using the result.
   *
   * @throws NullPointerException if {@code mapper} is null
   * @throws IllegalStateException if the field has not been set
   */
  public IssueModel.Vuln.Builder mapId(LongUnaryOperator mapper) {
    Objects.requireNonNull(mapper);
    // getId() runs before the mapper, so an unset id fails with IllegalStateException and the
    // mapper is never called.
    return setId(mapper.applyAsLong(getId()));
  }

  /**
   * Returns the value that will be returned by {@link IssueModel.Vuln#getId()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public long getId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.ID), "id not set");
    return id;
  }

  /**
   * Sets the value to be returned by {@link IssueModel.Vuln#getStatus()}.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code status} is null
   */
  @JsonProperty("status") public IssueModel.Vuln.Builder setStatus(IssueModel.IssueStatus status) {
    this.status = Objects.requireNonNull(status);
    _unsetProperties.remove(Property.STATUS);
    return (IssueModel.Vuln.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link IssueModel.Vuln#getStatus()} by applying {@code mapper}
   * to it and using the result.
   *
   * @throws NullPointerException if {@code mapper} is null or returns null
   * @throws IllegalStateException if the field has not been set
   */
  public IssueModel.Vuln.Builder mapStatus(UnaryOperator<IssueModel.IssueStatus> mapper) {
    Objects.requireNonNull(mapper);
    return setStatus(mapper.apply(getStatus()));
  }

  /**
   * Returns the value that will be returned by {@link IssueModel.Vuln#getStatus()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public IssueModel.IssueStatus getStatus() {
    Preconditions.checkState(!_unsetProperties.contains(Property.STATUS), "status not set");
    return status;
  }

  /**
   * Sets the value to be returned by {@link IssueModel.Vuln#getIssueUrl()}.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code issueUrl} is null
   */
  public IssueModel.Vuln.Builder setIssueUrl(URI issueUrl) {
    this.issueUrl = Objects.requireNonNull(issueUrl);
    return (IssueModel.Vuln.Builder) this;
  }

  /**
   * Sets the value of {@link IssueModel.Vuln#getIssueUrl()} to be that contained in {@code issueUrl},
   * if present.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if the {@link Optional} is null
   */
  @JsonProperty("issueUrl") public IssueModel.Vuln.Builder setIssueUrl(Optional<? extends URI> issueUrl) {
    if (issueUrl.isPresent()) {
      return setIssueUrl(issueUrl.get());
    } else {
      return clearIssueUrl();
    }
  }

  /**
   * Sets the value of {@link IssueModel.Vuln#getIssueUrl()} to {@code issueUrl}, or clears it
   * if {@code issueUrl} is null.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Vuln.Builder setNullableIssueUrl(@Nullable URI issueUrl) {
    if (issueUrl != null) {
      return setIssueUrl(issueUrl);
    } else {
      return clearIssueUrl();
    }
  }

  /**
   * Replaces the value to be returned by {@link IssueModel.Vuln#getIssueUrl()} by applying {@code mapper}
   * to it and using the result.
   *
   * <p>If the result is null, clears the value.
   *
   * @throws NullPointerException if {@code mapper} is null
   */
  public IssueModel.Vuln.Builder mapIssueUrl(UnaryOperator<URI> mapper) {
    // Optional.map turns a null mapper result into empty, so the setter then clears the URL.
    return setIssueUrl(getIssueUrl().map(mapper));
  }

  /**
   * Clears the value that will be returned by {@link IssueModel.Vuln#getIssueUrl()}.
   *
   * <p>A {@code Vuln} built from this builder will not have a present
   * {@link IssueModel.Vuln#getIssueUrl()}, and will not be treated as having set the field when
   * merging.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Vuln.Builder clearIssueUrl() {
    issueUrl = null;
    return (IssueModel.Vuln.Builder) this;
  }

  /**
   * Returns the value that will be returned by {@link IssueModel.Vuln#getIssueUrl()}.
   */
  public Optional<URI> getIssueUrl() {
    return Optional.ofNullable(issueUrl);
  }

  /**
   * Sets the value to be returned by {@link IssueModel.Vuln#getVuln()}.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code vuln} is null
   */
  @JsonProperty("vuln") public IssueModel.Vuln.Builder setVuln(Object vuln) {
    this.vuln = Objects.requireNonNull(vuln);
    _unsetProperties.remove(Property.VULN);
    return (IssueModel.Vuln.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link IssueModel.Vuln#getVuln()} by applying {@code mapper}
   * to it and using the result.
   *
   * @throws NullPointerException if {@code mapper} is null or returns null
   * @throws IllegalStateException if the field has not been set
   */
  public IssueModel.Vuln.Builder mapVuln(UnaryOperator<Object> mapper) {
    Objects.requireNonNull(mapper);
    return setVuln(mapper.apply(getVuln()));
  }

  /**
   * Returns the value that will be returned by {@link IssueModel.Vuln#getVuln()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public Object getVuln() {
    Preconditions.checkState(!_unsetProperties.contains(Property.VULN), "vuln not set");
    return vuln;
  }

  /**
   * Copies values from the given {@code Vuln}.
   * Does not affect any properties not present on the input.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Vuln.Builder mergeFrom(IssueModel.Vuln value) {
    // A fresh builder reveals whatever defaults the subclass constructor applies. Fields that
    // match those defaults are not copied.
    IssueModel_Vuln_Builder defaults = new IssueModel.Vuln.Builder();
    // Type is copied only when it differs from a fresh builder's type. A value whose type equals
    // that default leaves this builder's type unchanged.
    if (!Objects.equals(value.getType(), defaults.getType())) {
      setType(value.getType());
    }
    // A fresh builder has id unset, so this check always passes and the id is always copied. The
    // comparison only matters if the subclass constructor presets an id.
    if (defaults._unsetProperties.contains(Property.ID) || value.getId() != defaults.getId()) {
      setId(value.getId());
    }
    if (defaults._unsetProperties.contains(Property.STATUS) || !Objects.equals(value.getStatus(), defaults.getStatus())) {
      setStatus(value.getStatus());
    }
    // An empty URL is not copied, so merging never clears a URL this builder already holds.
    value.getIssueUrl().ifPresent(this::setIssueUrl);
    if (defaults._unsetProperties.contains(Property.VULN) || !Objects.equals(value.getVuln(), defaults.getVuln())) {
      setVuln(value.getVuln());
    }
    return (IssueModel.Vuln.Builder) this;
  }

  /**
   * Copies values from the given {@code Builder} as a template.
   * Does not affect any properties not set on the input.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Vuln.Builder mergeFrom(IssueModel.Vuln.Builder template) {
    IssueModel_Vuln_Builder defaults = new IssueModel.Vuln.Builder();
    if (!Objects.equals(template.getType(), defaults.getType())) {
      setType(template.getType());
    }
    // A property that is unset on the template is skipped, because its getter would throw
    // IllegalStateException. The cast is needed to reach the private unset set.
    if (!((IssueModel_Vuln_Builder) template)._unsetProperties.contains(Property.ID)
        && (defaults._unsetProperties.contains(Property.ID)
            || template.getId() != defaults.getId())) {
      setId(template.getId());
    }
    if (!((IssueModel_Vuln_Builder) template)._unsetProperties.contains(Property.STATUS)
        && (defaults._unsetProperties.contains(Property.STATUS)
            || !Objects.equals(template.getStatus(), defaults.getStatus()))) {
      setStatus(template.getStatus());
    }
    // As with mergeFrom(Vuln), an absent URL on the template leaves this builder's URL untouched.
    template.getIssueUrl().ifPresent(this::setIssueUrl);
    if (!((IssueModel_Vuln_Builder) template)._unsetProperties.contains(Property.VULN)
        && (defaults._unsetProperties.contains(Property.VULN)
            || !Objects.equals(template.getVuln(), defaults.getVuln()))) {
      setVuln(template.getVuln());
    }
    return (IssueModel.Vuln.Builder) this;
  }

  /**
   * Resets the state of this builder.
   *
   * @return this {@code Builder} object
   */
  public IssueModel.Vuln.Builder clear() {
    // The builder is reset from a fresh instance, so the subclass constructor defaults apply
    // again. The unset set is final, so it is refilled in place.
    IssueModel_Vuln_Builder defaults = new IssueModel.Vuln.Builder();
    this.type = defaults.type;
    this.id = defaults.id;
    this.status = defaults.status;
    this.issueUrl = defaults.issueUrl;
    this.vuln = defaults.vuln;
    _unsetProperties.clear();
    _unsetProperties.addAll(defaults._unsetProperties);
    return (IssueModel.Vuln.Builder) this;
  }

  /**
   * Returns a newly-created {@link IssueModel.Vuln} based on the contents of the {@code Builder}.
   *
   * @throws IllegalStateException if any field has not been set
   */
  public IssueModel.Vuln build() {
    // The message lists the missing names through Property.toString, for example "Not set: [id,
    // vuln]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  /**
   * Returns a newly-created partial {@link IssueModel.Vuln}
   * for use in unit tests. State checking will not be performed.
   *
   * <p>Partials should only ever be used in tests.
   */
  @VisibleForTesting()
  public IssueModel.Vuln buildPartial() {
    // No checks are made here. Unset required getters throw UnsupportedOperationException on the
    // partial instead.
    return new Partial(this);
  }

  private abstract static class Rebuildable implements IssueModel.Vuln {
    public abstract IssueModel.Vuln.Builder toBuilder();
  }

  /**
   * Field values are copied when the object is built, so later setter calls on the builder do not
   * change it. The vuln object itself is shared, not copied.
   */
  private static final class Value extends Rebuildable {
    private final IssueType type;
    private final long id;
    private final IssueModel.IssueStatus status;
    private final @Nullable URI issueUrl;
    private final Object vuln;

    private Value(IssueModel_Vuln_Builder builder) {
      this.type = builder.type;
      this.id = builder.id;
      this.status = builder.status;
      this.issueUrl = builder.issueUrl;
      this.vuln = builder.vuln;
    }

    @Override
    @JsonProperty("type") public IssueType getType() { return type; }
    @Override
    @JsonProperty("id") public long getId() { return id; }
    @Override
    @JsonProperty("status") public IssueModel.IssueStatus getStatus() { return status; }
    @Override
    @JsonProperty("issueUrl") public Optional<URI> getIssueUrl() { return Optional.ofNullable(issueUrl); }
    @Override
    @JsonProperty("vuln") public Object getVuln() { return vuln; }

    @Override
    public IssueModel.Vuln.Builder toBuilder() {
      IssueModel_Vuln_Builder builder = new IssueModel.Vuln.Builder();
      builder.type = this.type;
      builder.id = this.id;
      builder.status = this.status;
      builder.issueUrl = this.issueUrl;
      builder.vuln = this.vuln;
      // A Value only exists after build() passed the unset check, so the new builder starts fully
      // set.
      builder._unsetProperties.clear();
      return (IssueModel.Vuln.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // A Value never equals a Partial, even when every field matches.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return Objects.equals(type, other.type)
          && id == other.id
          && Objects.equals(status, other.status)
          && Objects.equals(issueUrl, other.issueUrl)
          && Objects.equals(vuln, other.vuln);
    }

    @Override
    public int hashCode() {
      return Objects.hash(type, id, status, issueUrl, vuln);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("Vuln{")
          .append("type=").append(type)
          .append(", id=").append(id)
          .append(", status=").append(status);
      // An absent URL is left out, for example "Vuln{type=..., id=5, status=..., vuln=...}".
      if (issueUrl != null) {
        result.append(", issueUrl=").append(issueUrl);
      }
      return result
          .append(", vuln=").append(vuln)
          .append("}")
          .toString();
    }
  }

  private static final class Partial extends Rebuildable {
    private final IssueType type;
    private final long id;
    private final IssueModel.IssueStatus status;
    private final @Nullable URI issueUrl;
    private final Object vuln;
    private final EnumSet<Property> _unsetProperties;

    Partial(IssueModel_Vuln_Builder builder) {
      this.type = builder.type;
      this.id = builder.id;
      this.status = builder.status;
      this.issueUrl = builder.issueUrl;
      this.vuln = builder.vuln;
      // The set is cloned so that later setter calls on the builder do not change which getters
      // throw.
      this._unsetProperties = builder._unsetProperties.clone();
    }

    @Override
    @JsonProperty("type")
    public IssueType getType() {
      return type;
    }

    @Override
    @JsonProperty("id")
    public long getId() {
      if (_unsetProperties.contains(Property.ID)) {
        throw new UnsupportedOperationException("id not set");
      }
      return id;
    }

    @Override
    @JsonProperty("status")
    public IssueModel.IssueStatus getStatus() {
      if (_unsetProperties.contains(Property.STATUS)) {
        throw new UnsupportedOperationException("status not set");
      }
      return status;
    }

    @Override
    @JsonProperty("issueUrl")
    public Optional<URI> getIssueUrl() {
      return Optional.ofNullable(issueUrl);
    }

    @Override
    @JsonProperty("vuln")
    public Object getVuln() {
      if (_unsetProperties.contains(Property.VULN)) {
        throw new UnsupportedOperationException("vuln not set");
      }
      return vuln;
    }

    /**
     * A builder rebuilt from a partial keeps producing partials, so build() skips the
     * required-field check.
     */
    private static class PartialBuilder extends IssueModel.Vuln.Builder {
      @Override
      public IssueModel.Vuln build() {
        return buildPartial();
      }
    }

    @Override
    public IssueModel.Vuln.Builder toBuilder() {
      IssueModel_Vuln_Builder builder = new PartialBuilder();
      builder.type = this.type;
      builder.id = this.id;
      builder.status = this.status;
      builder.issueUrl = this.issueUrl;
      builder.vuln = this.vuln;
      builder._unsetProperties.clear();
      // The unset set is carried over, so getters on the rebuilt builder still throw for fields
      // that were never set.
      builder._unsetProperties.addAll(this._unsetProperties);
      return (IssueModel.Vuln.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return Objects.equals(type, other.type)
          && id == other.id
          && Objects.equals(status, other.status)
          && Objects.equals(issueUrl, other.issueUrl)
          && Objects.equals(vuln, other.vuln)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(type, id, status, issueUrl, vuln, _unsetProperties);
    }

    @Override
    public String toString() {
      // Type is always printed, even when null, because it is not tracked as a required property.
      StringBuilder result = new StringBuilder("partial Vuln{")
        .append("type=").append(type);
      if (!_unsetProperties.contains(Property.ID)) {
        result.append(", id=").append(id);
      }
      if (!_unsetProperties.contains(Property.STATUS)) {
        result.append(", status=").append(status);
      }
      if (issueUrl != null) {
        result.append(", issueUrl=").append(issueUrl);
      }
      if (!_unsetProperties.contains(Property.VULN)) {
        result.append(", vuln=").append(vuln);
      }
      return result
          .append("}")
          .toString();
    }
  }
}
