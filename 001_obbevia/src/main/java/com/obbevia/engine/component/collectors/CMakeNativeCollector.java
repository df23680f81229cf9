/*
 * Defines a CMake collector whose behavior comes entirely from the file-based stub base class,
 * given the single file name CMakeLists.txt.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

/**
 * A no-op stub for detecting CMake files.
 * 
 */
public class CMakeNativeCollector extends FileBasedStubNativeCollector {

    public CMakeNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(
                logStream, 
                "CMakeLists.txt");
    }

}
