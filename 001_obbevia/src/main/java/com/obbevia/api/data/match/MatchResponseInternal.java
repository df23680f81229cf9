/*
 * Declares a read-only model exposing matched library components; Jackson deserializes it through
 * the nested Builder, which ignores unknown JSON properties and inherits its list handling.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;

import java.util.List;

@JsonDeserialize(builder = MatchResponseInternal.Builder.class)
public interface MatchResponseInternal {
  List<LibraryMatchWithArtifactsApiModel> components();

  @JsonIgnoreProperties(ignoreUnknown = true)
  class Builder extends MatchResponseInternal_Builder {}
}
