/*
 * Read-only view of what an agent reports about a scan run: collectors run, environment strings,
 * scan flags, timing and error. Jackson deserializes it through the nested Builder, whose
 * constructor presets defaults before any JSON property is applied.
 */
package com.obbevia.api.data.analytics;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@code AgentRuntimeData} represents the data that can be collected during agent runtime.
 */
@JsonDeserialize(builder = AgentRuntimeData.Builder.class)
public interface AgentRuntimeData {

  @Nonnull List<CollectorData> getCollectorsRun();
  @Nonnull List<CollectorData> getUnsupportedBuildSystems();
  @Nonnull String getScanAttributesJSON();

  @Nonnull String getAgentType();
  @Nonnull String getAgentVersion();
  @Nonnull String getOS();
  @Nonnull String getOSVersion();
  @Nonnull String getJVMVersion();

  boolean isQuickScan();
  boolean isRecursiveScan();

  @Nullable Long getScanTime();
  @Nullable String getScanErrorMessage();

  class Builder extends AgentRuntimeData_Builder {
    /**
     * Seeds every non-null String attribute with "" and both flags with false, so a JSON document
     * that omits them still yields values. The collector lists and scanTime are not touched here,
     * and scanErrorMessage is explicitly null.
     */
    public Builder() {
      setScanAttributesJSON("");
      setAgentType("");
      setAgentVersion("");
      setOS("");
      setOSVersion("");
      setJVMVersion("");
      setQuickScan(false);
      setRecursiveScan(false);
      setScanErrorMessage(null);
    }
  }
}
