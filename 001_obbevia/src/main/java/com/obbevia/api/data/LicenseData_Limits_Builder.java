package com.obbevia.api.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Base for Limits.Builder. Every setter returns this cast to Limits.Builder, so any concrete
 * subclass must be a Limits.Builder, or the cast fails.
 */
abstract class LicenseData_Limits_Builder {

  /**
   * Marks Value and Partial so from() can ask them for a matching builder instead of copying field
   * by field.
   */
  private static abstract class Rebuildable
      implements com.obbevia.api.data.LicenseData.Limits {
    public abstract com.obbevia.api.data.LicenseData.Limits.Builder toBuilder();
  }

  /**
   * Creates a builder to build {@link Limits} and initialize it with the given object.
   * @param value to build with
   * @return a builder to build Limits
   */
  public static com.obbevia.api.data.LicenseData.Limits.Builder from(com.obbevia.api.data.LicenseData.Limits value) {
    // A Partial returns a PartialBuilder here, so rebuilding it still yields a partial instance.
    // Other implementations get a fresh full builder.
    if (value instanceof Rebuildable) {
      return ((Rebuildable) value).toBuilder();
    } else {
      return new com.obbevia.api.data.LicenseData.Limits.Builder().mergeFrom(value);
    }
  }

  /**
   * Every field starts as null, meaning unset or unlimited. build() applies no check, so all of
   * them may stay null.
   */
  @Nullable
  private Integer repos = null;
  @Nullable
  private Integer users = null;
  @Nullable
  private Integer teams = null;
  @Nullable
  private Integer scans = null;

