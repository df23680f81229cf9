/*
 * Stub collector that recognises Rake projects by a file named Rakefile; the attributes are
 * accepted but not used.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

/**
 * Rake native collector stub.
 */
public class RakeNativeCollector extends FileBasedStubNativeCollector {

    public RakeNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, "Rakefile");
    }
}
