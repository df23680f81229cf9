/*
 * RepoModel exposes an id and name; Jackson deserializes it from JSON through RepoModel.Builder.
 */
package com.obbevia.api.data.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = RepoModel.Builder.class)
public interface RepoModel {

    long getId();
    String getName();

    class Builder extends RepoModel_Builder {

    }
}
