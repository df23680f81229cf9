/*
 * Quickscans a Yarn project from yarn.lock and package.json without a build. collect accepts
 * either the project directory or the yarn.lock file itself, parses the lockfile, loads
 * package.json from the same directory, and passes both to buildGraph in AbstractYarnCollector.
 * The root node is seeded with the project's npm coordinates when package.json gives them. The log
 * stream passed to the constructor is used only to record a missing package.json, and supports and
 * collect share no state.
 */
package com.obbevia.engine.component.quickscancollectors;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.natives.parsing.PackageDotJson;
import com.obbevia.engine.component.yarn.AbstractYarnCollector;
import com.obbevia.engine.component.yarn.YarnLockFile;
import com.obbevia.engine.component.yarn.YarnLockParser;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YarnDotLockQuickscanCollector extends AbstractYarnCollector implements QuickscanCollector {

  private static final Logger LOGGER = LoggerFactory.getLogger(YarnDotLockQuickscanCollector.class);

  private final LogStream logStream;
  
  public YarnDotLockQuickscanCollector(LogStream logStream) {
    this.logStream = logStream;
  }
  
  @Nonnull
  @Override
  public String getName() {
    return "Yarn Quickscan";
  }

  @Nonnull
  @Override
  public LibraryGraphContainer collect(File scanTarget, ImmutableMap<String, Object> attributes) throws CollectionException {
    // A directory target is resolved to its yarn.lock; any other target is treated as the
    // lockfile, so a missing or unreadable file fails here before any parsing.
    File yarnDotLockFile = scanTarget.isDirectory() ? new File(scanTarget, "yarn.lock") : scanTarget;
    if (!yarnDotLockFile.canRead()) {
      throw new CollectionException(CollectionErrorType.IO, String.format("Cannot read %s, please ensure it exists", scanTarget));
    }

    YarnLockFile yarnLockFile = YarnLockParser.parseCustom(yarnDotLockFile);

    final PackageDotJson packageDotJson;
    try {
      // package.json is taken from the directory itself or from the lockfile's parent folder; its
      // absence is logged as an evidence issue and the same exception is rethrown.
      packageDotJson = getPackageDotJson(
          scanTarget.isDirectory() ? scanTarget : scanTarget.getParentFile());
    } catch (CollectionException ex) {
      logStream.log("com.srcclr.evidence.issue", Stage.EVIDENCE_COLLECTION, "No package.json found.");
      throw ex;
    }

    final String name = packageDotJson.getName();
    final String version = packageDotJson.getVersion();

    final LibraryGraph.Builder builder = new LibraryGraph.Builder().withFilename("yarn.lock");
    // Coordinates are set only when both fields are non-blank; for example a name of "app" with a
    // blank version leaves the root with just the yarn.lock file name.
    if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(version)) {
      Coords coords = new Coords.Builder().withCoordinateType(CoordinateType.NPM)
                                          .withCoordinate1(name)
                                          .withVersion(version)
                                          .build();
      builder.withCoords(coords);
    }

    return buildGraph(attributes, builder, packageDotJson, yarnLockFile);
  }

  @Override
  public boolean supports(File file) {
    // The file name match ignores case, so a file called YARN.LOCK is accepted.
    if (file.isFile()) { // quickscan on yarn.lock file directly
      return file.getName().equalsIgnoreCase("yarn.lock");
    } else if (file.isDirectory()) { // quickscan on the project directory
      // A directory qualifies only when it directly holds both package.json and yarn.lock; files
      // in subdirectories are not counted.
      Set<String> children = new HashSet<String>(Arrays.asList(file.list()));
      return children.containsAll(Lists.newArrayList("package.json", "yarn.lock"));
    }

    return false;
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
