package com.obbevia.engine.component.collectors;

import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Base class with shared code for Collectors that are not fully implemented, for the time being.
 */
public abstract class StubNativeCollector implements NativeCollector {

  private final LogStream logStream;

  private final String simpleName;

  /**
   * Create a new stub Collector.
   *
   * @param logStream the log stream for messages to be sent
   */
  StubNativeCollector(LogStream logStream) {
    this.logStream = logStream;
    // "a.b.GoNativeCollector" becomes "Go". A class name not ending in "NativeCollector" is kept
    // in full.
    simpleName = getClass().getName().replaceFirst(".*\\.(.+)NativeCollector", "$1");
  }

  @Override
  public String getName() {
    return String.format("%s Native Collector", simpleName);
  }

  @Override
  public boolean systemIsReady(File projectDir) {
    // Always ready, because a stub runs no external tool.
    return true;
  }

  @Override
  public LibraryGraphContainer collect(File projectRoot) throws CollectionException {
    logStream.log(
        "com.srcclr.evidence.issue",
        Stage.EVIDENCE_COLLECTION,
        String.format("    !! %s build system not currently supported", simpleName));
    // Reports the build system as unsupported and returns an empty graph instead of throwing.
    return LibraryGraphContainer.EMPTY_GRAPH;
  }

  @Override
  public boolean isMethodsSupported(File projectRoot) {
    // we don't have native methods support
    return false;
  }

  @Nonnull
  @Override
  public CollectorData getCollectorData() {
    return new CollectorData.Builder().setCollectorName(getName()).build();
  }
}
