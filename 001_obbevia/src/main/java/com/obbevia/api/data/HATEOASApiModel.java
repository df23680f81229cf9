package com.obbevia.api.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the API models that carry hypermedia links. Links are kept as rel to href, in the order
 * they were added, and travel in JSON under "links" as the same object; a later link with an
 * existing rel replaces the earlier href.
 */
public abstract class HATEOASApiModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("links")
    private Map<String, String> links = new LinkedHashMap<>();

    public void addLink(Link link) {
        addLink(link.getRel(), link.getHref());
    }

    public void addLink(String rel, String href) {
        links.put(rel, href);
    }
}
