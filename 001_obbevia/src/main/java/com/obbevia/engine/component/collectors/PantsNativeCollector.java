/*
 * Stub collector that recognises a project only by a file named BUILD; the attributes are accepted
 * but not used.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

/**
 * Pants native collector stub.
 */
public class PantsNativeCollector extends FileBasedStubNativeCollector {

    public PantsNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, "BUILD");
    }
}
