/*
 * Defines a Buildr collector whose behavior comes entirely from the file-based stub base class,
 * given the Buildr build file name in both capitalizations.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

/**
 * A no-op stub for detecting Buildr files.
 * 
 */
public class BuildrNativeCollector extends FileBasedStubNativeCollector {

    public BuildrNativeCollector(LogStream logStream, ImmutableMap<String,Object> attributes) {
        super(
                logStream, 
                "Buildfile", 
                "buildfile");
    }

}
