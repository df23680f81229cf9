/*
 * Defines a Buck collector whose behavior comes entirely from the file-based stub base class,
 * given three Buck-related file names.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

/**
 * A no-op stub for detecting Buck files.
 * 
 */

public class BuckNativeCollector extends FileBasedStubNativeCollector {
    
    public BuckNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, ".buckconfig", ".buckversion", "BUCK");
    }
}
