/*
 * Adds details of the affected library to the common issue fields: name, version, release date,
 * coordinate type, coord1, coord2, latest version, its release date and commit hash. Each of these
 * may be null. Jackson deserializes it through the nested Builder.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.evidence.CoordinateType;

import java.util.Date;

import javax.annotation.Nullable;

@JsonDeserialize(builder = LibraryIssueResourceModel.Builder.class)
public interface LibraryIssueResourceModel extends IssueResourceModel {
    @Nullable String getLibraryName();
    @Nullable String getLibraryVersion();
    @Nullable Date getLibraryReleaseDate();
    @Nullable CoordinateType getCoordinateType();
    @Nullable String getCoord1();
    @Nullable String getCoord2();
    @Nullable String getLatestVersion();
    @Nullable Date getLatestReleaseDate();
    @Nullable String getCommitHash();

    class Builder extends LibraryIssueResourceModel_Builder {}
}
