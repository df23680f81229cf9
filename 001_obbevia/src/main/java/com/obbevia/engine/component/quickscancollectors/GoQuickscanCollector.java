/*
 * Shared logic for Go quickscan collectors: subclasses name a lock directory and lock file and
 * parse the dependencies, while this class finds the file and builds a flat graph. supports must
 * run before collect, because supports stores the located lock file in a field that collect reads.
 * Calling collect on an instance whose supports never succeeded throws a CollectionException.
 * Every parsed package becomes a direct dependency of one root graph named after the lock file,
 * with no transitive levels.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.collectors.GoPackageManagerCollector;
import com.obbevia.engine.component.golang.GoPackage;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public abstract class GoQuickscanCollector implements QuickscanCollector {

  /**
   * This field is set only by a successful supports call and is never cleared, so an instance
   * keeps the last lock file it accepted.
   */
  private Path lockfile;

  @Nonnull
  @Override
  public LibraryGraphContainer collect(File scanTarget, ImmutableMap<String, Object> attributes) throws CollectionException {

    if (lockfile == null){
      throw new CollectionException(
          CollectionErrorType.PACKAGE_MANAGER,
          String.format("'%s' does not support this project but evidence collection was attempted.", getName())
      );
    }
    List<GoPackage> goPackages = dependencies(lockfile);

    final Set<LibraryGraph> directs = new HashSet<>();
    for (GoPackage goPackage : goPackages) {
      LibraryGraph.Builder builder = new LibraryGraph.Builder()
          .withCoords(GoPackageManagerCollector.toCoords(goPackage))
          .withFilename(lockfile.getFileName().toString());
      // A line number of 0 or less is treated as unknown and is not set on the graph.
      if (goPackage.getLineNumber() > 0) {
        builder.withLineNumber(goPackage.getLineNumber());
      }
      directs.add(builder.build());
    }

    LibraryGraph root = new LibraryGraph.Builder()
        .withFilename(lockfile.getFileName().toString())
        .withDirects(directs)
        .build();
    return new LibraryGraphContainer.Builder()
        .withGraph(root)
        .build();
  }

  @Override
  public boolean supports(File file) {
    Path path = file.toPath();
    final String fileDir = lockDir();
    final String filename = lockFile();

    final Path checkPath;
    if (Files.isDirectory(path)) {
      // With lockDir "Godeps", a project directory /p checks /p/Godeps/Godeps.json, while a
      // directory already named Godeps checks Godeps.json directly inside it. An empty lockDir
      // always checks the file directly inside the directory.
      if (StringUtils.isNotBlank(fileDir) && !path.getFileName().toString().equals(fileDir)) {
        checkPath = path.resolve(Paths.get(fileDir, filename));
      } else {
        checkPath = path.resolve(filename);
      }
    } else {
      checkPath = path;
    }

    // For a file target the name must equal lockFile() exactly, so an existing file with any other
    // name is rejected.
    boolean exists = Files.exists(checkPath) && checkPath.getFileName().toString().equals(filename);
    if (exists) {
      lockfile = checkPath;
    }
    return exists;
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
   * directory to store package manager config ("vendor" or "Godeps", for instance). If the given
   * lock file is also the config file, then the value returned should be "".
   */
  @Nonnull
  abstract String lockDir();

  @Nonnull
  abstract String lockFile();

  @Nonnull
  abstract List<GoPackage> dependencies(Path lockfile) throws CollectionException;
}
