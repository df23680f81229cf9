package com.obbevia.api.data.analytics;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nonnull;

/**
 * {@code CollectorData} represents the information about the certain collector and how it was ran.
 */
@JsonDeserialize(builder = CollectorData.Builder.class)
@SuppressWarnings("unused")
public interface CollectorData {

  @Nonnull String getCollectorName();
  @Nonnull String getBuildCommand();
  @Nonnull BuildCommandType getBuildCommandType();
  boolean isBuildCommandSuccessful();

  /**
   * These defaults also mark values as unset. mergeFrom copies only attributes that differ from
   * them, such as a type other than NOT_COLLECTED or a failed build.
   */
  class Builder extends CollectorData_Builder {
    public Builder() {
      setCollectorName("");
      setBuildCommand("");
      setBuildCommandType(BuildCommandType.NOT_COLLECTED);
      setBuildCommandSuccessful(true);
    }
  }
}
