package com.obbevia.engine.component.composer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * A class model representing a composer.json file.
 * Specifically, parses the composer.json for the  "require" and "require-dev" fields
 * and stores the dependencies listed
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComposerJson {

  @JsonProperty
  private String name;

  /**
   * Both maps start empty, so a file without "require" or "require-dev" gives empty maps, not
   * null.
   */
  private Map<String, String> requires = new HashMap<>();
  private Map<String, String> requireDevs = new HashMap<>();

  /**
   * Jackson passes the "require" object here; entries are merged into the existing map.
   */
  @JsonProperty("require")
  private void addRequires(Map<String, String> requires) {
    this.requires.putAll(requires);
  }

  @JsonProperty("require-dev")
  private void addRequireDevs(Map<String, String> requireDevs) {
    this.requireDevs.putAll(requireDevs);
  }

  public String getName() {
    return name;
  }

  /**
   * Returns a copy, so callers cannot change this object's map.
   */
  public ImmutableMap<String, String> getRequires() {
    return ImmutableMap.copyOf(requires);
  }

  public ImmutableMap<String, String> getRequireDevs() {
    return ImmutableMap.copyOf(requireDevs);
  }
}
