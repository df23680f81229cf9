/*
 * Turns a Pipfile.lock into a two-level dependency graph without running a build. supports finds
 * the lockfile in or at the given path and remembers it in the lockfile field. collect then parses
 * that remembered file and ignores its own arguments. getGraph reads the default and develop
 * package maps and makes every entry a direct child of one root node that carries only the file
 * name. Because the path lives in instance state, supports must return true for a target before
 * collect is called, and one instance should not serve two targets at once.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.collectors.CollectorUtils;
import com.obbevia.engine.component.pipenv.PipfileDotLock;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class PipfileLockQuickscanCollector implements QuickscanCollector {

  private static Coords toCoords(String name, PipfileDotLock.PipPackageDetails pipPackageDetails) {
    return new Coords.Builder()
        .withCoordinateType(CoordinateType.PYPI)
        .withCoordinate1(name)
        .withVersion(pipPackageDetails.getVersion())
        .build();
  }

  private static PipfileDotLock getPipfileDotLock(Path filepath) throws CollectionException {
    try (InputStream inputStream = Files.newInputStream(filepath)) {
      return PipfileDotLock.parse(inputStream);
    } catch (IOException e) {
      throw new CollectionException(CollectionErrorType.IO, e.getMessage()).initCause(e);
    }
  }

  /**
   * Default and develop packages go into the same directs set, so the graph keeps no mark of which
   * section a package came from, and nothing below the root has children of its own.
   */
  private static LibraryGraphContainer getGraph(Path lockfile) throws CollectionException {
    PipfileDotLock pipfileDotLock = getPipfileDotLock(lockfile);
    Map<String, PipfileDotLock.PipPackageDetails> defaultPackages = pipfileDotLock.getDefaultPackages();
    Map<String, PipfileDotLock.PipPackageDetails> developPackages = pipfileDotLock.getDevelopPackages();
    String filename = lockfile.getFileName().toString();
    Set<LibraryGraph> directs = new HashSet<>();
    directs.addAll(directsFrom(defaultPackages, filename));
    directs.addAll(directsFrom(developPackages, filename));

    LibraryGraph root = new LibraryGraph.Builder().withFilename(filename).withDirects(directs).build();
    return new LibraryGraphContainer.Builder().withGraph(root).build();
  }
  
  /**
   * Set by every supports call, to the found path or to null, and read by collect; a later
   * supports call overwrites the earlier result.
   */
  private Path lockfile;

  @Nonnull
  @Override
  public String getName() {
    return "Pipfile.lock quickscan";
  }

  @Nonnull
  @Override
  public LibraryGraphContainer collect(File scanTarget, ImmutableMap<String, Object> attributes) throws CollectionException {
    // Reached when supports was never called or its last call found no Pipfile.lock.
    if (lockfile == null) {
      throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
          String.format("'%s' does not support this project but evidence collection was attempted.", getName()));
    }
    return getGraph(lockfile);
  }

  @Override
  public boolean supports(File file) {
    // Matches either the path itself or a Pipfile.lock inside it, and the answer and the stored
    // path always agree.
    Optional<Path> lockfilePath = CollectorUtils.isOrContainFile(file.toPath(), "Pipfile.lock");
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

  /**
   * Each map key becomes the PyPI coordinate name, paired with its locked version and the line
   * number recorded for that entry, so a map of two packages yields two leaf nodes.
   */
  private static Set<LibraryGraph> directsFrom(Map<String, PipfileDotLock.PipPackageDetails> packagesMap, String filename) {
    Set<LibraryGraph> directs = new HashSet<>(packagesMap.size());
    for(Map.Entry<String, PipfileDotLock.PipPackageDetails> entry : packagesMap.entrySet()) {
      String packageName = entry.getKey();
      PipfileDotLock.PipPackageDetails pipPackageDetails = entry.getValue();
      directs.add(new LibraryGraph.Builder()
          .withFilename(filename)
          .withCoords(toCoords(packageName, pipPackageDetails))
          .withLineNumber(pipPackageDetails.getLineNumber())
          .build());
    }
    return directs;
  }
}
