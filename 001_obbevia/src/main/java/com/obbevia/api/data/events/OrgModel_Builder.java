package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.obbevia.api.data.PlanType;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.LongUnaryOperator;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

abstract class OrgModel_Builder {
  /**
   * Returns a new {@code Builder} initialized with the given value.
   */
  public static OrgModel.Builder from(OrgModel value) {
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new OrgModel.Builder().mergeFrom(value);
    }
  }

  private enum Property {
    ID("id"),
    NAME("name"),
    PLAN_TYPE("planType"),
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

  private long id;
  /**
   * Type is optional and has no Property entry. The OrgModel.Builder constructor replaces this
   * null with OBBEVIA.
   */
  @Nullable private OrgModel.Type type = null;
  private String name;
  private PlanType planType;
  private final EnumSet<Property> _unsetProperties =
      EnumSet.allOf(Property.class);

  /**
   * Sets the value to be returned by {@link OrgModel#getId()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty("id") public OrgModel.Builder setId(long id) {
    this.id = id;
    _unsetProperties.remove(Property.ID);
    return (OrgModel.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link OrgModel#getId()} by applying {@code mapper}
   * to it and using the result.
   *
   * @throws NullPointerException if {@code mapper} is null
   * @throws IllegalStateException if the field has not been set
   */
  public OrgModel.Builder mapId(LongUnaryOperator mapper) {
    Objects.requireNonNull(mapper);
    return setId(mapper.applyAsLong(getId()));
  }

  /**
   * Returns the value that will be returned by {@link OrgModel#getId()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public long getId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.ID), "id not set");
    return id;
  }

  /**
   * Sets the value to be returned by {@link OrgModel#getType()}.
   *
   * @return this {@code Builder} object
   */
  @JsonProperty("type") public OrgModel.Builder setType(@Nullable OrgModel.Type type) {
    this.type = type;
    return (OrgModel.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link OrgModel#getType()} by applying {@code mapper}
   * to it and using the result, if a value is currently set.
   *
   * @throws NullPointerException if {@code mapper} is null
   */
  public OrgModel.Builder mapType(UnaryOperator<OrgModel.Type> mapper) {
    Objects.requireNonNull(mapper);
    OrgModel.Type type = getType();
    // A null type stays null, and the mapper is never called. A mapper that returns null clears
    // the type.
    if (type != null) {
      setType(mapper.apply(type));
    }
    return (OrgModel.Builder) this;
  }

  /**
   * Returns the value that will be returned by {@link OrgModel#getType()}.
   */
  public @Nullable OrgModel.Type getType() {
    return type;
  }

  /**
   * Sets the value to be returned by {@link OrgModel#getName()}.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code name} is null
   */
  @JsonProperty("name") public OrgModel.Builder setName(String name) {
    this.name = Objects.requireNonNull(name);
    _unsetProperties.remove(Property.NAME);
    return (OrgModel.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link OrgModel#getName()} by applying {@code mapper}
   * to it and using the result.
   *
   * @throws NullPointerException if {@code mapper} is null or returns null
   * @throws IllegalStateException if the field has not been set
   */
  public OrgModel.Builder mapName(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    return setName(mapper.apply(getName()));
  }

  /**
   * Returns the value that will be returned by {@link OrgModel#getName()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public String getName() {
    Preconditions.checkState(!_unsetProperties.contains(Property.NAME), "name not set");
    return name;
  }

  /**
   * Sets the value to be returned by {@link OrgModel#getPlanType()}.
   *
   * @return this {@code Builder} object
   * @throws NullPointerException if {@code planType} is null
   */
  @JsonProperty("planType") public OrgModel.Builder setPlanType(PlanType planType) {
    this.planType = Objects.requireNonNull(planType);
    _unsetProperties.remove(Property.PLAN_TYPE);
    return (OrgModel.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link OrgModel#getPlanType()} by applying {@code mapper}
   * to it and using the result.
   *
   * @throws NullPointerException if {@code mapper} is null or returns null
   * @throws IllegalStateException if the field has not been set
   */
  public OrgModel.Builder mapPlanType(UnaryOperator<PlanType> mapper) {
    Objects.requireNonNull(mapper);
    return setPlanType(mapper.apply(getPlanType()));
  }

  /**
   * Returns the value that will be returned by {@link OrgModel#getPlanType()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public PlanType getPlanType() {
    Preconditions.checkState(!_unsetProperties.contains(Property.PLAN_TYPE), "planType not set");
    return planType;
  }

  /**
   * Copies values from the given {@code OrgModel}.
   * Does not affect any properties not present on the input.
   *
   * @return this {@code Builder} object
   */
  public OrgModel.Builder mergeFrom(OrgModel value) {
    OrgModel_Builder defaults = new OrgModel.Builder();
    // A fresh builder has id unset, so the id is always copied. The comparison only matters if the
    // constructor presets an id.
    if (defaults._unsetProperties.contains(Property.ID) || value.getId() != defaults.getId()) {
      setId(value.getId());
    }
    // The default type is OBBEVIA. A value with a null type is copied as null, but a value
    // with OBBEVIA leaves an earlier VERACODE in place.
    if (!Objects.equals(value.getType(), defaults.getType())) {
      setType(value.getType());
    }
    if (defaults._unsetProperties.contains(Property.NAME) || !Objects.equals(value.getName(), defaults.getName())) {
      setName(value.getName());
    }
    if (defaults._unsetProperties.contains(Property.PLAN_TYPE) || !Objects.equals(value.getPlanType(), defaults.getPlanType())) {
      setPlanType(value.getPlanType());
    }
    return (OrgModel.Builder) this;
  }

  /**
   * Copies values from the given {@code Builder} as a template.
   * Does not affect any properties not set on the input.
   *
   * @return this {@code Builder} object
   */
  public OrgModel.Builder mergeFrom(OrgModel.Builder template) {
    // The cast reaches the template's private unset set. Unset properties are skipped because
    // their getters would throw IllegalStateException.
    OrgModel_Builder base = (OrgModel_Builder) template;
    OrgModel_Builder defaults = new OrgModel.Builder();
    if (!base._unsetProperties.contains(Property.ID)
        && (defaults._unsetProperties.contains(Property.ID)
            || template.getId() != defaults.getId())) {
      setId(template.getId());
    }
    // Type is compared with the OBBEVIA default, so a template holding OBBEVIA does not
    // overwrite this builder's type.
    if (!Objects.equals(template.getType(), defaults.getType())) {
      setType(template.getType());
    }
    if (!base._unsetProperties.contains(Property.NAME)
        && (defaults._unsetProperties.contains(Property.NAME)
            || !Objects.equals(template.getName(), defaults.getName()))) {
      setName(template.getName());
    }
    if (!base._unsetProperties.contains(Property.PLAN_TYPE)
        && (defaults._unsetProperties.contains(Property.PLAN_TYPE)
            || !Objects.equals(template.getPlanType(), defaults.getPlanType()))) {
      setPlanType(template.getPlanType());
    }
    return (OrgModel.Builder) this;
  }

  /**
   * Resets the state of this builder.
   *
   * @return this {@code Builder} object
   */
  public OrgModel.Builder clear() {
    // The builder is reset from a fresh instance, so type returns to OBBEVIA rather than null,
    // and id, name and planType become unset again.
    OrgModel_Builder defaults = new OrgModel.Builder();
    this.id = defaults.id;
    this.type = defaults.type;
    this.name = defaults.name;
    this.planType = defaults.planType;
    _unsetProperties.clear();
    _unsetProperties.addAll(defaults._unsetProperties);
    return (OrgModel.Builder) this;
  }

  /**
   * Returns a newly-created {@link OrgModel} based on the contents of the {@code Builder}.
   *
   * @throws IllegalStateException if any field has not been set
   */
  public OrgModel build() {
    // The message lists the missing names, for example "Not set: [name, planType]". Type is never
    // listed.
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  /**
   * Returns a newly-created partial {@link OrgModel}
   * for use in unit tests. State checking will not be performed.
   *
   * <p>Partials should only ever be used in tests.
   */
  @VisibleForTesting()
  public OrgModel buildPartial() {
    return new Partial(this);
  }

  private abstract static class Rebuildable implements OrgModel {
    public abstract OrgModel.Builder toBuilder();
  }

  private static final class Value extends Rebuildable {
    private final long id;
    @Nullable private final OrgModel.Type type;
    private final String name;
    private final PlanType planType;

    /**
     * Field values are copied, so later builder changes do not affect this value.
     */
    private Value(OrgModel_Builder builder) {
      this.id = builder.id;
      this.type = builder.type;
      this.name = builder.name;
      this.planType = builder.planType;
    }

    @Override
    @JsonProperty("id") public long getId() { return id; }
    @Override @Nullable @JsonProperty("type") public OrgModel.Type getType() { return type; }
    @Override
    @JsonProperty("name") public String getName() { return name; }
    @Override
    @JsonProperty("planType") public PlanType getPlanType() { return planType; }

    @Override
    public OrgModel.Builder toBuilder() {
      OrgModel_Builder builder = new OrgModel.Builder();
      builder.id = this.id;
      builder.type = this.type;
      builder.name = this.name;
      builder.planType = this.planType;
      // A Value only exists after passing the unset check, so the new builder starts fully set.
      builder._unsetProperties.clear();
      return (OrgModel.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // A Value never equals a Partial with the same fields.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return id == other.id
          && Objects.equals(type, other.type)
          && Objects.equals(name, other.name)
          && Objects.equals(planType, other.planType);
    }

    @Override
    public int hashCode() {
      return Objects.hash(id, type, name, planType);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("OrgModel{")
          .append("id=").append(id);
      // A null type is left out of the string.
      if (type != null) {
        result.append(", type=").append(type);
      }
      return result
          .append(", name=").append(name)
          .append(", planType=").append(planType)
          .append("}")
          .toString();
    }
  }

  private static final class Partial extends Rebuildable {
    private final long id;
    @Nullable private final OrgModel.Type type;
    private final String name;
    private final PlanType planType;
    private final EnumSet<Property> _unsetProperties;

    Partial(OrgModel_Builder builder) {
      this.id = builder.id;
      this.type = builder.type;
      this.name = builder.name;
      this.planType = builder.planType;
      // The set is cloned so later builder changes do not affect which getters throw.
      this._unsetProperties = builder._unsetProperties.clone();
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
    @Nullable
    @JsonProperty("type")
    public OrgModel.Type getType() {
      return type;
    }

    @Override
    @JsonProperty("name")
    public String getName() {
      if (_unsetProperties.contains(Property.NAME)) {
        throw new UnsupportedOperationException("name not set");
      }
      return name;
    }

    @Override
    @JsonProperty("planType")
    public PlanType getPlanType() {
      if (_unsetProperties.contains(Property.PLAN_TYPE)) {
        throw new UnsupportedOperationException("planType not set");
      }
      return planType;
    }

    /**
     * Builders rebuilt from partials keep producing partials, so build() skips the check.
     */
    private static class PartialBuilder extends OrgModel.Builder {
      @Override
      public OrgModel build() {
        return buildPartial();
      }
    }

    @Override
    public OrgModel.Builder toBuilder() {
      OrgModel_Builder builder = new PartialBuilder();
      builder.id = this.id;
      builder.type = this.type;
      builder.name = this.name;
      builder.planType = this.planType;
      builder._unsetProperties.clear();
      builder._unsetProperties.addAll(this._unsetProperties);
      return (OrgModel.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return id == other.id
          && Objects.equals(type, other.type)
          && Objects.equals(name, other.name)
          && Objects.equals(planType, other.planType)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(id, type, name, planType, _unsetProperties);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("partial OrgModel{");
      // The separator starts empty because id may be absent, which avoids a leading ", ", for
      // example "partial OrgModel{name=x}".
      String separator = "";
      if (!_unsetProperties.contains(Property.ID)) {
        result.append("id=").append(id);
        separator = ", ";
      }
      if (this.type != null) {
        result.append(separator).append("type=").append(type);
        separator = ", ";
      }
      if (!_unsetProperties.contains(Property.NAME)) {
        result.append(separator).append("name=").append(name);
        separator = ", ";
      }
      if (!_unsetProperties.contains(Property.PLAN_TYPE)) {
        result.append(separator).append("planType=").append(planType);
      }
      return result
          .append("}")
          .toString();
    }
  }
}