  /**
   * Initializes the value for the {@link Limits#getRepos() repos} attribute.
   * @param repos The value for repos 
   * @return {@code this} builder for use in a chained invocation
   */
    @JsonProperty("repos")
  public com.obbevia.api.data.LicenseData.Limits.Builder setRepos(@Nullable Integer repos) {
    // The @JsonProperty names bind JSON keys to these set-prefixed methods, since Jackson's
    // builder support looks for a with prefix by default.
    this.repos = repos;
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * Replaces the value for {@link Limits#getRepos() repos} attribute using the specified {@code mapper} function.
   * @return {@code this} builder for use in a chained invocation
   */
  public com.obbevia.api.data.LicenseData.Limits.Builder mapRepos(UnaryOperator<Integer> mapper) {
    // The mapper must be non-null even when nothing is set. It runs only on a non-null value and
    // may return null, which clears the field.
    Objects.requireNonNull(mapper);
    Integer value = getRepos();
    if (value != null) {
      setRepos(mapper.apply(value));
    }
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * @return The value of the {@code repos} attribute
   */
  @Nullable
  public Integer getRepos() {
    return repos;
  }

  /**
   * Initializes the value for the {@link Limits#getUsers() users} attribute.
   * @param users The value for users 
   * @return {@code this} builder for use in a chained invocation
   */
    @JsonProperty("users")
  public com.obbevia.api.data.LicenseData.Limits.Builder setUsers(@Nullable Integer users) {
    this.users = users;
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * Replaces the value for {@link Limits#getUsers() users} attribute using the specified {@code mapper} function.
   * @return {@code this} builder for use in a chained invocation
   */
  public com.obbevia.api.data.LicenseData.Limits.Builder mapUsers(UnaryOperator<Integer> mapper) {
    // Same rule as mapRepos: a non-null mapper is required, it runs only on a non-null value, and
    // it may clear the field.
    Objects.requireNonNull(mapper);
    Integer value = getUsers();
    if (value != null) {
      setUsers(mapper.apply(value));
    }
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * @return The value of the {@code users} attribute
   */
  @Nullable
  public Integer getUsers() {
    return users;
  }

  /**
   * Initializes the value for the {@link Limits#getTeams() teams} attribute.
   * @param teams The value for teams 
   * @return {@code this} builder for use in a chained invocation
   */
    @JsonProperty("teams")
  public com.obbevia.api.data.LicenseData.Limits.Builder setTeams(@Nullable Integer teams) {
    this.teams = teams;
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * Replaces the value for {@link Limits#getTeams() teams} attribute using the specified {@code mapper} function.
   * @return {@code this} builder for use in a chained invocation
   */
  public com.obbevia.api.data.LicenseData.Limits.Builder mapTeams(UnaryOperator<Integer> mapper) {
    // Same rule as mapRepos: a non-null mapper is required, it runs only on a non-null value, and
    // it may clear the field.
    Objects.requireNonNull(mapper);
    Integer value = getTeams();
    if (value != null) {
      setTeams(mapper.apply(value));
    }
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * @return The value of the {@code teams} attribute
   */
  @Nullable
  public Integer getTeams() {
    return teams;
  }

  /**
   * Initializes the value for the {@link Limits#getScans() scans} attribute.
   * @param scans The value for scans 
   * @return {@code this} builder for use in a chained invocation
   */
    @JsonProperty("scans")
  public com.obbevia.api.data.LicenseData.Limits.Builder setScans(@Nullable Integer scans) {
    this.scans = scans;
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * Replaces the value for {@link Limits#getScans() scans} attribute using the specified {@code mapper} function.
   * @return {@code this} builder for use in a chained invocation
   */
  public com.obbevia.api.data.LicenseData.Limits.Builder mapScans(UnaryOperator<Integer> mapper) {
    // Same rule as mapRepos: a non-null mapper is required, it runs only on a non-null value, and
    // it may clear the field.
    Objects.requireNonNull(mapper);
    Integer value = getScans();
    if (value != null) {
      setScans(mapper.apply(value));
    }
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * @return The value of the {@code scans} attribute
   */
  @Nullable
  public Integer getScans() {
    return scans;
  }

  /**
   * Fill a builder with attribute values from the provided {@code com.obbevia.api.data.LicenseData.Limits} instance.
   * Only attribute values that differ from those of a new builder are copied.
   * @param instance The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public com.obbevia.api.data.LicenseData.Limits.Builder mergeFrom(com.obbevia.api.data.LicenseData.Limits instance) {
    // A field equal to the fresh-builder default (null) is skipped, so null never overwrites a
    // value already set. For example, if this builder has repos=10 and the instance has
    // repos=null, repos stays 10.
    com.obbevia.api.data.LicenseData.Limits.Builder emptyBuilder = new com.obbevia.api.data.LicenseData.Limits.Builder();
    if (!Objects.equals(instance.getRepos(), emptyBuilder.getRepos())) {
      setRepos(instance.getRepos());
    }
    if (!Objects.equals(instance.getUsers(), emptyBuilder.getUsers())) {
      setUsers(instance.getUsers());
    }
    if (!Objects.equals(instance.getTeams(), emptyBuilder.getTeams())) {
      setTeams(instance.getTeams());
    }
    if (!Objects.equals(instance.getScans(), emptyBuilder.getScans())) {
      setScans(instance.getScans());
    }
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * Fill a builder with attribute values from the provided {@code com.obbevia.api.data.LicenseData.Limits.Builder} instance.
   * Only attribute values that differ from those of a new builder are copied.
   * @param template The instance from which to copy values
   * @return {@code this} builder for use in a chained invocation
   */
  public com.obbevia.api.data.LicenseData.Limits.Builder mergeFrom(com.obbevia.api.data.LicenseData.Limits.Builder template) {
    // Same skip rule as the other overload, applied to another builder's current values.
    com.obbevia.api.data.LicenseData.Limits.Builder emptyBuilder = new com.obbevia.api.data.LicenseData.Limits.Builder();
    if (!Objects.equals(template.getRepos(), emptyBuilder.getRepos())) {
      setRepos(template.getRepos());
    }
    if (!Objects.equals(template.getUsers(), emptyBuilder.getUsers())) {
      setUsers(template.getUsers());
    }
    if (!Objects.equals(template.getTeams(), emptyBuilder.getTeams())) {
      setTeams(template.getTeams());
    }
    if (!Objects.equals(template.getScans(), emptyBuilder.getScans())) {
      setScans(template.getScans());
    }
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * Resets all fields to the values of a new builder.
   * @return {@code this} builder for use in a chained invocation
   */
  public com.obbevia.api.data.LicenseData.Limits.Builder clear() {
    // Resets from a fresh builder, so the defaults are defined in one place only.
    LicenseData_Limits_Builder emptyBuilder = new com.obbevia.api.data.LicenseData.Limits.Builder();
    repos = emptyBuilder.repos;
    users = emptyBuilder.users;
    teams = emptyBuilder.teams;
    scans = emptyBuilder.scans;
    return (com.obbevia.api.data.LicenseData.Limits.Builder) this;
  }

  /**
   * Builds a new {@link Limits}.
   * @return An immutable instance of Limits
   */
  public com.obbevia.api.data.LicenseData.Limits build() {
    // Always produces a full Value. PartialBuilder overrides this to produce a Partial.
    return new Value(this);
  }

  /**
   * Builds a new partial {@link Limits} using the fields set on this builder.
   * Builders obtained from the result build partial instances as well.
   *
   * @return A new instance with fields set to the values set on this builder
   */
  @VisibleForTesting
  public com.obbevia.api.data.LicenseData.Limits buildPartial() {
    // Holds the same fields as build() but in a Partial, which is never equal to a Value.
    return new Partial(this);
  }

  /**
   * Immutable result of build(). Integer fields cannot change after construction.
   */
  private static final class Value extends Rebuildable {
    @Nullable
    private final Integer repos;
    @Nullable
    private final Integer users;
    @Nullable
    private final Integer teams;
    @Nullable
    private final Integer scans;

    private Value(LicenseData_Limits_Builder builder) {
      this.repos = builder.repos;
      this.users = builder.users;
      this.teams = builder.teams;
      this.scans = builder.scans;
    }

    /**
     * @return The value of the {@code repos} attribute
     */
    @Override
    @JsonProperty("repos")
    @Nullable
    public Integer getRepos() {
      return repos;
    }

    /**
     * @return The value of the {@code users} attribute
     */
    @Override
    @JsonProperty("users")
    @Nullable
    public Integer getUsers() {
      return users;
    }

    /**
     * @return The value of the {@code teams} attribute
     */
    @Override
    @JsonProperty("teams")
    @Nullable
    public Integer getTeams() {
      return teams;
    }

    /**
     * @return The value of the {@code scans} attribute
     */
    @Override
    @JsonProperty("scans")
    @Nullable
    public Integer getScans() {
      return scans;
    }

    /**
     * This instance is equal to all instances of {@code Value} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
      // Only another Value can be equal, so a Partial with the same numbers is not. hashCode uses
      // the same four fields.
      if (!(another instanceof Value)) {
        return false;
      }
      Value other = (Value) another;
      return
              Objects.equals(repos, other.repos)
              && Objects.equals(users, other.users)
              && Objects.equals(teams, other.teams)
              && Objects.equals(scans, other.scans);
    }

    /**
     * Returns a hash code from attribute values.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      // Objects.hash accepts null fields.
      return Objects.hash(repos, users, teams, scans);
    }

    /**
     * Prints the immutable value {@code Limits} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      // Null fields are left out. For example, repos=5 and scans=100 prints "Limits{repos=5,
      // scans=100}", and all null prints "Limits{}".
      StringBuilder builder = new StringBuilder("Limits{");
      CharSequence sep = "";
      if (repos != null) {
        builder.append("repos")
            .append("=")
            .append(repos);
        // The separator is set only after a field has been printed, so the output never starts
        // with a comma.
        sep = ", ";
      }
      if (users != null) {
        builder.append(sep)
            .append("users")
            .append("=")
            .append(users);
        sep = ", ";
      }
      if (teams != null) {
        builder.append(sep)
            .append("teams")
            .append("=")
            .append(teams);
        sep = ", ";
      }
      if (scans != null) {
        builder.append(sep)
            .append("scans")
            .append("=")
            .append(scans);
      }
      builder.append("}");
      return builder.toString();
    }

    @Override
    public com.obbevia.api.data.LicenseData.Limits.Builder toBuilder() {
      // Writes the fields directly rather than through the setters, so the copy is exact, nulls
      // included.
      LicenseData_Limits_Builder builder = new com.obbevia.api.data.LicenseData.Limits.Builder();
      builder.repos = repos;
      builder.users = users;
      builder.teams = teams;
      builder.scans = scans;
      return (com.obbevia.api.data.LicenseData.Limits.Builder) builder;
    }
  }

  /**
   * Result of buildPartial(). It has the same fields as Value but its own equality and toString
   * prefix.
   */
  private static final class Partial extends Rebuildable {
    @Nullable
    private final Integer repos;
    @Nullable
    private final Integer users;
    @Nullable
    private final Integer teams;
    @Nullable
    private final Integer scans;

    Partial(LicenseData_Limits_Builder builder) {
      this.repos = builder.repos;
      this.users = builder.users;
      this.teams = builder.teams;
      this.scans = builder.scans;
    }

    /**
     * @return The value of the {@code repos} attribute
     */
    @Override
    @JsonProperty("repos")
    @Nullable
    public Integer getRepos() {
      return repos;
    }

    /**
     * @return The value of the {@code users} attribute
     */
    @Override
    @JsonProperty("users")
    @Nullable
    public Integer getUsers() {
      return users;
    }

    /**
     * @return The value of the {@code teams} attribute
     */
    @Override
    @JsonProperty("teams")
    @Nullable
    public Integer getTeams() {
      return teams;
    }

    /**
     * @return The value of the {@code scans} attribute
     */
    @Override
    @JsonProperty("scans")
    @Nullable
    public Integer getScans() {
      return scans;
    }

    /**
     * Overrides build() so that rebuilding a Partial through from() or toBuilder() stays partial.
     */
    private static class PartialBuilder
        extends com.obbevia.api.data.LicenseData.Limits.Builder
    { 
      @Override
      public com.obbevia.api.data.LicenseData.Limits build() {
        return buildPartial();
      }
    }

    @Override
    public com.obbevia.api.data.LicenseData.Limits.Builder toBuilder() {
      LicenseData_Limits_Builder builder = new PartialBuilder();
      builder.repos = repos;
      builder.users = users;
      builder.teams = teams;
      builder.scans = scans;
      return (com.obbevia.api.data.LicenseData.Limits.Builder) builder;
    }

    /**
     * This instance is equal to all instances of {@code Partial} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
      // Only another Partial can be equal; a Value with the same numbers is not.
      if (!(another instanceof Partial)) {
        return false;
      }
      Partial other = (Partial) another;
      return
              Objects.equals(repos, other.repos)
              && Objects.equals(users, other.users)
              && Objects.equals(teams, other.teams)
              && Objects.equals(scans, other.scans);
    }

    /**
     * Returns a hash code from attribute values.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
      return Objects.hash(repos, users, teams, scans);
    }

    /**
     * Prints the partial value {@code Limits} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
      // The "partial" prefix tells it apart from a Value in logs. Null fields are left out as in
      // Value.
      StringBuilder builder = new StringBuilder("partial Limits{");
      CharSequence sep = "";
      if (repos != null) {
        builder.append("repos")
            .append("=")
            .append(repos);
        sep = ", ";
      }
      if (users != null) {
        builder.append(sep)
            .append("users")
            .append("=")
            .append(users);
        sep = ", ";
      }
      if (teams != null) {
        builder.append(sep)
            .append("teams")
            .append("=")
            .append(teams);
        sep = ", ";
      }
      if (scans != null) {
        builder.append(sep)
            .append("scans")
            .append("=")
            .append(scans);
      }
      builder.append("}");
      return builder.toString();
    }
  }
}
