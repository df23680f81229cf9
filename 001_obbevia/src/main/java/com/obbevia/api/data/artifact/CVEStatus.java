package com.obbevia.api.data.artifact;

/**
 * Where an artifact's CVE identifier stands: reserved, published, or rejected.
 */
public enum CVEStatus {
    RESERVED,
    PUBLISHED,
    REJECTED
}
