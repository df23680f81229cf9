package com.obbevia.api.data.methods;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The call data the server gives for a vulnerable method of a version range. Nothing here reads
 * its fields, so unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MethodCallData implements Serializable {

    private static final long serialVersionUID = 1L;
}
