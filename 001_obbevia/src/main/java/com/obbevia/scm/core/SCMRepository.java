/*
 * Immutable record of a repository's identity, URLs, branch, language, description, visibility,
 * timestamps, counts and admin flag, assembled by Builder. build copies the builder's URL map into
 * an ImmutableMap, so a builder that keeps changing or is reused does not affect instances already
 * built. Other fields are assigned as they are; unset objects stay null and unset counts stay 0.
 */
package com.obbevia.scm.core;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SCMRepository {

  private final String id;
  private final String name;
  private final String fullName;
  /**
   * Keyed by the type argument given to withUrl.
   */
  private final ImmutableMap<String, String> urls;
  private final String primaryBranch;
  private final String language;
  private final String description;
  /**
   * isPrivate and admin are Boolean and stay null when never set; their getters return that null
   * rather than throwing.
   */
  private final Boolean isPrivate;
  /**
   * Dates are stored and returned by reference, so changing a Date after passing it in also
   * changes what the getters return.
   */
  private final Date createdAt;
  private final Date updatedAt;
  private final Date pushedAt;
  /**
   * Counts default to 0, and no range check is made, so negative values pass through.
   */
  private final int stargazers;
  private final int forks;
  private final int watchers;
  private final Boolean admin;

  public static class Builder {

    private String id;
    private String name;
    private String fullName;
    private Map<String, String> urls = new HashMap<>();
    private String primaryBranch;
    private String language;
    private String description;
    private Boolean isPrivate;
    private Date createdAt;
    private Date updatedAt;
    private Date pushedAt;
    private int stargazers;
    private int forks;
    private int watchers;
    private Boolean admin;

    public Builder withId(String id) {
      this.id = id;
      return this;
    }

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withFullName(String fullName) {
      this.fullName = fullName;
      return this;
    }

    /**
     * A repeated type replaces the earlier URL: withUrl("html", a) followed by withUrl("html", b)
     * keeps only b. Null keys or values are accepted here, but build then fails, because
     * ImmutableMap.copyOf rejects nulls.
     */
    public Builder withUrl(String type, String url) {
      urls.put(type, url);
      return this;
    }

    public Builder withPrimaryBranch(String primaryBranch) {
      this.primaryBranch = primaryBranch;
      return this;
    }

    public Builder withLanguage(String language) {
      this.language = language;
      return this;
    }

    public Builder withDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder withIsPrivate(Boolean isPrivate) {
      this.isPrivate = isPrivate;
      return this;
    }

    public Builder withCreatedAt(Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }

    public Builder withUpdatedAt(Date updatedAt) {
      this.updatedAt = updatedAt;
      return this;
    }

    public Builder withPushedAt(Date pushedAt) {
      this.pushedAt = pushedAt;
      return this;
    }

    public Builder withStargazers(int stargazers) {
      this.stargazers = stargazers;
      return this;
    }

    public Builder withForks(int forks) {
      this.forks = forks;
      return this;
    }

    public Builder withWatchers(int watchers) {
      this.watchers = watchers;
      return this;
    }

    public Builder withAdmin(Boolean admin) {
      this.admin = admin;
      return this;
    }

    public SCMRepository build() {
      return new SCMRepository(this);
    }
  }

  private SCMRepository(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.fullName = builder.fullName;
    this.urls = ImmutableMap.copyOf(builder.urls);
    this.primaryBranch = builder.primaryBranch;
    this.language = builder.language;
    this.description = builder.description;
    this.isPrivate = builder.isPrivate;
    this.createdAt = builder.createdAt;
    this.updatedAt = builder.updatedAt;
    this.pushedAt = builder.pushedAt;
    this.stargazers = builder.stargazers;
    this.forks = builder.forks;
    this.watchers = builder.watchers;
    this.admin = builder.admin;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getFullName() {
    return fullName;
  }

  public ImmutableMap<String, String> getUrls() {
    return urls;
  }

  public String getPrimaryBranch() {
    return primaryBranch;
  }

  public String getLanguage() {
    return language;
  }

  public String getDescription() {
    return description;
  }

  public Boolean isPrivate() {
    return isPrivate;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }

  public Date getPushedAt() {
    return pushedAt;
  }

  public int getStargazers() {
    return stargazers;
  }

  public int getForks() {
    return forks;
  }

  public int getWatchers() {
    return watchers;
  }

  public Boolean isAdmin() {
    return admin;
  }

}
