package com.obbevia.scm.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.concurrent.Immutable;

/**
 * A group of repositories on an SCM: a GitHub organization or a Stash project. It is what the
 * deprecated {@link SCMOrganization} was, and travels in JSON inside {@link SCMPermissions}, by its
 * fields, so an unchecked admin flag stays null there.
 */
@Immutable
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public final class SCMAggregate {

  private final String id;
  private final String name;
  private final Boolean admin;

  public static class Builder {

    private String name;
    private String id;
    private Boolean admin;

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withId(String id) {
      this.id = id;
      return this;
    }

    /**
     * Null means admin status was not checked.
     */
    public Builder withAdmin(Boolean admin) {
      this.admin = admin;
      return this;
    }

    public SCMAggregate build() {
      return new SCMAggregate(this);
    }
  }

  private SCMAggregate(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.admin = builder.admin;
  }

  @JsonCreator
  SCMAggregate(@JsonProperty("id") String id, @JsonProperty("name") String name,
      @JsonProperty("admin") Boolean admin) {
    this.id = id;
    this.name = name;
    this.admin = admin;
  }

  public String getName() {
    return name;
  }

  /**
   * Like SCMOrganization, this throws when admin status was never checked, so an unchecked flag
   * can't be mistaken for a non-admin.
   */
  public boolean isAdmin() {
    if (admin == null) {
      throw new IllegalStateException("Didn't check for admin on this instance.");
    }
    return admin;
  }

  @Override
  public String toString() {
    return String.format("SCMAggregate [id=%s, name=%s, admin=%s]", id, name, admin);
  }
}
