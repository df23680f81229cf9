/*
 * Stub collector that recognises QMake projects by the glob *.pro; the attributes are accepted but
 * not used.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

/**
 * QMake native collector stub.
 */
public class QMakeNativeCollector extends GlobBasedStubNativeCollector {

    public QMakeNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, "*.pro");
    }
}
