package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.LongUnaryOperator;
import java.util.function.UnaryOperator;

abstract class RepoModel_Builder {

  /** Creates a new builder using {@code value} as a template. */
  public static RepoModel.Builder from(RepoModel value) {
    // Values made by this builder copy their fields and unset set directly, so a partial stays
    // partial; other implementations go through mergeFrom, which calls every getter.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new RepoModel.Builder().mergeFrom(value);
    }
  }

  private enum Property {
    ID("id"),
    NAME("name");

    private final String name;

    Property(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return this.name;
    }
  }

  /**
   * Every property starts unset, and build() fails until each setter has run at least once;
   * clear() restores this.
   */
  private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

  private long id;
  private String name;

  /** Sets the value to be returned by {@link RepoModel#getId()}. */
  @JsonProperty("id")
  public RepoModel.Builder setId(long id) {
    this.id = id;
    _unsetProperties.remove(Property.ID);
    return (RepoModel.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link RepoModel#getId()}
   * by applying {@code mapper} to it and using the result.
   *
   * @throws IllegalStateException if the field has not been set
   * @throws NullPointerException if {@code mapper} is null
   */
  public RepoModel.Builder mapId(LongUnaryOperator mapper) {
    Objects.requireNonNull(mapper);
    // getId() runs first, so an unset id throws IllegalStateException before the mapper is called.
    return setId(mapper.applyAsLong(getId()));
  }

  /**
   * Returns the value that will be returned by {@link RepoModel#getId()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public long getId() {
    Preconditions.checkState(!_unsetProperties.contains(Property.ID), "id not set");
    return id;
  }

  /** Sets the value to be returned by {@link RepoModel#getName()}. */
  @JsonProperty("name")
  public RepoModel.Builder setName(String name) {
    // A null name is rejected here, so a built value never holds a null name.
    this.name = Objects.requireNonNull(name);
    _unsetProperties.remove(Property.NAME);
    return (RepoModel.Builder) this;
  }

  /**
   * Replaces the value to be returned by {@link RepoModel#getName()}
   * by applying {@code mapper} to it and using the result.
   *
   * @throws IllegalStateException if the field has not been set
   * @throws NullPointerException if {@code mapper} is null or returns null
   */
  public RepoModel.Builder mapName(UnaryOperator<String> mapper) {
    Objects.requireNonNull(mapper);
    return setName(mapper.apply(getName()));
  }

  /**
   * Returns the value that will be returned by {@link RepoModel#getName()}.
   *
   * @throws IllegalStateException if the field has not been set
   */
  public String getName() {
    Preconditions.checkState(!_unsetProperties.contains(Property.NAME), "name not set");
    return name;
  }

  /**
   * Sets all property values using the given {@link RepoModel} as a template.
   */
  public RepoModel.Builder mergeFrom(RepoModel value) {
    // A fresh builder shows any preset values; a property is copied unless the fresh builder has
    // it set to an equal value, in which case this builder keeps what it already holds.
    RepoModel_Builder defaults = new RepoModel.Builder();

    if (defaults._unsetProperties.contains(Property.ID)
        || value.getId() != defaults.getId()) {
      setId(value.getId());
    }
    if (defaults._unsetProperties.contains(Property.NAME)
        || !Objects.equals(value.getName(), defaults.getName())) {
      setName(value.getName());
    }
    return (RepoModel.Builder) this;
  }

  /**
   * Copies values from the given {@code RepoModel.Builder}.
   * Does not affect any properties not set on the input.
   */
  public RepoModel.Builder mergeFrom(RepoModel.Builder template) {
    // Upcast to access private fields.
    RepoModel_Builder base = template;
    RepoModel_Builder defaults = new RepoModel.Builder();

    // Checking the template's unset set first keeps getId() from being called on an unset
    // template, where it would throw.
    if (!base._unsetProperties.contains(Property.ID)
        && (defaults._unsetProperties.contains(Property.ID)
            || template.getId() != defaults.getId())) {
      setId(template.getId());
    }
    // Same short-circuit order as for id: unset names on the template are skipped without calling
    // getName().
    if (!base._unsetProperties.contains(Property.NAME)
        && (defaults._unsetProperties.contains(Property.NAME)
            || !Objects.equals(template.getName(), defaults.getName()))) {
      setName(template.getName());
    }
    return (RepoModel.Builder) this;
  }

  /**
   * Resets the state of this builder.
   */
  public RepoModel.Builder clear() {
    // Fields and the unset set are reset to a fresh builder's state, so any preset values come
    // back too.
    RepoModel_Builder defaults = new RepoModel.Builder();

    id = defaults.id;
    name = defaults.name;
    _unsetProperties.clear();
    _unsetProperties.addAll(defaults._unsetProperties);
    return (RepoModel.Builder) this;
  }

  /**
   * Returns a newly-created {@link RepoModel} based on the contents of the {@code RepoModel.Builder}.
   *
   * @throws IllegalStateException if any field has not been set
   */
  public RepoModel build() {
    // The message lists whatever is still unset, e.g. "Not set: [name]".
    Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
    return new Value(this);
  }

  /**
   * Returns a newly-created partial {@link RepoModel}
   * for use in unit tests.
   * State checking will not be performed.
   * Unset properties will throw an {@link UnsupportedOperationException}
   * when accessed via the partial object.
   *
   * <p>Partials should only ever be used in tests.
   */
  @VisibleForTesting
  public RepoModel buildPartial() {
    return new Partial(this);
  }

  private abstract static class Rebuildable implements RepoModel {

    public abstract RepoModel.Builder toBuilder();
  }

  private static final class Value extends Rebuildable {

    private final long id;
    private final String name;

    private Value(RepoModel_Builder builder) {
      super();
      this.id = builder.id;
      this.name = builder.name;
    }

    @Override
    @JsonProperty("id")
    public long getId() {
      return id;
    }

    @Override
    @JsonProperty("name")
    public String getName() {
      return name;
    }

    @Override
    public RepoModel.Builder toBuilder() {
      RepoModel_Builder builder = new RepoModel.Builder();
      builder.id = id;
      builder.name = name;
      // Only build() creates a Value, and it requires every property set, so the new builder
      // starts with nothing unset.
      builder._unsetProperties.clear();
      return (RepoModel.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // A Value never equals a Partial or another RepoModel implementation, even with the same id
      // and name.
      if (!(obj instanceof Value)) {
        return false;
      }
      Value other = (Value) obj;
      return id == other.id
          && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
      return Objects.hash(id, name);
    }

    @Override
    public String toString() {
      return "RepoModel{"
          + "id=" + id + ", "
          + "name=" + name
          + "}";
    }
  }

  private static final class Partial extends Rebuildable {

    private final long id;
    private final String name;
    private final EnumSet<Property> _unsetProperties;

    Partial(RepoModel_Builder builder) {
      super();
      this.id = builder.id;
      this.name = builder.name;
      // Cloned so that later changes to the builder leave this partial's unset set unchanged.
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
    @JsonProperty("name")
    public String getName() {
      if (_unsetProperties.contains(Property.NAME)) {
        throw new UnsupportedOperationException("name not set");
      }
      return name;
    }

    /**
     * build() on a builder from a partial returns another partial, skipping the state check.
     */
    private static class PartialBuilder extends RepoModel.Builder {

      @Override
      public RepoModel build() {
        return buildPartial();
      }
    }

    @Override
    public RepoModel.Builder toBuilder() {
      RepoModel_Builder builder = new PartialBuilder();
      builder.id = id;
      builder.name = name;
      builder._unsetProperties.clear();
      builder._unsetProperties.addAll(_unsetProperties);
      return (RepoModel.Builder) builder;
    }

    @Override
    public boolean equals(Object obj) {
      // Equality includes which properties are unset, so two partials with the same fields but
      // different unset sets differ.
      if (!(obj instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) obj;
      return id == other.id
          && Objects.equals(name, other.name)
          && Objects.equals(_unsetProperties, other._unsetProperties);
    }

    @Override
    public int hashCode() {
      return Objects.hash(id, name, _unsetProperties);
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder("partial RepoModel{");
      String separator = "";
      // The separator is added only after a printed id, e.g. only name set gives "partial
      // RepoModel{name=x}".
      if (!_unsetProperties.contains(Property.ID)) {
        result.append("id=").append(id);
        separator = ", ";
      }
      if (!_unsetProperties.contains(Property.NAME)) {
        result.append(separator).append("name=").append(name);
      }
      return result.append("}").toString();
    }
  }
}
