/*
 * Passes Jamfile as the marker file name to the file-based stub superclass; the attributes map is
 * accepted but not forwarded.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

public class BoostBuildNativeCollector extends FileBasedStubNativeCollector {
    public BoostBuildNativeCollector(final LogStream logStream, final ImmutableMap<String, Object> attributes) {
        super(logStream, "Jamfile");
    }
}
