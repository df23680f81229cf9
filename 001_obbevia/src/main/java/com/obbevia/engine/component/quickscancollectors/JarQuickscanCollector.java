/*
 * Quickscan collector for Java archives. supports accepts a single file ending in ".jar", or a
 * directory in which JarUtils finds a jar file. collect analyzes a single jar directly into a
 * container and hands a directory to JarUtils.collect along with the log stream. Errors while
 * searching a directory in supports are written to the log stream and reported as unsupported
 * rather than thrown.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.JarUtils;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.util.HashSet;

import javax.annotation.Nonnull;

/**
 * Quickscan collector for a jar file or a directory containing jar files.
 */
public class JarQuickscanCollector implements QuickscanCollector {
  private final LogStream logStream;

  public JarQuickscanCollector(LogStream logStream) {
    this.logStream = logStream;
  }

  @Nonnull
  @Override
  public String getName() {
    return "Jar Quickscan";
  }

  @Nonnull
  @Override
  public LibraryGraphContainer collect(File scanTarget, ImmutableMap<String, Object> attributes) throws CollectionException {
    // A file target is analyzed here without checking its extension, and its file name is passed
    // along to the analyzer.
    if (scanTarget.isFile()) {
      LibraryGraphContainer.Builder builder = new LibraryGraphContainer.Builder();
      builder.withGraphs(JarUtils.JarAnalyzer.analyze(scanTarget, scanTarget.getName()));
      return builder.build();
    } else {
      return JarUtils.collect(scanTarget, new HashSet<>(), logStream);
    }
  }

  @Override
  public boolean supports(File file) {
    try {
      // The ".jar" check is case-sensitive, so a file named "LIB.JAR" is not accepted as a file
      // target.
      return (file.isFile() && file.getName().endsWith(".jar"))
          || (file.isDirectory() && JarUtils.containsJarFile(file, new HashSet<>()));
    } catch (CollectionException ex) {
      logStream.log(
          "com.srcclr.evidence.issue",
          Stage.ENGINE_CONFIGURATION,
          "Couldn't scan for jar files: " + ex.getMessage()
      );

      return false;
    }
  }

  @Nonnull
  @Override
  public CollectorData getCollectorData() {
    return new CollectorData.Builder()
        .setCollectorName(this.getName())
        .setBuildCommandType(BuildCommandType.NOT_NEEDED)
        .build();
  }
}
