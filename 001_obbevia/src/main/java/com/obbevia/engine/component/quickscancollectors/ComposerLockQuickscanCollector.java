/*
 * Quickscan collector that builds a dependency graph from a Composer lock file without running a
 * build. supports accepts a directory containing composer.lock, or a composer.lock path itself.
 * collect resolves the same file and parses it, then hands it to ComposerCollectorUtils together
 * with a composer.json beside it, if that exists. The resulting graphs become the direct
 * dependencies of one root graph named after the lock file.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.composer.ComposerCollectorUtils;
import com.obbevia.engine.component.composer.ComposerLock;
import com.obbevia.engine.component.composer.ComposerParser;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composer.lock collector for the quickscans.
 */
public class ComposerLockQuickscanCollector implements QuickscanCollector {

  private static final Logger LOGGER = LoggerFactory.getLogger(ComposerLockQuickscanCollector.class);

  private final String COMPOSER_JSON = "composer.json";
  private final String COMPOSER_LOCK = "composer.lock";

  @Override
  @Nonnull
  public String getName() {
    return "Composer Quickscan";
  }

  @Override
  @Nonnull
  public LibraryGraphContainer collect(File scanTarget, ImmutableMap<String, Object> attributes)
      throws CollectionException {

    // Get the file
    final Path scanPath = scanTarget.toPath();
    // A directory target means the lock file inside it. A file target is taken as the lock file
    // itself, and its name is not checked here.
    final Path composerLockFile = Files.isDirectory(scanPath) ?
        scanPath.resolve(COMPOSER_LOCK) : scanPath;
    final String filename = composerLockFile.getFileName().toString();

    // Read the scope from the attributes
    final String scope = Strings.nullToEmpty((String) attributes.get("SCOPE")).trim();
    // Only an exact "--no-dev" after trimming counts: " --no-dev " does, but "--no-dev --foo" does
    // not.
    final boolean noDev = "--no-dev".equals(scope);

    // Parse and build the library graph
    final ComposerLock composerLock = ComposerParser.parseComposerLockFile(composerLockFile);

    // For a file target, composer.json is looked up as a sibling of the given lock file.
    final Path possibleComposerJson = Files.isDirectory(scanPath) ?
        scanPath.resolve(COMPOSER_JSON) : scanPath.resolveSibling(COMPOSER_JSON);

    final Set<LibraryGraph> graphs = ComposerCollectorUtils.libraryGraphsFromLockFileAndJsonIfItExists(
        LOGGER,
        filename,
        noDev,
        composerLock,
        possibleComposerJson);

    final LibraryGraph rootGraph = new LibraryGraph.Builder()
        .withFilename(filename)
        .withDirects(graphs)
        .build();

    return new LibraryGraphContainer.Builder().withGraph(rootGraph).build();
  }

  @Override
  public boolean supports(File file) {
    final Path path = file.toPath();
    if (Files.isDirectory(path)) {
      return Files.exists(path.resolve(COMPOSER_LOCK));
    } else {
      return Files.exists(path) && path.getFileName().toString().equals(COMPOSER_LOCK);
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
