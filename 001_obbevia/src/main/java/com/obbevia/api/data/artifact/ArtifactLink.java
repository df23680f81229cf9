package com.obbevia.api.data.artifact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A named reference of an artifact, e.g. { name: Patch, url: https://github.com/xxx/xxx/commit/xxxx }.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArtifactLink implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty private String name;
    @JsonProperty private String url;
}
