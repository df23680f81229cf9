/*
 * Jackson-mapped pair of a resource kind, library or artifact, and its numeric id; the empty
 * constructor lets Jackson create an instance before it fills the annotated fields.
 */
package com.obbevia.api.data.updates;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdatedResource {

    public enum Type {
        LIBRARY,
        ARTIFACT;
    }

    @JsonProperty
    private Type indexType;

    @JsonProperty
    private Long id;

    public UpdatedResource() {
    }

    public UpdatedResource(Type type, long id) {
        this.indexType = type;
        this.id = id;
    }

    public Type getIndexType() {
        return indexType;
    }

    public Long getId() {
        return id;
    }
}
