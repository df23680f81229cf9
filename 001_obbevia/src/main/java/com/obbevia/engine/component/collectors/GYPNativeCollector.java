/*
 * Declares support when a file that matches "*.gyp" sits directly in the project directory, using
 * the glob check from GlobBasedStubNativeCollector.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.engine.common.logging.LogStream;

public class GYPNativeCollector extends GlobBasedStubNativeCollector {

  public GYPNativeCollector(
      final LogStream logStream, final ImmutableMap<String, Object> attributes) {
    super(logStream, "*.gyp");
  }
}
