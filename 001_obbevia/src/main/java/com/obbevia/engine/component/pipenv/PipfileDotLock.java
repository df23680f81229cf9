/*
 * Parses a Pipfile.lock JSON stream into two package maps keyed by package name, one from the
 * "default" section and one from "develop". Jackson calls the private setters for those two keys,
 * and each entry value goes through PipPackageDetailsDeserializer. The setters drop entries that
 * came back null, so the maps hold only packages with a version. Other top-level keys are ignored,
 * and callers read each section through a getter that returns an immutable copy.
 */
package com.obbevia.engine.component.pipenv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PipfileDotLock {
  public static final String PIPFILE = "Pipfile";
  public static final String PIPFILE_LOCK = PIPFILE + ".lock";

  /**
   * The annotation on the class makes every PipPackageDetails value Jackson meets use the custom
   * deserializer, which also records the entry's line number.
   */
  @JsonDeserialize(using = PipPackageDetailsDeserializer.class)
  public static class PipPackageDetails {
    private final String version;
    /**
     * The line where the package's JSON entry begins in the lock file, as reported by the parser.
     */
    private final int lineNumber;

    public PipPackageDetails(@Nonnull String version, int lineNumber) {
      this.version = version;
      this.lineNumber = lineNumber;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      PipPackageDetails that = (PipPackageDetails) o;
      return Objects.equals(version, that.version) && Objects.equals(lineNumber, that.lineNumber);

    }

    @Override
    public int hashCode() {
      return Objects.hash(version, lineNumber);
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("PipPackage{");
      sb.append("version='").append(version).append('\'');
      sb.append(", lineNumber='").append(lineNumber).append('\'');
      sb.append('}');
      return sb.toString();
    }

    public String getVersion() {
      return version;
    }

    public int getLineNumber() {
      return lineNumber;
    }
  }

  private static final ObjectMapper MAPPER = new ObjectMapper();

  public static PipfileDotLock parse(InputStream inputStream) throws IOException {
    return MAPPER.readValue(inputStream, PipfileDotLock.class);
  }

  /**
   * Both maps start empty, so a lock file that lacks a section still gives an empty map from the
   * getters.
   */
  private Map<String, PipPackageDetails> defaults = new HashMap<>();
  private Map<String, PipPackageDetails> develop = new HashMap<>();

  @JsonProperty("default")
  private void setDefaults(Map<String, PipPackageDetails> map) {
    // Null values come from entries without a usable version. Skipping them matters because
    // Guava's ImmutableMap builder in the getters rejects null values.
    for (Map.Entry<String, PipPackageDetails> entry : map.entrySet()) {
      if (entry.getValue() != null) {
        defaults.put(entry.getKey(), entry.getValue());
      }
    }
  }

  @JsonProperty("develop")
  private void setDevelop(Map<String, PipPackageDetails> map) {
    for (Map.Entry<String, PipPackageDetails> entry : map.entrySet()) {
      if (entry.getValue() != null) {
        develop.put(entry.getKey(), entry.getValue());
      }
    }
  }

  public Map<String, PipPackageDetails> getDefaultPackages() {
    // A fresh immutable copy is built on every call, so callers cannot change the parsed section.
    return new ImmutableMap.Builder<String, PipPackageDetails>().putAll(defaults).build();
  }

  public Map<String, PipPackageDetails> getDevelopPackages() {
    return new ImmutableMap.Builder<String, PipPackageDetails>().putAll(develop).build();
  }
}
