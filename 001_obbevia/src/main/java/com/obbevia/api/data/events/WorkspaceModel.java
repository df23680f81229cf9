/*
 * Workspace with a long id and name; Jackson deserializes it through the nested Builder.
 */
package com.obbevia.api.data.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = WorkspaceModel.Builder.class)
public interface WorkspaceModel {
    long getId();
    String getName();

    class Builder extends WorkspaceModel_Builder{}
}
