package com.obbevia.api.data.artifact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A link to the fix of a version range. Nothing here reads its fields, so unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FixLink implements Serializable {

    private static final long serialVersionUID = 1L;
}
