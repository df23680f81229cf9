/*
 * Immutable organization id, name and admin flag, created only through Builder, which passes its
 * current values to the private constructor.
 */
package com.obbevia.scm.core;

import javax.annotation.concurrent.Immutable;

@Deprecated
@Immutable
public final class SCMOrganization {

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

    public Builder withAdmin(Boolean admin) {
      this.admin = admin;
      return this;
    }

    public SCMOrganization build() {
      return new SCMOrganization(this);
    }
  }

  private SCMOrganization(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.admin = builder.admin;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * admin is null unless withAdmin received a non-null value; in that case this throws
   * IllegalStateException instead of returning a default.
   */
  public boolean isAdmin() {
    if (admin == null) {
      throw new IllegalStateException("Didn't check for admin on this instance.");
    }
    return admin;
  }
}
