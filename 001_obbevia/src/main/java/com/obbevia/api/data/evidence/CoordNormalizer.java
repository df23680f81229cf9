package com.obbevia.api.data.evidence;

/**
 * Brings a coordinate of one ecosystem into the form its registry compares names in.
 */
public interface CoordNormalizer {

    String normalize(String coord);
}
