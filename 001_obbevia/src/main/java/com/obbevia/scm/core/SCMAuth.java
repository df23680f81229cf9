package com.obbevia.scm.core;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Credentials for an SCM: an access token, or a username and password. GitHub connectors send the
 * token; Stash sends the username and password as basic auth; GitCloner puts either into an http
 * URL, preferring the token.
 */
@Immutable
public final class SCMAuth {

  private final String authToken;
  private final String username;
  private final String password;

  public static class Builder {

    private String authToken;
    private String username;
    private String password;

    public Builder withAuthToken(String authToken) {
      this.authToken = authToken;
      return this;
    }

    public Builder withUsername(String username) {
      this.username = username;
      return this;
    }

    public Builder withPassword(String password) {
      this.password = password;
      return this;
    }

    public SCMAuth build() {
      return new SCMAuth(this);
    }
  }

  private SCMAuth(Builder builder) {
    this.authToken = builder.authToken;
    this.username = builder.username;
    this.password = builder.password;
  }

  @Nullable
  public String getAuthToken() {
    return authToken;
  }

  @Nullable
  public String getUsername() {
    return username;
  }

  @Nullable
  public String getPassword() {
    return password;
  }

  /**
   * Leaves the secrets out.
   */
  @Override
  public String toString() {
    return String.format("SCMAuth [username=%s, token=%s]", username, authToken == null ? "none" : "set");
  }
}
