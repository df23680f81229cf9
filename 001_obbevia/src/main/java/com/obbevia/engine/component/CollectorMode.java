/*
 * Lists the collection modes; all but SCM and LOCAL are marked deprecated.
 */
package com.obbevia.engine.component;

/**
 * The different collection modes.
 */
public enum CollectorMode {
    @Deprecated TARGETED,
    @Deprecated BULK,
    SCM,
    @Deprecated CLONE_AND_SCAN,
    @Deprecated NATIVE,

    LOCAL
}
