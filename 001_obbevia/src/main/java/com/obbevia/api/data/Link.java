/*
 * Immutable pair that Jackson creates through the annotated constructor; HATEOASApiModel.addLink
 * keeps only its two strings, not the Link itself.
 */
package com.obbevia.api.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A hypermedia link: its relation name and target.
 */
public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String rel;

    private final String href;

    /**
     * A property missing from the JSON arrives as null.
     */
    @JsonCreator
    public Link(@JsonProperty("rel") String rel, @JsonProperty("href") String href) {
        this.rel = rel;
        this.href = href;
    }

    public String getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }
}
