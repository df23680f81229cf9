/*
 * Common issue fields, deserialized through the Builder; build fails unless status, type and
 * dependency mode are set, while severity may stay null.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;

@JsonDeserialize(builder = IssueResourceModel.Builder.class)
public interface IssueResourceModel {

    IssueStatus getStatus();

    IssueType getType();

    IssueLibraryDependencyMode getDependencyMode();

    @Nullable Float getIssueSeverity();

    class Builder extends IssueResourceModel_Builder {}
}
