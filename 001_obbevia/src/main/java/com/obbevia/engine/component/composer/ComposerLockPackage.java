package com.obbevia.engine.component.composer;

import java.util.HashMap;
import java.util.Map;

/**
 * One package entry of composer.lock: its name, locked version, the lock-file section it came
 * from as scope, and the packages it requires (name to version constraint).
 */
public class ComposerLockPackage {
  private final String name;
  private final String version;
  private final String scope;
  private final Map<String, String> requires = new HashMap<>();
  private final Map<String, String> requireDevs = new HashMap<>();

  public ComposerLockPackage(String name, String version, String scope) {
    this.name = name;
    this.version = version;
    this.scope = scope;
  }

  public void addAllToRequires(Map<String, String> requires) {
    this.requires.putAll(requires);
  }

  public void addAllToRequireDevs(Map<String, String> requireDevs) {
    this.requireDevs.putAll(requireDevs);
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public String getScope() {
    return scope;
  }

  public Map<String, String> getRequires() {
    return requires;
  }

  public Map<String, String> getRequireDevs() {
    return requireDevs;
  }

  @Override
  public String toString() {
    return "ComposerLockPackage{" + name + "@" + version + ", " + scope + "}";
  }
}
