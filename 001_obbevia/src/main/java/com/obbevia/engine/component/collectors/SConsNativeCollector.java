/*
 * Stub collector that recognises SCons projects by SConstruct in any of three spellings of case;
 * the attributes are accepted but not used.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

/**
 * SCons native collector stub.
 */
public class SConsNativeCollector extends FileBasedStubNativeCollector {

    public SConsNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, "SConstruct", "Sconstruct", "sconstruct");
    }
}
