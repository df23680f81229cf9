/*
 * Quickscan collector that turns a Ruby Gemfile.lock into a dependency graph with no build step.
 * supports accepts a directory holding Gemfile.lock, or a path whose file name is exactly
 * Gemfile.lock. collect resolves the lock file the same way, converts it with
 * GemfileDotLockToGraph, and wraps the single graph in a container.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.gem.GemfileDotLockToGraph;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;

/**
 * Collector for Ruby Gems Gemfile.lock files.
 */
public class GemfileDotLockQuickscanCollector implements QuickscanCollector {

  @Override
  @Nonnull
  public String getName() {
    return "Gemfile.lock Quickscan";
  }

  @Override
  @Nonnull
  public LibraryGraphContainer collect(File scanTarget, ImmutableMap<String, Object> attributes)
      throws CollectionException {

    final Path path = scanTarget.toPath();

    // For a file target the path is used as given, and the file name is not checked here.
    Path gemlockFile = Files.isDirectory(path) ? path.resolve("Gemfile.lock") : path;

    // Take the gemlock file path and make a library graph
    LibraryGraph graph = GemfileDotLockToGraph.convert(gemlockFile);

    // Return a graph container
    return new LibraryGraphContainer.Builder()
        .withGraph(graph)
        .build();
  }

  @Override
  public boolean supports(File file) {
    Path path = file.toPath();
    if (Files.isDirectory(path)) {
      return Files.exists(path.resolve("Gemfile.lock"));
    } else {
      // The name match is exact and case-sensitive, so "gemfile.lock" is not accepted.
      return Files.exists(path) && path.getFileName().toString().equals("Gemfile.lock");
    }
  }

  @Override
  @Nonnull
  public CollectorData getCollectorData() {
    return new CollectorData.Builder()
        .setCollectorName(this.getName())
        .setBuildCommandType(BuildCommandType.NOT_NEEDED)
        .build();
  }
}
