/*
 * Describes an out-of-date library issue as a read-only interface that Jackson deserializes
 * through the nested Builder; the updated version is required, while release date, delta score and
 * delta severity may be null.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

import javax.annotation.Nullable;

@JsonDeserialize(builder = OutOfDateIssueResourceModel.Builder.class)
public interface OutOfDateIssueResourceModel extends LibraryIssueResourceModel {

	String getUpdatedVersion();

    @Nullable
    Date getUpdatedReleaseDate();

    @Nullable
    Float getDeltaScore();

    @Nullable
    String getDeltaSeverity();

    /**
     * {@link Builder} implementation for {@link OutOfDateIssueResourceModel}.
     */
    public static class Builder extends
            OutOfDateIssueResourceModel_Builder {
    }

}
