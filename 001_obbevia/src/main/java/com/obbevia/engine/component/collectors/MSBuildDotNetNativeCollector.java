/*
 * Finds .NET project files (.csproj, .fsproj, .vbproj) under a project, optionally runs a restore
 * command, and turns each project's obj/project.assets.json into a dependency graph of NuGet
 * coordinates. supports caches the project files it finds, and systemIsReady picks the restore
 * executable, so both must run on the same instance before collect. The only exception is when
 * SKIP_DOTNET_RESTORE is true: collect then skips the executable and only reads assets files
 * already on disk. runRestore records the last restore command and whether any restore failed, and
 * getCollectorData reports both.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.FeatureFlag;
import com.obbevia.engine.common.FileTypeVisitor;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.CollectionResult;
import com.obbevia.engine.component.dotnet.LibraryVersion;
import com.obbevia.engine.component.dotnet.ProjectAssetsJSON;
import com.obbevia.engine.component.dotnet.ProjectTarget;
import com.obbevia.util.system.SystemInfo;
import com.obbevia.util.system.SystemInfoResults;
import com.obbevia.util.system.SystemItem;
import com.obbevia.util.system.SystemItemRequirementNotMetException;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Native collector for `.csproj`, `.fsproj`, and `.vbproj` files.
 *
 * NOTE: {@link #isMethodsSupported(File)} always returns false.
 */
public class MSBuildDotNetNativeCollector implements NativeCollector {

  private static final Logger LOGGER = LoggerFactory.getLogger(MSBuildDotNetNativeCollector.class);

  /**
   * Each extension keeps its leading dot; FileTypeVisitor matches files with it, and
   * patternsOfInterest quotes it so the dot stays literal.
   */
  public static final ImmutableSet<String> PROJECT_EXTENSIONS = new ImmutableSet.Builder<String>()
      .add(".csproj", ".fsproj", ".vbproj")
      .build();

  // ------------- shared variables
  private final LogStream logStream;
  /**
   * Configuration map read for the ENABLE_DOTNET feature flag, USE_DOTNET_EXEC and
   * SKIP_DOTNET_RESTORE.
   */
  private final ImmutableMap<String, Object> attributes;
  /**
   * Built once in the constructor, then appended to both the restore failure message and
   * adviseOnFailure.
   */
  private final String failureAdviceMsg;
  /**
   * When true, systemIsReady checks no executables and collect runs no restore.
   */
  private final boolean skipRestore;

  /**
   * Each constant pairs an executable with its restore argument and an info argument that is only
   * run for debug logging. The declaration order matters: with no USE_DOTNET_EXEC, the first
   * installed one in the order DOTNET, NUGET, MSBUILD is used.
   */
  private enum DotNetExec {
    DOTNET(SystemItem.DOTNET, "restore", "--info"),
    NUGET(SystemItem.NUGET, "restore", "help"),
    MSBUILD(SystemItem.MSBUILD, "/restore:true", "/version");

    private final SystemItem systemItem;
    private final String restoreCommand;
    private final String infoOption;

    DotNetExec(SystemItem systemItem, String restoreCommand, String infoOption) {
      this.systemItem = systemItem;
      this.restoreCommand = restoreCommand;
      this.infoOption = infoOption;
    }
  }

  // ------------- helper functions
  private static Coords toCoords(LibraryVersion libraryVersion) {
    // Package name becomes coordinate 1 and its version the version, typed as NUGET.
    return new Coords.Builder()
            .withCoordinateType(CoordinateType.NUGET)
            .withCoordinate1(libraryVersion.getName())
            .withVersion(libraryVersion.getVersion())
            .build();
  }

