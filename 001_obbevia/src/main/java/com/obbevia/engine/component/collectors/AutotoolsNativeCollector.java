/*
 * Passes configure.ac and configure.in as marker file names to the file-based stub superclass; the
 * attributes map is not forwarded.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

public class AutotoolsNativeCollector extends FileBasedStubNativeCollector {
    public AutotoolsNativeCollector(final LogStream logStream, final ImmutableMap<String, Object> attributes) {
        super(logStream, "configure.ac", "configure.in");
    }
}
