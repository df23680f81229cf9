/*
 * Describes one library by name, version, instance reference, language, coordinate type, coord1,
 * coord2 and dependency mode, none marked @Nullable, plus a commit hash that may be null. Jackson
 * builds it through the nested Builder.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.evidence.CoordinateType;
import com.obbevia.api.data.evidence.LanguageType;

import javax.annotation.Nullable;

@JsonDeserialize(builder = LibraryResourceModel.Builder.class)
public interface LibraryResourceModel {

    String getName();

    String getVersion();

    @Nullable String getCommitHash();

    String getInstanceRef();

    LanguageType getLanguageType();

    CoordinateType getCoordinateType();

    String getCoord1();

    String getCoord2();

    IssueLibraryDependencyMode getDependencyMode();

    class Builder extends LibraryResourceModel_Builder {}
}
