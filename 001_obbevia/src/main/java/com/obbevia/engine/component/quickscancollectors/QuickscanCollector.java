/*
 * Lock-file collectors share this contract: supports decides whether a file or directory applies,
 * collect builds the dependency graph, and getName and getCollectorData describe the collector.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.engine.component.CollectionException;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;

import javax.annotation.Nonnull;

public interface QuickscanCollector {
  @Nonnull String getName();
  @Nonnull LibraryGraphContainer collect(File scanTarget, ImmutableMap<String, Object> attributes) throws CollectionException;
  boolean supports(File file);
  @Nonnull CollectorData getCollectorData();
}