  /**
   * Only targets whose type is "package" (any case) get coordinates, so project-type targets are
   * missing from the map and buildLibraryGraph drops them. distinct works per entry; if the same
   * LibraryVersion came from two keys, Collectors.toMap would throw IllegalStateException.
   */
  private static Map<LibraryVersion, Coords> buildCoordsMap(
      Map<String, Set<ProjectTarget>> projectTargetMap
  ) {
    return projectTargetMap.entrySet().stream()
        .flatMap(entry -> {
          return entry.getValue().stream()
            .filter(projectTarget -> projectTarget.getType().equalsIgnoreCase("package"))
            .map(ProjectTarget::getLibraryVersion)
            .distinct()
            .map(libraryVersion -> new AbstractMap.SimpleEntry<>(libraryVersion, toCoords(libraryVersion)));
        })
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

  /**
   * performOnItems gathers system info and assess throws when the requirement is not met. Both
   * that and an IOException count as not installed and are logged at debug.
   */
  private static boolean isExecInstalled(DotNetExec dotNetExec) {
    SystemItem systemItem = dotNetExec.systemItem;
    try {
      SystemInfoResults systemInfoResults = SystemInfo.performOnItems(Collections.singleton(systemItem));
      systemItem.assess(systemInfoResults);
      return true;
    } catch (IOException | SystemItemRequirementNotMetException ex) {
      LOGGER.debug("Exception while finding {}: ", systemItem.getExecutable(), ex);
      return false;
    }
  }

  // ------------- instance-specific variables
  private Set<Path> buildFilesFound = new HashSet<>();
  /**
   * Joined with spaces by getCollectorData; stays empty when restore is skipped.
   */
  private List<String> lastBuildCommand = new ArrayList<>();
  /**
   * Starts true and is only ever set to false, so one failed restore marks this instance failed
   * for good.
   */
  private boolean lastBuildCommandSuccessful = true;
  /**
   * Null until systemIsReady finds an executable; stays null when restore is skipped, which
   * collect tolerates because it then never reads it.
   */
  private DotNetExec dotNetExecToUse;

  @SuppressWarnings("WeakerAccess")
  public MSBuildDotNetNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
    this.logStream = logStream;
    this.attributes = attributes;
    // The permitted values come from DotNetExec.values() joined with ", ", giving 'DOTNET, NUGET,
    // MSBUILD'.
    this.failureAdviceMsg = String.format("" +
            "1. Set '%s' in %s (%s%s if you are using environment variables) " +
            "to your preferred build executable. Possible values are: '%s'." +
            "%n2. If you build the project before scanning and project.assets.json " +
            "files are generated during the build, you can set '%s: true' in %s " +
            "(%s%s=true if you are using environment variables).",
        "USE_DOTNET_EXEC",
        "srcclr.yml",
        "SRCCLR_",
        "USE_DOTNET_EXEC",
        StringUtils.join(DotNetExec.values(), ", "),
        "SKIP_DOTNET_RESTORE",
        "srcclr.yml",
        "SRCCLR_",
        "SKIP_DOTNET_RESTORE"
    );

    // A missing key gives String.valueOf(null) = "null", which Boolean.valueOf reads as false.
    // Only a value whose text is "true" in any case turns skipping on.
    this.skipRestore = Boolean.valueOf(String.valueOf(attributes.get("SKIP_DOTNET_RESTORE")));
  }

  @SuppressWarnings("SameReturnValue")
  @Override
  public String getName() {
    return "MSBuildDotNet";
  }

  @Override
  public boolean supports(File projectPath) {
    // With the feature flag off, the collector claims no project and nothing is scanned.
    if (!FeatureFlag.featureIsOn(FeatureFlag.Flag.ENABLE_DOTNET, attributes)) {
      return false;
    }
    // Walks the whole tree, so project files in any subdirectory are found.
    FileTypeVisitor projFilesVisitor = new FileTypeVisitor(
        PROJECT_EXTENSIONS, new HashSet<>(), LOGGER
    );
    try {
      Files.walkFileTree(projectPath.toPath(), projFilesVisitor);
    } catch (IOException ioex) {
      throw new RuntimeException(
          String.format("Unable to scan project directory '%s' for build files.", projectPath), ioex
      );
    }
    // Cached for collect's per-project restore and for locating assets files; this replaces any
    // earlier scan.
    this.buildFilesFound = projFilesVisitor.getFiles();
    return !buildFilesFound.isEmpty();
  }

  @Override
  public Set<Pattern> patternsOfInterest() {
    // For example ".+\Q.csproj\E" matches "App.csproj", but not a bare ".csproj", because .+ needs
    // at least one character.
    return PROJECT_EXTENSIONS.stream()
        .map(extension -> Pattern.compile(".+" + Pattern.quote(extension)))
        .collect(Collectors.toSet());
  }

