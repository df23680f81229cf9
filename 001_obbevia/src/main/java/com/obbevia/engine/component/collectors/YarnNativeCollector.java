/*
 * Builds an npm dependency graph for projects that have both yarn.lock and package.json. supports
 * and systemIsReady check for those two files, and systemIsReady also requires the yarn
 * executable. collect reads both files through helpers inherited from AbstractYarnCollector. It
 * sets the root project's coordinates from package.json when it can, then hands the prepared
 * builder to the inherited buildGraph.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.natives.parsing.PackageDotJson;
import com.obbevia.engine.component.yarn.AbstractYarnCollector;
import com.obbevia.engine.component.yarn.YarnLockFile;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YarnNativeCollector extends AbstractYarnCollector implements NativeCollector {

  private static final Logger LOGGER = LoggerFactory.getLogger(YarnNativeCollector.class);
  private static final String COLLECTOR_NAME = "Yarn";
  private static final String YARN_BIN = "yarn";
  private final ImmutableMap<String, Object> attributes;
  private final LogStream logStream;

  public YarnNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
    super();
    this.attributes = attributes;
    this.logStream = logStream;
  }

  @Override
  public String getName() {
    return COLLECTOR_NAME;
  }

  @Override
  public boolean supports(File projectPath) {
    // Both files are required, so a yarn.lock without a package.json is not supported.
    return (
        CollectorUtils.fileExistsWithinFolder(projectPath, "yarn.lock")
            && CollectorUtils.fileExistsWithinFolder(projectPath, "package.json")
    );
  }

  @Override
  public Set<Pattern> patternsOfInterest() {
    // Only yarn.lock is listed as a pattern, even though supports also requires package.json.
    return CollectorUtils.regexifyFileNames("yarn.lock");
  }

  @Override
  public boolean systemIsReady(File projectDir) {
    // A missing binary is logged, but the file checks still run. The result is true only when the
    // binary and both files are present.
    boolean yarnBinExists = true;

    try {
      CollectorUtils.resolveExeOrThrow(YARN_BIN);
    } catch (CollectionException e) {
      yarnBinExists = false;
      logStream.log(
          "com.srcclr.engineconfig.issue",
          Stage.ENGINE_CONFIGURATION,
          e.getMessage() + ". Yarn collection requires yarn to be installed.");
    }

    return (
        CollectorUtils.fileExistsWithinFolder(projectDir, "yarn.lock")
            && CollectorUtils.fileExistsWithinFolder(projectDir, "package.json")
            && yarnBinExists
    );
  }

  @Override
  public boolean isMethodsSupported(File projectRoot) {
    // we don't have methods support
    return false;
  }

  @Nonnull
  @Override
  public LibraryGraphContainer collect(File projectRoot) throws CollectionException {
    YarnLockFile yarnLockFile = getYarnLockFile(projectRoot);

    PackageDotJson packageDotJson = getPackageDotJson(projectRoot);
    // Logs the size of each dependency group for debugging. It does not change the graph.
    LOGGER.debug(
        "In package.json, no. of dependencies: {}, no. of optionalDependencies: {}, no. of devDependencies: {}, no. of peerDependencies: {}",
        packageDotJson.getDependencies().size(),
        packageDotJson.getOptionalDependencies().size(),
        packageDotJson.getDevDependencies().size(),
        packageDotJson.getPeerDependencies().size()
    );

    final LibraryGraph.Builder builder = new LibraryGraph.Builder();
    builder.withFilename("yarn.lock");
    final String projectName = packageDotJson.getName();
    final String projectVersion = packageDotJson.getVersion();
    // Coordinates are set only when both name and version contain non-whitespace text. For
    // example, name app with version 1.0.0 gives NPM coordinates app 1.0.0, while a blank version
    // leaves the root without coordinates.
    if (StringUtils.isNotBlank(projectName) && StringUtils.isNotBlank(projectVersion)) {
      builder.withCoords(
          new Coords.Builder()
              .withCoordinateType(CoordinateType.NPM)
              .withCoordinate1(projectName)
              .withVersion(projectVersion)
              .build());
    }

    // When buildGraph receives the builder, it already carries the yarn.lock filename and any root
    // coordinates, and the collector's attributes are passed alongside it.
    return buildGraph(attributes, builder, packageDotJson, yarnLockFile);
  }

  @Nonnull
  @Override
  public CollectorData getCollectorData() {
    // Reports NOT_NEEDED as the build command type. collect itself only reads files and starts no
    // process.
    return new CollectorData.Builder().setCollectorName(getName()).setBuildCommandType(BuildCommandType.NOT_NEEDED).build();
  }
}
