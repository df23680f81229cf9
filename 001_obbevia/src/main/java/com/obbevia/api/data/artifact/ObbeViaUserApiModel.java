package com.obbevia.api.data.artifact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The user who created an artifact. Nothing here reads its fields, so unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObbeViaUserApiModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
