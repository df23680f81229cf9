/*
 * Collects a Go project's dependency graph and turns it into a LibraryGraphContainer, with
 * subclasses supplying the package-manager details (identity file, tool name, install arguments,
 * resolved imports). collect first works out the project's import path, then either scans the
 * project in place against the user's GOPATH or copies it into a temporary GOPATH and runs the
 * install command there. Next it downloads a platform-specific helper binary and runs it to get a
 * JSON dependency tree, merges sub-package nodes, drops nodes not found among the resolved
 * imports, and maps each remaining node to coordinates. systemIsReady must run before collect
 * because it stores the GOPATH that collect reads, and collect must run before getCollectorData
 * because it sets the install flag that getCollectorData reports.
 */
package com.obbevia.engine.component.collectors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.client.Client;
import com.obbevia.api.client.ObbeViaClient;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.api.data.generation.BuildSystemClientType;
import com.obbevia.engine.common.DirUtils;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.golang.GoDependencyGraph;
import com.obbevia.engine.component.golang.GoPackage;
import com.obbevia.util.io.IO;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GoPackageManagerCollector implements NativeCollector
{
  /**
   * Template filled by getGoDepyFile with the helper version first and then the platform binary
   * filename from getBinaryFilenameToDownload.
   */
  private static final String GO_DEPY_URL = "https://download.vendor.example/go-depy/%s/%s";
  private static final String GO_DEPY_BIN_PREFIX = "go-depy";

  /**
   * Each constant, lowercased, becomes the OS segment of the helper binary's filename, e.g. DARWIN
   * gives "darwin".
   */
  private enum GO_DEPY_OS_TYPES
  {
    DARWIN, FREEBSD, LINUX, NETBSD, OPENBSD, WINDOWS
  }

  private static final String GO_DEPY_ARCH_386 = "386";
  /* 64 bit arch */
  private static final String GO_DEPY_ARCH_64 = "amd64";
  private static final String GO_DEPY_ARCH_ARM = "arm";

  private static final String GO_DEPY_WIN_EXT = ".exe";

  /**
   * Download root for the helper binary; it is resolved once, from the user.home property, when
   * the class loads.
   */
  private static final File SRCCLR_HOME = Paths.get(System.getProperty("user.home"), ".srcclr").toFile();

  private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
  /**
   * Version recorded in place of a real version when a package's revision is a commit hash; the
   * hash itself goes into the commit field.
   */
  private static final String DUMMY_HEAD = "HEAD";

  private static final String GOPATH = "GOPATH";
  private static final String GOROOT = "GOROOT";

  /**
   * Maps a package to GO coordinates keyed by its coord1. When revisionIsCommitHash is true, the
   * version is the HEAD placeholder and the revision becomes the commit hash; otherwise the
   * revision is used directly as the version and no commit hash is set.
   */
  public static Coords toCoords(@Nonnull GoPackage goPackage) {
    final Coords.Builder coordsBuilder = new Coords.Builder()
      .withCoordinateType(CoordinateType.GO)
      .withCoordinate1(goPackage.getCoord1());
    if (goPackage.revisionIsCommitHash()) {
      coordsBuilder.withVersion(DUMMY_HEAD);
      coordsBuilder.withCommitHash(goPackage.getRevision());
    } else {
      coordsBuilder.withVersion(goPackage.getRevision());
    }
    return coordsBuilder.build();
  }

  protected static final Logger LOGGER =
    LoggerFactory.getLogger(GoPackageManagerCollector.class);

  /**
   * Attributes come from the caller and are read by key: API_BASE_URI, REPO_URL, FORCE_GO_INSTALL
   * and IGNORE_GO_DIRS.
   */
  protected final LogStream logStream;
  protected final ImmutableMap<String, Object> attributes;

  /**
   * Filled from the GOPATH environment variable by systemIsReady and split by collect. If
   * systemIsReady was never called, the empty default splits into a list holding one empty string.
   */
  protected String userGoPath = "";
  /**
   * Paths removed in collect's finally block, so the temporary GOPATH and the copied project are
   * deleted whether the scan succeeds or throws.
   */
  protected final List<Path> filesToDelete = new ArrayList<>();
  /**
   * Set on every collect call; getCollectorData reads it, so its answer reflects the most recent
   * collect.
   */
  private boolean goInstall = false;    // should the dependencies be installed
                                        // prior to resolving
  private final Client client;

  /**
   * Build-command success is recorded here by installDependenciesProcess, and getCollectorData
   * adds the name, command and type before building the result.
   */
  private final CollectorData.Builder collectorDataBuilder = new CollectorData.Builder();

  /**
   * Builds the API client with an initial exponential back-off of 0. The base URI is replaced only
   * when API_BASE_URI is present, and that attribute must hold a URI object or the cast throws
   * ClassCastException.
   */
  GoPackageManagerCollector(
    LogStream logStream,
    ImmutableMap<String, Object> attributes) {
    this.logStream = logStream;
    this.attributes = attributes;
    final ObbeViaClient.Builder builder = new ObbeViaClient.Builder()
      .withExpBackOffInitial(0);
    final URI apiBase = (URI)attributes.get("API_BASE_URI");
    if (apiBase != null) {
      builder.withBaseURI(apiBase);
    }
    this.client = builder.build();
  }

  @Override
  public boolean supports(File projectPath)
  {
    // A project is handled only when the subclass's identity file sits directly in the given
    // directory.
    return identityFileExists(projectPath);
  }

  /**
   * Both checks always run, so a blank GOPATH and a missing tool are each logged before the method
   * returns false. Storing GOPATH here is a side effect that collect depends on.
   */
  @Override
  public boolean systemIsReady(File projectDir)
  {
    // check if gopath is set
    this.userGoPath = Strings.nullToEmpty(System.getenv("GOPATH"));
    String binName = getBinName();

    // check if required cmd line tools are in $PATH
    boolean goPathSet = true;
    boolean binExists = true;
    if (StringUtils.isBlank(userGoPath)) {
      goPathSet = false;
      logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION,
        "Please ensure that $GOPATH has been set in order to scan Go projects."
      );
    }

    // A null tool name means the subclass needs no external tool, so only the GOPATH check decides
    // readiness.
    if (binName != null) {
      try {
        CollectorUtils.resolveExeOrThrow(binName);
      } catch (CollectionException e) {
        logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, e.getMessage());
        binExists = false;
      }
    }

    return goPathSet && binExists;
  }

  @Override
  public boolean isMethodsSupported(File projectRoot)
  {
    return false;
  }

  /**
   * Produces a graph whose top level holds the children of the helper's root node; the root, which
   * stands for the project itself, is not emitted as a library.
   */
  @Override
  @Nonnull
  public LibraryGraphContainer collect(File projectRoot)
    throws CollectionException
  {
    try {
      LOGGER.debug("Running '{}' collector.", getName());

      // The GOPATH may hold several entries, e.g. "/a:/b" on Unix yields ["/a", "/b"].
      List<String> userGoPaths = Arrays.asList(userGoPath.split(File.pathSeparator));
      String repoUrl = (String)attributes.get("REPO_URL");
      String projectImportPath = getProjectImportPath(
        userGoPaths,
        projectRoot,
        repoUrl);
      LOGGER.debug("projectImportPath: {}", projectImportPath);

      List<String> goPathsInUse = new ArrayList<>();

      // install the dependencies when the project is scanned from a repo URL, or when the user asks for it
      goInstall = StringUtils.isNotBlank(repoUrl) || Boolean.valueOf(String.valueOf(attributes.get("FORCE_GO_INSTALL")));

      File projectUnderScan;
      if (goInstall)
      {
        // The copy is placed at <temp>/src/<importPath>, so the temporary directory can act as the
        // only GOPATH entry for the install and for the helper.
        Pair<Path, Path> tempGoPathAndDuplicatedProject = createGoPathAndProject(projectRoot, projectImportPath);
        Path tempGoPath = tempGoPathAndDuplicatedProject.getLeft();
        Path duplicatedProject = tempGoPathAndDuplicatedProject.getRight();
        LOGGER.debug("Adding tempGoPath '{}' to list of files to be deleted after scan.", tempGoPath);
        // Both paths are registered before the install runs, so a failed install still leaves
        // nothing behind. The copy lies inside the temporary GOPATH, so it is usually gone by the
        // time its own exists check runs.
        filesToDelete.add(tempGoPath);
        filesToDelete.add(duplicatedProject);

        projectUnderScan = duplicatedProject.toFile();
        goPathsInUse.add(tempGoPath.toString());
        // In this branch only the temporary GOPATH is passed on; the user's GOPATH entries are not
        // included.
        installDependenciesInProject(goPathsInUse, projectUnderScan);
      }
      else
      {
        projectUnderScan = projectRoot;
        goPathsInUse.addAll(userGoPaths);
      }

      File goDepy = getGoDepyFile();
      GoDependencyGraph goDependencyGraph =
        getGoDependencyGraph(goDepy, projectUnderScan, goPathsInUse);
      LOGGER.debug("dep graph completed.");

      // Collapsing runs before filtering so sub-package nodes are merged and their import paths
      // shortened before they are looked up among the resolved imports.
      collapseSubpackages(goDependencyGraph);
      LOGGER.debug("collapsed subPackages.");

      List<GoPackage> resolvedImports =
        getResolvedImports(projectUnderScan, goDependencyGraph, goPathsInUse);
      LOGGER.debug("Got list of resolved imports.");

      filterUnresolvedImports(resolvedImports, goDependencyGraph);
      LOGGER.debug("Filtered unresolved imports.");

      String identityFilename = getIdentityFilename();
      LibraryGraph.Builder builder = new LibraryGraph.Builder();
      // A blank identity filename leaves the filename unset on the graph rather than recording an
      // empty one.
      if (StringUtils.isNotBlank(identityFilename)) {
        builder.withFilename(identityFilename);
      }

      for (GoDependencyGraph childGraph : goDependencyGraph.getChildren()) {
        builder.withDirect(buildComponent(identityFilename, childGraph, resolvedImports));
      }

      return new LibraryGraphContainer.Builder()
        .withGraph(builder.build())
        .build();
    } finally {
      // Runs on both success and failure; deleteQuietly swallows deletion errors, so cleanup never
      // hides the original exception.
      for (Path fileToDelete : filesToDelete) {
        if (Files.exists(fileToDelete)) {
          FileUtils.deleteQuietly(fileToDelete.toFile());
        }
      }
    }
  }

  @Override
  @Nonnull
  public CollectorData getCollectorData()
  {
    // The command string joins the tool name and install arguments with spaces, e.g. tool "tool"
    // with arguments ["install", "-v"] gives "tool install -v", and it is empty when there is no
    // tool.
    collectorDataBuilder.setCollectorName(getName())
      .setBuildCommand(Joiner.on(" ").join(getInstallCommand()));
    if (goInstall)
    {
      collectorDataBuilder.setBuildCommandType(BuildCommandType.DEFAULT);
    }
    else
    {
      // When nothing was installed, the build step is reported as not needed and counted as
      // successful; otherwise the success flag is the one set by installDependenciesProcess.
      collectorDataBuilder.setBuildCommandType(BuildCommandType.NOT_NEEDED);
      collectorDataBuilder.setBuildCommandSuccessful(true);
    }
    return collectorDataBuilder.build();
  }

  /**
   * Supplies the packages that dependency nodes are matched against by import path; nodes with no
   * match are removed by filterUnresolvedImports, and buildComponent throws if any remain
   * unmatched.
   */
  protected abstract List<GoPackage> getResolvedImports(
    File projectRoot,
    GoDependencyGraph goDependencyGraph,
    List<String> goPaths)
    throws CollectionException;

  @Nullable
  protected abstract String getPackageNameUnderScan();

  /**
   * Also used by supports through Path.resolve, and recorded as the filename of each library graph
   * when it is not blank.
   */
  protected abstract String getIdentityFilename();

  /**
   * Null means no install tool is used; a non-null value requires getInstallArgs to be non-null as
   * well.
   */
  @Nullable
  protected abstract String getBinName();

  @Nullable
  protected abstract List<String> getInstallArgs();

  /**
   * Runs the helper binary with the project's absolute path as its only argument and parses its
   * JSON output into a tree. The child environment inherits the current one, with GOPATH and
   * GOROOT set by updateMapWithGoPathAndGoRoot and with GODEPY_IGNORE_DIRS added when
   * IGNORE_GO_DIRS is not blank.
   */
  GoDependencyGraph getGoDependencyGraph(File goDepy,
    File projectRoot,
    List<String> goPaths)
    throws CollectionException
  {
    final ProcessBuilder processBuilder = new ProcessBuilder();
    List<String> commands = Arrays.asList(goDepy.getAbsolutePath(), projectRoot.getAbsolutePath());
    processBuilder.command(commands);
    // redirect all output & error to one stream
    processBuilder.redirectErrorStream(true);

    Map<String, String> processEnvVars = processBuilder.environment();
    updateMapWithGoPathAndGoRoot(processEnvVars, goPaths);
    String ignoreGoDirs = (String)attributes.get("IGNORE_GO_DIRS");
    if (StringUtils.isNotBlank(ignoreGoDirs))
    {
      LOGGER.debug("user requested to ignore directories '{}'", ignoreGoDirs);
      processEnvVars.put("GODEPY_IGNORE_DIRS", ignoreGoDirs);
    }

    LOGGER.debug("GOPATH value for graph collection: {}", processEnvVars.get(GOPATH));
    LOGGER.debug("GOROOT value for graph collection: {}", processEnvVars.get(GOROOT));

    try {
      final File tmpOutputFile = File.createTempFile("tmpOutputFile", ".json");
      tmpOutputFile.deleteOnExit();
      // The temp file is newly created and empty, so appending gives the same content as
      // overwriting would.
      processBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(tmpOutputFile));
      LOGGER.debug("redirecting process output to {}", tmpOutputFile.getAbsolutePath());

      LOGGER.debug("Launching process {}", Joiner.on(" ").join(commands));
      Process process = processBuilder.start();
      // Closing the child's stdin right away ensures it gets end-of-input if it ever reads from
      // it.
      IOUtils.closeQuietly(process.getOutputStream());
      final int rc = process.waitFor();

      String output;
      try (InputStream inputStream = Files.newInputStream(tmpOutputFile.toPath()))
      {
        output = IOUtils.toString(inputStream, Charset.defaultCharset());
      }
      LOGGER.debug(output);

      // A non-zero exit becomes an error that explains how to force the install, with the captured
      // output attached as detail.
      if (rc != 0) {
        throw new CollectionException(
          CollectionErrorType.UNKNOWN,
          String.format(
            "An error occurred while attempting to get the project's dependencies. " +
              "Please ensure that all the project's dependencies have been installed locally.%n" +
              "You can also install the dependencies during scanning by either " +
              "setting the environment variable '%s=true', or setting '%s: true' in %s.",
            "SRCCLR_FORCE_GO_INSTALL",
            "FORCE_GO_INSTALL".toLowerCase(),
            "srcclr.yml"),
          output
        );
      }

      // Jackson parse errors are IOExceptions, so output that is not valid JSON, including stray
      // stderr text, is reported through the IO branch below.
      return JSON_MAPPER.readValue(output, GoDependencyGraph.class);
    } catch (IOException | InterruptedException e) {
      LOGGER.debug("IOException/InterruptedException: {}", e.getMessage());
      throw new CollectionException(
        CollectionErrorType.IO,
        "IOException/InterruptedException occurred while attempting to get the project's dependencies.",
        e.getMessage()).initCause(e);
    }
  }

  /**
   * Returns the executable for this OS and architecture, downloaded into the go-depy folder under
   * the home directory with owner read, write and execute permissions; the version comes from
   * getGoDepyVersion.
   */
  File getGoDepyFile() throws CollectionException
  {
    // download the go executable for the os
    // use appropriate semver
    String goDepyVersion = getGoDepyVersion();
    final String binaryFilename =
      getBinaryFilenameToDownload(goDepyVersion);
    LOGGER.debug("godepy binary filename: {}", binaryFilename);

    try
    {
      final URL url = new URL(String.format(GO_DEPY_URL, goDepyVersion, binaryFilename));

      final File depyDirFile = new File(SRCCLR_HOME, GO_DEPY_BIN_PREFIX);

      return IO.downloadFileIntoDir(url, binaryFilename, depyDirFile,
        EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE,
          PosixFilePermission.OWNER_EXECUTE), false);
    }
    catch (IOException ex)
    {
      LOGGER.debug("IOException: {}", ex.getMessage());
      throw new CollectionException(
        CollectionErrorType.IO,
        "An IOException occurred when attempting to scan the Go project.\n" +
          "Run with --debug to print the stacktrace.")
        .initCause(ex);
    }
  }

  /**
   * Builds prefix_os_arch-version plus an extension. For example, Linux with os.arch "x86_64" and
   * version "1.2.3" gives "go-depy_linux_amd64-1.2.3", and Windows with "x86" gives
   * "go-depy_windows_386-1.2.3.exe". Unsupported OS or architecture values throw a SYSTEM error.
   */
  static String getBinaryFilenameToDownload(String goDepyVersion) throws CollectionException
  {
    String osType;
    String archType;
    String extension;

    if (SystemUtils.IS_OS_MAC_OSX)
    {
      osType = GO_DEPY_OS_TYPES.DARWIN.toString().toLowerCase();
    }
    else if (SystemUtils.IS_OS_FREE_BSD)
    {
      osType = GO_DEPY_OS_TYPES.FREEBSD.toString().toLowerCase();
    }
    else if (SystemUtils.IS_OS_LINUX)
    {
      osType = GO_DEPY_OS_TYPES.LINUX.toString().toLowerCase();
    }
    else if (SystemUtils.IS_OS_NET_BSD)
    {
      osType = GO_DEPY_OS_TYPES.NETBSD.toString().toLowerCase();
    }
    else if (SystemUtils.IS_OS_OPEN_BSD)
    {
      osType = GO_DEPY_OS_TYPES.OPENBSD.toString().toLowerCase();
    }
    else if (SystemUtils.IS_OS_WINDOWS)
    {
      osType = GO_DEPY_OS_TYPES.WINDOWS.toString().toLowerCase();
    }
    else
    {
      throw new CollectionException(
        CollectionErrorType.SYSTEM,
        "Golang scanning is not supported on your OS: " + System.getProperty("os.name"));
    }

    final String osArch = System.getProperty("os.arch");
    // Several JVM spellings map to the same Go architecture name: "i386", "386" and "x86" all
    // become 386.
    if (osArch.equalsIgnoreCase("i386") ||
      osArch.equalsIgnoreCase(GO_DEPY_ARCH_386) ||
      osArch.equalsIgnoreCase("x86"))
    {
      archType = GO_DEPY_ARCH_386;
    }
    else if (osArch.equalsIgnoreCase(GO_DEPY_ARCH_64) ||
      osArch.equalsIgnoreCase("x64-64") ||
      osArch.equalsIgnoreCase("x86_64"))
    {
      archType = GO_DEPY_ARCH_64;
    }
    else if (osArch.equalsIgnoreCase(GO_DEPY_ARCH_ARM))
    {
      archType = GO_DEPY_ARCH_ARM;
    }
    else
    {
      throw new CollectionException(
        CollectionErrorType.SYSTEM,
        "Golang scanning is not supported on this arch type: " + osArch);
    }

    if (SystemUtils.IS_OS_WINDOWS)
    {
      extension = GO_DEPY_WIN_EXT;
    }
    else
    {
      extension = "";
    }

    return String.format("%s_%s_%s-%s%s", GO_DEPY_BIN_PREFIX, osType, archType, goDepyVersion, extension);
  }

  /**
   * @param importPath - note that importPath may be of the format pkg/subpkg1/subpkg2, while
   *  the goPackages importPath is pkg.
   * @return null if there is no such package
   */
  @Nullable
  static GoPackage findGoPackage(
    List<GoPackage> goPackages,
    String importPath)
  {
    // Sub-packages are stripped before matching, because resolved packages are recorded at their
    // main import path. Matching ignores case, and the first match in list order wins.
    String importPathWithoutSubModule =
      GoPackage.removeSubModulesIfPresent(importPath);

    for(GoPackage goPackage : goPackages) {
      if(goPackage.getImportPath().equalsIgnoreCase(importPathWithoutSubModule)) {
        return goPackage;
      }
    }
    return null;
  }

  /**
   * The SRCCLR_GO_DEPY_VERSION environment variable, when not blank, overrides the version
   * returned by the API client, and in that case no request is made.
   */
  String getGoDepyVersion() throws CollectionException
  {
    String goDepyVersion = System.getenv("SRCCLR_GO_DEPY_VERSION");
    if (StringUtils.isNotBlank(goDepyVersion)) {
      return goDepyVersion;
    }
    try {
      return client.getGenerationVersion(BuildSystemClientType.GO, 1L);
    } catch (IOException ex) {
      throw new CollectionException(
        CollectionErrorType.IO,
        "Couldn't execute Go evidence collection: " + ex.getMessage()).
          initCause(ex);
    }
  }

  /**
   * Determines the project's import path by trying three sources in order: the repository URL with
   * protocol and sub-modules removed, then the project's position under the first GOPATH entry
   * whose src directory prefixes it, then just the directory name.
   */
  protected String getProjectImportPath(
      List<String> userGoPaths, File projectRoot, String repoUrl)
      throws CollectionException
  {
    if (StringUtils.isNotBlank(repoUrl))
    {
      try
      {
        return GoPackage.removeSubModulesAndProtocolIfPresent(repoUrl);
      }
      catch (URISyntaxException e)
      {
        throw new CollectionException(
          CollectionErrorType.SYSTEM,
          "Exception occurred while attempting to get project import path from repoUrl: " +
            repoUrl + ". Ex: " + e.getMessage()
        );
      }
    }

    for (String userGoPathString : userGoPaths)
    {
      Path userGoPathSrcPath = Paths.get(userGoPathString, "src");
      // The comparison is a plain string prefix. For example, GOPATH /home/u/go and project
      // /home/u/go/src/github.com/a/b relativize to "github.com/a/b", which is then stripped of
      // sub-modules.
      if (projectRoot.getAbsolutePath().startsWith(userGoPathSrcPath.toString()))
      {
        return GoPackage.removeSubModulesIfPresent(
            userGoPathSrcPath.relativize(projectRoot.toPath()).toString());
      }
    }

    // it doesn't live under src
    // just return the proj name
    LOGGER.debug(
      "repoUrl is empty and project is not under any GOPATH/src. Returning '{}' as projectImportPath",
      projectRoot.getName());
    // Reaching this point means the import path is only a guess, so the user is warned that
    // results may be incomplete.
    logStream.log("com.srcclr.evidence.issue", Stage.EVIDENCE_COLLECTION,
      "* Warning *  This project does not reside in a configured $GOPATH.   Scanning may return incomplete results.");
    return projectRoot.getName();
  }

  /**
   * copies the projectRoot project into <tempdir>/src/<projectImportPath>
   */
  Pair<Path, Path> createGoPathAndProject(File projectRoot,
    String projectImportPath) throws CollectionException
  {
    try
    {
      // toRealPath resolves any symbolic links in the temporary directory's location, so the paths
      // handed to child processes are canonical.
      Path tempDirPath = Files.createTempDirectory("tmp-srcclr").toRealPath();
      LOGGER.debug("creating temp path: {}", tempDirPath);

      Path copiedProjectInTempPath = Paths.get(tempDirPath.toString(), "src", projectImportPath);

      DirUtils.copyDirectory(projectRoot.toPath(), copiedProjectInTempPath);
      LOGGER.debug("copied directory to mock GOPATH folder.");

      return Pair.of(tempDirPath, copiedProjectInTempPath);
    }
    catch (IOException e)
    {
      LOGGER.debug("IOException/InterruptedException when creating temp gopath dir: {}",
        e.getMessage());
      throw new CollectionException(
        CollectionErrorType.IO,
        "This project does not seem to build.\n" +
          "Because of this, Examplesoft cannot scan it. Please ensure that the project compiles prior to scanning.",
        e.getMessage()).initCause(e);
    }
  }

  /**
   * GOPATH is overwritten only when the joined value is not blank. GOROOT is kept if it is already
   * inherited and otherwise filled from `go env GOROOT`. A missing GOROOT only logs a warning, but
   * failing to launch `go` propagates as a CollectionException.
   */
  void updateMapWithGoPathAndGoRoot(Map<String, String> map, List<String> goPaths) throws CollectionException
  {
    String goPath = joinMultiplePathsToSingleWithOsSeparator(goPaths);
    if (StringUtils.isNotBlank(goPath)) {
      map.put(GOPATH, goPath);
    }

    if (StringUtils.isBlank(map.get(GOROOT))) {
      String goEnvGoRoot = valueFromGoEnv(GOROOT);
      if (StringUtils.isNotBlank(goEnvGoRoot)) {
        map.put(GOROOT, goEnvGoRoot);
      } else {
        LOGGER.warn("No GOROOT value found. Continuing with scan.");
      }
    }
  }

  private boolean identityFileExists(File projectPath) {
    // Resolves the identity filename against the project directory, so the file must be at the top
    // level.
    return Files.exists(projectPath.toPath().resolve(getIdentityFilename()));
  }

  /**
   * Recursively converts a dependency node and its children into library graphs, attaching
   * coordinates and, when it is positive, the line number of the matching resolved package. A node
   * with no match throws a PACKAGE_MANAGER error naming the identity file.
   */
  private LibraryGraph buildComponent(String identityFilename,
    GoDependencyGraph goDependencyGraph,
    List<GoPackage> resolvedImports)
    throws CollectionException
  {
    LibraryGraph.Builder builder = new LibraryGraph.Builder();
    if (StringUtils.isNotBlank(identityFilename)) {
      builder.withFilename(identityFilename);
    }

    GoPackage goPackage = GoPackageManagerCollector
        .findGoPackage(resolvedImports, goDependencyGraph.getImportPath());
    if (goPackage == null) {
      throw new CollectionException(
        CollectionErrorType.PACKAGE_MANAGER,
        String.format("'%s' is in dependency graph but not in '%s'. Check that '%s' is up-to-date.",
          goDependencyGraph.getImportPath(),
          identityFilename,
          identityFilename));
    }

    builder.withCoords(toCoords(goPackage));
    if (goPackage.getLineNumber() > 0) {
      builder.withLineNumber(goPackage.getLineNumber());
    }

    for (GoDependencyGraph childGraph : goDependencyGraph.getChildren()) {
      LibraryGraph childDirectLibGraph =
        buildComponent(identityFilename, childGraph, resolvedImports);
      // A child sharing this package's coord1 is not nested under itself; its own directs are
      // added here instead. For example, a parent and child that both have coord1 "github.com/x/y"
      // yield one node that holds the child's dependencies.
      if (childDirectLibGraph.getCoords().getCoordinate1().equals(
          goPackage.getCoord1())) {
        // child has the same coord1 as this package
        // lift the directs up one level
        builder.withDirects(childDirectLibGraph.getDirects());
      } else {
        builder.withDirect(childDirectLibGraph);
      }
    }
    return builder.build();
  }

  /**
   * 1. absorb any children that are subpackages into parent
   * 2. if two children belong to the same main package, merge their children into one of them
   */
  private void collapseSubpackages(GoDependencyGraph goDependencyGraph)
  {
    final Set<GoDependencyGraph> children = goDependencyGraph.getChildren();
    // project under scan
    String currentGraphImportPath = goDependencyGraph.getImportPath();

    // Children are collapsed first, so each child is already normalized before it is compared with
    // this node.
    for (GoDependencyGraph childGraph : children)
    {
      // bottom up approach
      collapseSubpackages(childGraph);
    }

    // The new child set replaces the old one at the end; nodes that are not merged are carried
    // over as they are.
    Set<GoDependencyGraph> collapsedList = new HashSet<>();

    for (GoDependencyGraph childGraph : children)
    {
      String childGraphImportPath = childGraph.getImportPath();

      // A child in the same main package as this node is dropped, and its children are adopted at
      // this level.
      if (GoPackage.isSameMainPackage(currentGraphImportPath, childGraphImportPath)) {
        LOGGER.debug("Absorbing '{}' dependencies into '{}' because former " +
            "is a subpackage of latter.",
          childGraphImportPath, currentGraphImportPath);
        collapsedList.addAll(childGraph.getChildren());
        continue;
      }

      // check that current package is an absolute path and that the child package is under the current
      // package
      if (Paths.get(currentGraphImportPath).isAbsolute() &&
        currentGraphImportPath.endsWith(GoPackage.removeSubModulesIfPresent(childGraphImportPath))) {

        LOGGER.debug("'{}' belongs to the project under scan '{}'", childGraphImportPath, currentGraphImportPath);
        collapsedList.addAll(childGraph.getChildren());
        continue;
      }

      // Siblings that share a main package are merged into the first such node already kept. Which
      // node survives depends on the iteration order of the children set.
      GoDependencyGraph sameImportPathGraph = null;
      for (GoDependencyGraph collapsedListGraph : collapsedList) {
        if (GoPackage.isSameMainPackage(collapsedListGraph.getImportPath(), childGraphImportPath)) {
          sameImportPathGraph = collapsedListGraph;
          break;
        }
      }

      if (sameImportPathGraph != null) {
        // This mutates the kept node's children set in place, so getChildren must return a
        // modifiable set.
        sameImportPathGraph.getChildren().addAll(childGraph.getChildren());
      } else {
        collapsedList.add(childGraph);
      }
    }

    // An absolute import path, which marks a project found by filesystem path, keeps its full
    // form; other import paths are reduced to their main package.
    if (Paths.get(currentGraphImportPath).isAbsolute()) {
      goDependencyGraph.setImportPath(currentGraphImportPath);
    } else {
      goDependencyGraph.setImportPath(GoPackage.removeSubModulesIfPresent(currentGraphImportPath));
    }
    goDependencyGraph.setChildren(collapsedList);
  }

  /**
   * This method is for removing unwanted imports such as testing, log, etc.
   */
  private void filterUnresolvedImports(List<GoPackage> resolvedImports, GoDependencyGraph goDependencyGraph)
  {
    // Works bottom-up like collapseSubpackages, so any grandchildren promoted here have already
    // been filtered at their own level.
    final Set<GoDependencyGraph> children = goDependencyGraph.getChildren();
    // project under scan
    String currentGraphImportPath = goDependencyGraph.getImportPath();

    for (GoDependencyGraph childGraph : children)
    {
      // bottom up approach
      filterUnresolvedImports(resolvedImports, childGraph);
    }

    Set<GoDependencyGraph> collapsedList = new HashSet<>();

    for (GoDependencyGraph childGraph : children)
    {
      String childGraphImportPath = childGraph.getImportPath();

      // A child missing from the resolved imports is removed, and its children move up to this
      // level, so their dependency edges are kept.
      if (findGoPackage(resolvedImports, childGraphImportPath) == null) {
        LOGGER.debug("Absorbing '{}' dependencies into '{}' because the former " +
            "can't be found in resolvedImports",
          childGraphImportPath, currentGraphImportPath);
        collapsedList.addAll(childGraph.getChildren());
        continue;
      }

      collapsedList.add(childGraph);
    }

    goDependencyGraph.setChildren(collapsedList);
  }

  /**
   * Returns a new mutable list: empty when there is no tool, otherwise the tool name followed by
   * its install arguments. A tool name with null arguments throws an unchecked exception, and
   * getCollectorData hits the same check.
   */
  @Nonnull
  private List<String> getInstallCommand() {
    final List<String> cmd = new ArrayList<>();
    final String binName = getBinName();
    if (binName != null) {
      final List<String> installArgs = getInstallArgs();
      if (installArgs == null) {
        throw new RuntimeException(getClass().getName() + " has bin `" + binName + "` " +
          "but installArgs is null.");
      }

      cmd.add(binName);
      cmd.addAll(installArgs);
    }

    return cmd;
  }

  private void installDependenciesInProject(List<String> goPaths, File project)
    throws CollectionException {

    // The first element is replaced with the tool's absolute path, so the process does not depend
    // on the child's PATH lookup. resolveExeOrThrow fails if the tool cannot be found.
    final List<String> installCommand = getInstallCommand();
    if (!installCommand.isEmpty()) {
      final File exe = CollectorUtils.resolveExeOrThrow(installCommand.get(0));
      installCommand.set(0, exe.getAbsolutePath());

      installDependenciesProcess(goPaths, project, installCommand);
    }
  }

  /**
   * Runs the install command inside the copied project with GOPATH set to the given paths. The
   * success flag is recorded on the collector data before returning or throwing, so
   * getCollectorData can report failed builds.
   */
  private void installDependenciesProcess(
    List<String> goPaths, File projectPath, List<String> command)
    throws CollectionException
  {
    final ProcessBuilder processBuilder = new ProcessBuilder();
    processBuilder.directory(projectPath);
    processBuilder.redirectErrorStream(true);
    processBuilder.command(command);

    Map<String, String> processEnvVars = processBuilder.environment();

    String goPath = joinMultiplePathsToSingleWithOsSeparator(goPaths);
    if (StringUtils.isNotBlank(goPath)) {
      processEnvVars.put(GOPATH, goPath);
    }

    try {
      final File tmpOutputFile = File.createTempFile("tmpOutputFile", ".json");
      tmpOutputFile.deleteOnExit();
      // Unlike the helper run, this redirect truncates the file; output and errors are merged into
      // it.
      processBuilder.redirectOutput(tmpOutputFile);
      LOGGER.debug("launching install command: '{}' in directory {}",
        Joiner.on(" ").join(command),
        projectPath);

      Process process = processBuilder.start();
      IOUtils.closeQuietly(process.getOutputStream());
      final int rc = process.waitFor();

      String outAndErr;
      try (InputStream is = Files.newInputStream(tmpOutputFile.toPath())) {
        outAndErr = IOUtils.toString(is, Charset.defaultCharset());
      }

      // A non-zero exit is reported as a SYSTEM error, and the captured output is attached as
      // detail.
      if (rc != 0) {
        collectorDataBuilder.setBuildCommandSuccessful(false);
        LOGGER.debug("install command error: {}", outAndErr);
        throw new CollectionException(
          CollectionErrorType.SYSTEM,
          "This project does not seem to build.\n" +
          "Because of this, Examplesoft cannot scan it. Please ensure that the project compiles prior to scanning.",
          outAndErr
        );
      }
      collectorDataBuilder.setBuildCommandSuccessful(true);
      LOGGER.debug("install command output: {}", outAndErr);
    } catch (IOException | InterruptedException e) {
      collectorDataBuilder.setBuildCommandSuccessful(false);
      LOGGER.debug("install command IOException/InterruptedException: {}", e.getMessage());
      throw new CollectionException(
        CollectionErrorType.IO,
        "This project does not seem to build.\n" +
        "Because of this, Examplesoft cannot scan it. Please ensure that the project compiles prior to scanning.",
        e.getMessage()).initCause(e);
    }
  }

  /**
   * Runs `go env <name>` and returns the first output line trimmed, or "" when there is no output.
   * For example, `go env GOROOT` printing "/usr/local/go" gives "/usr/local/go".
   */
  private String valueFromGoEnv(String varName) throws CollectionException
  {
    final List<String> command = Arrays.asList("go", "env", varName);
    final List<String> output = CollectorUtils.launchProcess(command, null, null, LOGGER);
    return output.isEmpty() ? "" : output.get(0).trim();
  }

  /**
   * Joins the entries with the platform path separator: ["/a", "/b"] gives "/a:/b" on Unix, and an
   * empty list gives "", which callers treat as "leave GOPATH unchanged".
   */
  private String joinMultiplePathsToSingleWithOsSeparator(List<String> paths)
  {
    return Joiner.on(File.pathSeparator).join(paths);
  }
}
