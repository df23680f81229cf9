package com.obbevia.engine.common.logging;

/**
 * The stage of a scan a log message belongs to.
 */
public enum Stage {
    ENGINE_CONFIGURATION,
    EVIDENCE_COLLECTION,
    LINE_COUNTING,
    SCM_STAGING
}
