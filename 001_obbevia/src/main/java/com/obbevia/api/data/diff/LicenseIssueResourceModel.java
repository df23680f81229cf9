/*
 * Declares a license issue model that adds a license string and a short count to
 * LibraryIssueResourceModel, deserialized through its Builder.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = LicenseIssueResourceModel.Builder.class)
public interface LicenseIssueResourceModel extends LibraryIssueResourceModel {
  String getLicense();
  short getLicenseCount();

  class Builder extends LicenseIssueResourceModel_Builder {}
}
