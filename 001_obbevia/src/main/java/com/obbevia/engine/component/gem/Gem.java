/*
 * Collects a Gemfile gem declaration through GemBuilder's chained setters and freezes it with
 * build(), which hands the builder to the private constructor. Groups and platforms keep insertion
 * order without duplicates, and the constructor copies them, so later builder calls do not change
 * a Gem already built.
 */
package com.obbevia.engine.component.gem;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A gem declared in a Gemfile: its name, version requirement and the options given with it.
 */
public class Gem {

  /**
   * Groups and platforms add up over repeated calls.
   */
  public static class GemBuilder {
    private String name;
    private String version;
    private final Set<String> groups = new LinkedHashSet<>();
    private final Set<String> platforms = new LinkedHashSet<>();
    private String path;
    private String requireAs;
    /**
     * Defaults to true, so a gem declared without a :require option counts as required.
     */
    private boolean require = true;

    public GemBuilder withName(String name) {
      this.name = name;
      return this;
    }

    public GemBuilder withVersion(String version) {
      this.version = version;
      return this;
    }

    public GemBuilder withGroup(String group) {
      // The set ignores a repeated group, so calling withGroup("test") twice leaves one entry.
      this.groups.add(group);
      return this;
    }

    public GemBuilder withPlatform(String platform) {
      this.platforms.add(platform);
      return this;
    }

    public GemBuilder withPath(String path) {
      this.path = path;
      return this;
    }

    /**
     * The file to require instead of the gem's name (":require => 'name'").
     */
    public GemBuilder withRequireAs(String requireAs) {
      this.requireAs = requireAs;
      return this;
    }

    /**
     * Whether Bundler requires the gem (":require => false" turns it off).
     */
    public GemBuilder withRequire(boolean require) {
      this.require = require;
      return this;
    }

    /**
     * The builder stays usable after build; each call yields a separate Gem from the builder's
     * current state.
     */
    public Gem build() {
      return new Gem(this);
    }
  }

  private final String name;
  private final String version;
  private final Set<String> groups;
  private final Set<String> platforms;
  private final String path;
  private final String requireAs;
  private final boolean require;

  private Gem(GemBuilder builder) {
    this.name = builder.name;
    this.version = builder.version;
    // Copies into a fresh LinkedHashSet before wrapping, so the groups keep builder order but
    // cannot change through the builder or through callers of getGroups.
    this.groups = Collections.unmodifiableSet(new LinkedHashSet<>(builder.groups));
    this.platforms = Collections.unmodifiableSet(new LinkedHashSet<>(builder.platforms));
    this.path = builder.path;
    this.requireAs = builder.requireAs;
    this.require = builder.require;
  }

  public String getName() {
    return name;
  }

  public Collection<String> getGroups() {
    return groups;
  }

  @Override
  public String toString() {
    return "Gem{" +
        "name='" + name + '\'' +
        ", version='" + version + '\'' +
        ", groups=" + groups +
        ", platforms=" + platforms +
        ", path='" + path + '\'' +
        ", requireAs='" + requireAs + '\'' +
        ", require=" + require +
        '}';
  }
}
