/*
 * Describes one scan: account id, an env value that may be null, application id, name and numeric
 * version, the evidence list and a scan UUID. Jackson deserializes it through the nested Builder.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.evidence.Evidence;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

@JsonDeserialize(builder = VeracodeScan.Builder.class)
public interface VeracodeScan {
  String getAccountId();

  @Nullable
  String getEnv();

  String getAppId();

  String getAppName();

  long getAppVersion();

  List<Evidence> getEvidence();

  UUID getScanId();

  class Builder extends VeracodeScan_Builder {}
}
