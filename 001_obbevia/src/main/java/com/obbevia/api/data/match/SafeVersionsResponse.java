/*
 * Pairs the query it answers with a map from each component id to its list of safe versions.
 * Jackson reads it through the nested Builder, whose inherited setters fill the query and the map
 * before build returns an immutable copy, with a missing query replaced by an empty one.
 * SafeVersion entries compare by version and coordinate hash together.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

@JsonDeserialize(
  builder = SafeVersionsResponse.Builder.class
)
public interface SafeVersionsResponse {
  SafeVersionsQuery getSafeVersionsQuery();

  Map<Long, List<SafeVersionsResponse.SafeVersion>> getSafeVersions();

  @JsonIgnoreProperties(
    ignoreUnknown = true
  )
  class SafeVersion {
    @JsonProperty
    private String version;
    @JsonProperty
    private String uniqueCoordHash;

    /**
     * Leaves both fields null; Jackson calls it and then fills the annotated private fields from
     * JSON.
     */
    SafeVersion() {

    }

    public SafeVersion(@Nonnull String version, @Nonnull String uniqueCoordHash) {
      this.version = version;
      this.uniqueCoordHash = uniqueCoordHash;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Needs an exact class match, so a subclass instance never equals a plain SafeVersion.
      if (o == null || getClass() != o.getClass()) return false;
      SafeVersion that = (SafeVersion) o;
      return Objects.equals(version, that.version) &&
              Objects.equals(uniqueCoordHash, that.uniqueCoordHash);
    }

    @Override
    public int hashCode() {
      return Objects.hash(version, uniqueCoordHash);
    }

    @Override
    public String toString() {
      return "SafeVersion{" +
              "version='" + version + '\'' +
              ", uniqueCoordHash='" + uniqueCoordHash + '\'' +
              '}';
    }

    @Nonnull
    public String getVersion() {

      return version;
    }

    @Nonnull
    public String getUniqueCoordHash() {
      return uniqueCoordHash;
    }
  }

  class Builder extends SafeVersionsResponse_Builder {
  }
}
