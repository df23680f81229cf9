package com.obbevia.api.data.search;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the message body for a message to index an entity
 * of the given index type.
 */
public class IndexMessageBody {
    @JsonProperty
    private IndexType indexType;

    @JsonProperty
    private Long id;

    public enum IndexType {
        LIBRARY,
        ARTIFACT
    }

    /**
     * Jackson uses this no-argument constructor, then fills the annotated private fields directly.
     */
    public IndexMessageBody() {
    }

    public IndexMessageBody(IndexType indexType, long id) {
        this.indexType = indexType;
        this.id = id;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    /**
     * Null if a message arrived without an id.
     */
    public Long getId() {
        return id;
    }
}