  @Override
  public boolean systemIsReady(@SuppressWarnings("unused") File projectDir) {
    if (skipRestore) {
      LOGGER.debug("skipping restore. not checking for executables for system readiness.");
      return true;
    }
    String useDotNetExecString = (String) attributes.get("USE_DOTNET_EXEC");
    List<DotNetExec> execsToCheck;
    // A blank or missing setting means every executable is a candidate, in declaration order.
    if (StringUtils.isBlank(useDotNetExecString)) {
      execsToCheck = Arrays.asList(DotNetExec.values());
    } else {
      LOGGER.debug("USE_DOTNET_EXEC provided: {}", useDotNetExecString);
      try {
        // Upper-casing lets "msbuild" select MSBUILD; any unknown name ends readiness with a
        // RuntimeException that lists the permitted values.
        execsToCheck = Lists.<DotNetExec>newArrayList(DotNetExec.valueOf(useDotNetExecString.toUpperCase()));
      } catch (IllegalArgumentException ex) {
        throw new RuntimeException(
            String.format(
                "'%s' is not a valid %s value. Permitted values are: '%s'.",
                useDotNetExecString,
                "USE_DOTNET_EXEC",
                StringUtils.join(DotNetExec.values(), ", ")
            ), ex
        );
      }
    }
    // Every candidate is probed, not just up to the first hit, so the debug log lists all that
    // were found.
    List<DotNetExec> execsFound = execsToCheck.stream()
        .filter(MSBuildDotNetNativeCollector::isExecInstalled)
        .collect(Collectors.toList());
    if (!execsFound.isEmpty()) {
      // For example, with NUGET and MSBUILD installed and nothing configured, NUGET is used.
      this.dotNetExecToUse = execsFound.get(0);
      LOGGER.debug("Found executables '{}'. Using {} as build executable.", execsFound, dotNetExecToUse);
      return true;
    }
    logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION,
        String.format(
            "None of these executables - '%s' - are found for %s. Unable to run collector for dependencies analysis.",
            StringUtils.join(execsToCheck, ", "), getName()
        )
    );
    return false;
  }

  @Override
  public boolean isMethodsSupported(@SuppressWarnings("unused") File projectRoot) {
    return false;
  }

  @Nonnull
  @Override
  public LibraryGraphContainer collect(File projectRoot) throws CollectionException {
    if (skipRestore) {
      LOGGER.debug("skipping restore");
    } else {
      // Throws if systemIsReady has not set an executable.
      checkDotNetExecInfo();

      Set<Path> filesToRestoreOn = new HashSet<>();
      // Only the project root is searched for a solution file, not subdirectories.
      Optional<Path> slnFile = findSolutionFile(projectRoot);
      if (slnFile.isPresent()) {
        LOGGER.debug(".sln exists at project root. Running restore command at the root.");
        filesToRestoreOn.add(slnFile.get());
      } else {
        LOGGER.debug(".sln does not exist at project root. Running restore command individually on proj files.");
        filesToRestoreOn.addAll(buildFilesFound);
      }
      LOGGER.debug("filesToRestoreOn: {}", filesToRestoreOn);
      // A failed solution restore aborts collect. A failed per-project restore is only logged, and
      // the remaining projects still restore.
      runRestore(filesToRestoreOn, slnFile.isPresent());
    }
    // Assets files are read whether they came from this restore or from an earlier build.
    Set<Path> projectAssetsJSONFiles = getProjectAssetsJSONFiles();
    LOGGER.debug("project.assets.json found: {}", projectAssetsJSONFiles);
    // An unreadable assets file is logged and skipped; the other files still contribute graphs.
    Set<LibraryGraph> libraryGraphs = projectAssetsJSONFiles.stream()
        .flatMap(path -> {
          try {
            return projectAssetsJSONToLibraryGraphs(projectRoot, path).stream();
          } catch (CollectionException ex) {
            LOGGER.debug("Unable to read file '{}': ", path, ex);
            logStream.log("com.srcclr.evidence.issue", Stage.EVIDENCE_COLLECTION,
                String.format(
                    "Unable to read '%s'. Results may be incomplete. Run with --debug for details.",
                    path
                )
            );
            return Stream.empty();
          }
        })
        .collect(Collectors.toSet());
    // All direct graphs from every assets file hang under one root graph that has no coordinates.
    return new LibraryGraphContainer.Builder()
        .withGraph(new LibraryGraph.Builder().withDirects(libraryGraphs).build())
        .build();
  }

  @Nonnull
  @Override
  public CollectorData getCollectorData() {
    // Reports the command kept by runRestore and whether any restore failed.
    return new CollectorData.Builder()
        .setBuildCommandType(BuildCommandType.DEFAULT)
        .setCollectorName(getName())
        .setBuildCommand(StringUtils.join(lastBuildCommand, " "))
        .setBuildCommandSuccessful(lastBuildCommandSuccessful)
        .build();
  }

  @Override
  public Optional<CollectionResult.Advice> adviseOnFailure() {
    String advice = String.format("" +
            "ObbeVia currently only supports projects using PackageReference format " +
            "to declare dependencies in .*proj files. If you are using packages.config to " +
            "declare dependencies, ObbeVia may not be able to find the dependencies.%n" +
            "If you are already using PackageReference format, you may try the following:%n%s",
        failureAdviceMsg);
    return Optional.of(new CollectionResult.Advice(getName(), advice));
  }

  // -------------------------- instance-specific helper functions

  private void checkDotNetExecInfo() throws CollectionException {
    if (dotNetExecToUse == null) {
      throw new RuntimeException("Unexpected error: Dotnet executable is not set.");
    }
    // The info command runs only when debug logging is on, and in the JVM's working directory. If
    // it fails, launchProcess's CollectionException ends collect.
    if (LOGGER.isDebugEnabled()) {
      String executable = dotNetExecToUse.systemItem.getExecutable();
      List<String> command = Arrays.asList(executable, dotNetExecToUse.infoOption);
      List<String> output = CollectorUtils.launchProcess(
          command,
          new File(System.getProperty("user.dir")),
          new HashMap<>(),
          LOGGER,
          String.format(
              "An error occurred while running '%s' to check for the executable's info.",
              StringUtils.join(command, " ")
          )
      );
      LOGGER.debug("{} info: {}", executable, StringUtils.join(output, String.format("%n")));
    }

  }

  /**
   * Returns the first non-directory match the directory stream yields; with several .sln files,
   * which one that is depends on the stream's order.
   */
  private Optional<Path> findSolutionFile(File projectRoot) throws CollectionException {
    try (
      DirectoryStream<Path> stream = Files.newDirectoryStream(projectRoot.toPath(), "*.sln")
    ) {
      for (Path entry : stream) {
        if (Files.isDirectory(entry)) {
          continue;
        }
        return Optional.of(entry);
      }
    } catch (IOException ioex) {
      throw new CollectionException(
          CollectionErrorType.IO,
          "IOException occurred while looking for .sln in project directory."
      ).initCause(ioex);
    }
    return Optional.empty();
  }

  private void runRestore(Set<Path> filesToRestoreOn, boolean throwEx) throws CollectionException {

    LOGGER.debug("using {} for restore", dotNetExecToUse);

    for (Path file : filesToRestoreOn) {
      // Only the file name is passed, because the process runs in the file's parent directory.
      List<String> command = Lists.newArrayList(
          dotNetExecToUse.systemItem.getExecutable(),
          dotNetExecToUse.restoreCommand,
          file.getFileName().toString());
      String errorMsg = String.format("" +
              "ObbeVia was unable to resolve the project's dependencies because the restore command '%s' failed. Run with --debug for details." +
              "%nYou may also wish to try the following:" +
              "%n%s",
          StringUtils.join(command, " "),
          failureAdviceMsg
      );
      try {
        CollectorUtils.launchProcess(
            command,
            file.getParent().toFile(),
            new HashMap<>(),
            LOGGER,
            errorMsg
        );
        // record the command only while no earlier command has failed
        if (lastBuildCommandSuccessful) {
          lastBuildCommand = command;
        }
      } catch (CollectionException ce) {
        // A failing command is always recorded, so after failures the reported command is the most
        // recent failing one.
        lastBuildCommand = command;
        lastBuildCommandSuccessful = false;
        // Rethrown only for the solution case; per-project failures fall through to logging.
        if (throwEx) {
          throw ce;
        }
        LOGGER.debug("Command {} failed: ", command, ce);
        logStream.log("com.srcclr.evidence.issue", Stage.EVIDENCE_COLLECTION,
            String.format(
                "Unable to restore dependencies for subproject '%s'. Results may be incomplete. Run with --debug for details.",
                file
            )
        );
      }
    }
  }

  /**
   * Maps each project file to obj/project.assets.json beside it, for example src/A/A.csproj to
   * src/A/obj/project.assets.json. Missing files are dropped, and the set merges projects that
   * share a directory.
   */
  private Set<Path> getProjectAssetsJSONFiles() {
    return buildFilesFound.stream()
        .map(path ->
            path.getParent()
            .resolve("obj")
            .resolve("project.assets.json")
        )
        .filter(Files::exists)
        .collect(Collectors.toSet());
  }

  @VisibleForTesting
  Set<LibraryGraph> projectAssetsJSONToLibraryGraphs(File projectRoot, Path file) throws CollectionException {
    ProjectAssetsJSON projectAssetsJSON;
    try {
      projectAssetsJSON = ProjectAssetsJSON.fromFile(file);
    } catch (IOException ex) {
      throw new CollectionException(
          CollectionErrorType.IO,
          String.format("IOException while reading '%s'", file)
      ).initCause(ex);
    }
    // Keyed by library name; each value holds the targets recorded under that name.
    ImmutableMap<String, Set<ProjectTarget>> projectTargetMap = projectAssetsJSON.getTargets();

    Map<LibraryVersion, Coords> coordsMap = buildCoordsMap(projectTargetMap);
    Path projectPath = projectRoot.toPath();
    // For example, root /repo and file /repo/src/A/obj/project.assets.json give
    // "src/A/obj/project.assets.json", which is stamped on every graph node built from it.
    String filename = projectPath.relativize(file).toString();

    // Direct names absent from the targets map contribute nothing. Each version of a direct starts
    // with fresh seen and graphsBuilt, so subgraphs are reused only within one direct's tree.
    return projectAssetsJSON.getDirects().stream()
        .flatMap(libraryName ->
            projectTargetMap.containsKey(libraryName) ?
                projectTargetMap.get(libraryName).stream()
                    .map(ProjectTarget::getLibraryVersion)
                    .distinct() :
                Stream.empty()
        )
        .map(libraryVersion -> buildLibraryGraph(
            filename,
            libraryVersion,
            projectTargetMap,
            coordsMap,
            new HashSet<>(),
            new HashMap<>()
            )
        )
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toSet());
  }

  /**
   * Depth-first walk. seen holds the libraries on the current path, and graphsBuilt memoizes
   * finished nodes so that a diamond reuses one graph. In a cycle A→B→A, the inner A is in seen,
   * so B's graph is built without it and the cycle is cut.
   */
  private static Optional<LibraryGraph> buildLibraryGraph(
      String filename,
      LibraryVersion libraryVersion,
      Map<String, Set<ProjectTarget>> projectTargetMap,
      Map<LibraryVersion, Coords> coordsMap,
      Set<LibraryVersion> seen,
      Map<LibraryVersion, LibraryGraph> graphsBuilt
  ) {
    if (seen.contains(libraryVersion)) {
      return Optional.empty();
    }

    // Checked after seen, so a library on the current path is never returned from the memo.
    LibraryGraph existing = graphsBuilt.get(libraryVersion);
    if (existing != null) {
      return Optional.of(existing);
    }

    // Libraries without coordinates, such as project targets, are dropped together with everything
    // below them.
    Coords coords = coordsMap.get(libraryVersion);
    if (coords == null) {
      LOGGER.debug("{} not present in coordsMap. Ignoring this coord.", libraryVersion);
      return Optional.empty();
    }
    Set<LibraryGraph> directs = new HashSet<>();

    // Looked up by name, so the dependencies of every target stored under that name are merged,
    // whatever version each target carries.
    Set<ProjectTarget> projectTargets = projectTargetMap.get(libraryVersion.getName());
    if (projectTargets == null) {
      LOGGER.debug("{} not present in projectTargetMap. Unable to find transitives for this library if there are any.", libraryVersion);
    } else {
      // Added before recursing and removed after, so seen holds only ancestors and sibling
      // branches can still visit this library.
      seen.add(libraryVersion);
      directs.addAll(
          projectTargets
              .stream()
              .flatMap(projectTarget ->
                  projectTarget.getDependencies().stream()
                      .map(dependency -> buildLibraryGraph(filename, dependency, projectTargetMap, coordsMap, seen, graphsBuilt))
                      .filter(Optional::isPresent)
                      .map(Optional::get)
              )
              .collect(Collectors.toSet())
      );
      seen.remove(libraryVersion);
    }

    LibraryGraph libraryGraph = new LibraryGraph.Builder()
        .withFilename(filename)
        .withCoords(coords)
        .withDirects(directs)
        .build();
    // A library reached by two paths is built once and shared.
    graphsBuilt.put(libraryVersion, libraryGraph);
    return Optional.of(libraryGraph);
  }
}
