/*
 * Reads a CocoaPods Podfile.lock and converts it into a dependency graph, with no build command.
 * supports locates the lockfile at or inside the given path and stores it in the lockfile field.
 * collect parses that stored file with PodLockFileParser and turns the result into a graph through
 * CocoaPodsNativeCollector. collect ignores its arguments, so it only works after a supports call
 * that returned true.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.cocoapods.PodLockFile;
import com.obbevia.engine.component.cocoapods.PodLockFileParser;
import com.obbevia.engine.component.collectors.CocoaPodsNativeCollector;
import com.obbevia.engine.component.collectors.CollectorUtils;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;

public class PodfileDotLockQuickscanCollector implements QuickscanCollector {
  /**
   * Null until supports finds a lockfile, and reset to null by any supports call that finds none.
   */
  private Path lockfile;

  @Nonnull
  @Override
  public String getName() {
    return "Podfile.lock quickscan";
  }

  @Nonnull
  @Override
  public LibraryGraphContainer collect(File scanTarget, ImmutableMap<String, Object> attributes) throws CollectionException {
    if (lockfile == null) {
      throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
          String.format("'%s' does not support this project but evidence collection was attempted.", getName()));
    }
    PodLockFile podLockFile;
    try (InputStream lockfileInput = Files.newInputStream(lockfile)) {
      podLockFile = PodLockFileParser.parse(lockfileInput);
    } catch (Exception e) {
      throw new CollectionException(CollectionErrorType.PARSE, String.format("Unable to parse %s.", lockfile));
    }

    // The whole graph comes from the shared CocoaPods conversion and is wrapped as the container's
    // single graph.
    LibraryGraph graph = CocoaPodsNativeCollector.podLockFileToGraph(podLockFile);
    return new LibraryGraphContainer.Builder().withGraph(graph).build();
  }

  @Override
  public boolean supports(File file) {
    Optional<Path> lockfilePath = CollectorUtils.isOrContainFile(file.toPath(), "Podfile.lock");
    lockfile = lockfilePath.isPresent() ? lockfilePath.get() : null;
    return lockfilePath.isPresent();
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
