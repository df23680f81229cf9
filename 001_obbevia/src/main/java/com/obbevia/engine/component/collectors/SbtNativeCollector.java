/*
 * Collects an sbt project's dependency graph by running sbt with a plugin that writes serialized
 * graphs into a temporary directory. makeGraphBuildingProcess writes a plugin declaration file
 * into the project's project folder, creates the temporary directory and starts sbt clean followed
 * by the srcclr command. afterGraphBuildingProcess then merges every graph file in that directory
 * into graphFile. The two methods share tempDirectory, so the second must follow the first on the
 * same instance. The plugin version comes from configuration, then the platform client, then a
 * fallback range, in that order.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.generation.BuildSystemClientType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.Utils;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SbtNativeCollector extends JsonComponentGraphNativeCollector {

  private static final String BUILD_SBT = "build.sbt";
  private static final String SBT = "sbt";
  private static final String buildName = "Sbt";

  private static final String PLUGIN_ORG_NAME = "com.srcclr";
  private static final String PLUGIN_NAME = "sbt-srcclr";

  private static final String DEFAULT_PLUGIN_VERSION = "[1.0.0,)";

  private static final Logger LOGGER = LoggerFactory.getLogger(SbtNativeCollector.class);
  private Path tempDirectory;

  public SbtNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
    super(logStream, buildName, attributes);
  }

  @Override
  public String getName() {
    return buildName;
  }

  @Override
  public boolean supports(File projectPath) {
    Path project = projectPath.toPath();
    // A project counts only when the path is a directory with build.sbt directly inside it.
    return Files.isDirectory(project) && Files.exists(project.resolve(BUILD_SBT));
  }

  @Override
  public Set<Pattern> patternsOfInterest() {
    return CollectorUtils.regexifyFileNames(BUILD_SBT);
  }

  @Override
  public boolean systemIsReady(File projectDir) {
    try {
      // The call is made only to learn whether it throws. If sbt cannot be found, the help text is
      // appended to the logged message.
      CollectorUtils.resolveExeOrThrow(SBT, "sbt was not found on the PATH\n");
      return true;
    } catch (CollectionException e) {
      String srcclrHelpfulMsg =
          "Please ensure that sbt is installed and can be found on PATH.\n"
              + "After that, you may run:\n"
              + "  srcclr test --sbt\n"
              + "to confirm that your system can build and scan sbt projects.";
      logStream.log(
          "com.srcclr.engineconfig.issue",
          Stage.ENGINE_CONFIGURATION,
          e.getMessage() + "\n" + srcclrHelpfulMsg);
      return false;
    }
  }

  @SuppressWarnings("ResultOfMethodCallIgnored")
  @Override
  protected Process makeGraphBuildingProcess(File projectRoot, File graphFile, boolean useFallback)
          throws CollectionException, IOException {
    Path project = projectRoot.toPath();

    Path innerProjectDir = project.resolve("project");
    try {
      // If the project doesn't have a project directory, mkdir one.
      if (!Files.exists(innerProjectDir)) {
        Files.createDirectory(innerProjectDir);
      }

      // Delete all sbt-srcclr files in the project directory before running.
      try (DirectoryStream<Path> stream =
              Files.newDirectoryStream(innerProjectDir, "sbt-srcclr*.sbt")) {
        // The glob matches the names that Files.createTempFile produces below, such as
        // sbt-srcclr4821.sbt. Declarations left by earlier runs are therefore removed, so only one
        // plugin version is declared.
        for (Path sbtFile : stream) {
          try {
            Files.delete(sbtFile);
          } catch (IOException deleteException) {
            // A failed delete is only logged, so the build still runs with that stale declaration
            // in place.
            LOGGER.warn("Could not delete {}", sbtFile.toAbsolutePath(), deleteException);
          }
        }
      }

      // Create an sbt file asking for the correct version of the plugin.
      Path pluginDefinitionFile = Files.createTempFile(innerProjectDir, PLUGIN_NAME, ".sbt");
      // Recorded in the inherited filesToDelete list along with the other files created for this
      // run.
      filesToDelete.add(pluginDefinitionFile);
      // The %% escape yields a literal %. With the default version the line reads
      // addSbtPlugin("com.srcclr" % "sbt-srcclr" % "[1.0.0,)").
      String addSbtPluginDeclaration =
          String.format(
              "addSbtPlugin(\"%s\" %% \"%s\" %% \"%s\")", PLUGIN_ORG_NAME, PLUGIN_NAME, getVersion());

      List<String> lines = new ArrayList<>();
      lines.add(addSbtPluginDeclaration);
      // TRUNCATE_EXISTING is enough here because createTempFile has already created the file.
      // Without CREATE, a missing file would make the write fail.
      Files.write(
          pluginDefinitionFile, lines, Charset.defaultCharset(), StandardOpenOption.TRUNCATE_EXISTING);

      // Kept in a field because afterGraphBuildingProcess reads the plugin's output from this
      // directory.
      tempDirectory = Files.createTempDirectory(PLUGIN_NAME);
      // sbt clean so that sbt srcclr compiles project from scratch
      List<String> command =
          Arrays.asList(
              CollectorUtils.resolveExeOrThrow(SBT).getAbsolutePath(),
              "clean",
              String.format("srcclr %s", tempDirectory));

      // The command built above passes "srcclr <dir>" as one argument, so sbt runs it as a single
      // command with that argument after clean.
      ProcessBuilder pb = new ProcessBuilder();
      CollectorUtils.populateEnvVars(attributes, pb);
      pb.directory(projectRoot);
      // stderr is merged into stdout, so the caller reads a single stream from the returned
      // process.
      pb.redirectErrorStream(true);
      pb.command(command);
      Utils.logExecutable("Sbt Graph Building", command, LOGGER, logStream);
      return pb.start();
    } catch (Exception e) {
      throw e;
    }
  }

  @Override
  protected void afterGraphBuildingProcess(File projectRoot, File graphFile) throws IOException {
    final LibraryGraphContainer.Builder builder = new LibraryGraphContainer.Builder();
    // Relies on makeGraphBuildingProcess having set the directory. The assert checks this only
    // when assertions are enabled.
    assert tempDirectory != null;
    try (DirectoryStream<Path> paths = Files.newDirectoryStream(tempDirectory)) {
      // Graphs from every file in the directory are merged into one container, in directory
      // listing order.
      for (Path path : paths) {
        try (InputStream in = Files.newInputStream(path)) {
          final LibraryGraphContainer container = LibraryGraphSerializer.read(in);
          builder.withGraphs(container.getGraphs());
        }
      }
    }
    // CREATE together with TRUNCATE_EXISTING makes the merged container replace any earlier
    // content of graphFile.
    try (OutputStream stream =
            Files.newOutputStream(
                graphFile.toPath(),
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.CREATE)) {
      LibraryGraphSerializer.write(builder.build(), stream);
    }
  }

  /**
   * Get the version to use for sbt-srcclr. We will always use an explicitly configured version if it is present. If not,
   * any version compatible with the current graph generation is an acceptable version.
   *
   * @return the version to use.
   */
  private String getVersion() {
    final String configVersion = configVersion(attributes);

    // if it exists, use version provided in the config
    if (!Strings.isNullOrEmpty(configVersion)) {
      LOGGER.debug("Using {} {} (user-specified)", PLUGIN_NAME, configVersion);
      return configVersion;
    }

    // if no version provided, check the platform for a plugin version that supports the current generation
    try {
      // Asks the platform for a plugin version that matches the current graph generation. On an
      // IOException it falls back to the open range [1.0.0,), which means 1.0.0 or any later
      // version.
      final String version =
        client.getGenerationVersion(BuildSystemClientType.SBT, LibraryGraphSerializer.getCurrentGeneration());
      LOGGER.debug("Using {} {}", PLUGIN_NAME, version);
      return version;
    } catch (IOException e) {
      // no plugin version is set and we cannot get one from the platform
      LOGGER.warn("Unable to get sbt-srcclr's version from platform, defaulting to {}", DEFAULT_PLUGIN_VERSION);
      return DEFAULT_PLUGIN_VERSION;
    }
  }

  private static String configVersion(Map<String, Object> attributes) {
    // An absent key gives null, which getVersion treats like an empty value. A non-String value
    // throws ClassCastException.
    return (String) attributes.get("SBT_PLUGIN_VERSION");
  }
}
