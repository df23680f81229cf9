/*
 * Declares a license model with a name and an isGpl flag, which Jackson deserializes through its
 * Builder.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = LicenseResourceModel.Builder.class)
public interface LicenseResourceModel {
  String getName();
  boolean isGpl();

  class Builder extends LicenseResourceModel_Builder {}
}
