package com.obbevia.plugins;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.obbevia.engine.common.FeatureFlag;
import com.obbevia.util.config.EnvironmentProvider;
import com.obbevia.util.config.EnvironmentProviderImpl;
import com.obbevia.util.config.FailureLevel;
import com.srcclr.sdk.Directives;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.build.MavenComponentGraphBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.resolver.filter.ScopeArtifactFilter;
import org.apache.maven.execution.BuildFailure;
import org.apache.maven.execution.MavenExecutionRequest;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.InstantiationStrategy;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.DefaultProjectBuildingRequest;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.ProjectBuildingRequest;
import org.apache.maven.settings.Settings;
import org.apache.maven.shared.dependency.graph.DependencyGraphBuilder;
import org.apache.maven.shared.dependency.graph.DependencyGraphBuilderException;
import org.apache.maven.shared.dependency.graph.DependencyNode;

/**
 * SINGLETON instantiation means one mojo instance serves every reactor module. Fields such as
 * lastProject therefore keep their values from one module's execution to the next.
 */
@Mojo(
  name = "scan",
  instantiationStrategy = InstantiationStrategy.SINGLETON,
  requiresDependencyCollection = ResolutionScope.TEST
)
/**
 * A Maven Plugin that collects the dependency graph of every reactor module and scans the combined
 * graphs once the last module is reached
 */
public class ScanMavenMojo extends AbstractMojo {

  static final String DEPRECATED_SCOPE_ENV_VAR = "SRCCLR_SCAN_SCOPE";
  static final String SCOPE_ENV_VAR = "SRCCLR_SCOPE";
  private static final String DIRECTIVES_FILE_NAME = "srcclr.yml";
  static final Path DIRECTIVES_FILE = Paths.get(DIRECTIVES_FILE_NAME);
  private static final String DIRECTIVES_SCOPE_KEY = "scope";
  static final String DEFAULT_SCOPE = Artifact.SCOPE_COMPILE;
  /**
   * Every module writes its graph under this same name in its own base directory.
   * buildDependencyTrees treats the existence of each such file as that module being done.
   */
  static final String TMP_GRAPH_FILE_NAME = "srcclr-graph-3409538450765745928495.json";
  private static final ObjectMapper MAPPER = new ObjectMapper();

  @Parameter(
    defaultValue = "${session}",
    readonly = true,
    required = true
  )
  MavenSession session;

  @Parameter(
    defaultValue = "${settings}",
    readonly = true,
    required = true
      )
  public Settings settings;

  @Parameter(property = "projectName")
  private String projectName;

  @Parameter(property = "apiURL")
  protected URI apiURL;

  @Parameter(property = "apiToken")
  protected String apiToken;

  @Parameter(property = "upload", defaultValue = "true")
  private boolean upload;

  @Parameter(property = "verbose", defaultValue = "false")
  private boolean verbose;

  @Parameter(property = "useOnlyMavenParams", defaultValue = "false")
  private boolean useOnlyMavenParams;

  @Parameter(property = "srcclr.maven.skip", defaultValue = "false")
  private boolean skip;

  @Parameter(property = "srcclr.license.provided", defaultValue = "false")
  private boolean licenseProvided;

  @Parameter(property = "headlessOutputFile")
  private File headlessOutputFile;

  @Parameter(property = "workspaceSlug")
  protected String workspaceSlug;

  @Parameter(property = "failureThreshold")
  private FailureLevel failureThreshold;

  /**
   * Used only when neither SCOPE_ENV_VAR nor DEPRECATED_SCOPE_ENV_VAR is set.
   */
  @Parameter(property = "scope")
  String scopeParameter;

  @Component(hint = "default")
  private DependencyGraphBuilder dependencyGraphBuilder;

  /**
   * getScope, the JGraphT flag and the lifecycle all read the environment through this one
   * provider.
   */
  EnvironmentProvider environmentProvider = new EnvironmentProviderImpl();
  /**
   * Last module in the reactor's sorted order. Only that module's execution combines and hands on
   * all graphs.
   */
  MavenProject lastProject;

  private String pluginVersion;

  /**
   * Get the SRCCLR path to top
   *
   * @return path
   */
  protected File getPathToTop() {
    // Without a session, paths fall back to the JVM working directory, so pom paths become
    // relative to it.
    if (session != null) {
      return session.getTopLevelProject().getFile().getParentFile();
    }

    getLog().warn("Couldn't figure out the top level of the Maven project.");
    return new File(".");
  }

  @VisibleForTesting
  /** Initial setup required for all variations of the plugin logic path */
  void initialSetup() {
    // Precondition: the plugin context holds a "pluginDescriptor" entry.
    pluginVersion = ((PluginDescriptor) getPluginContext().get("pluginDescriptor")).getVersion();

    // Computed once and then kept by the singleton. With 3 sorted projects, index 2 is the last
    // one.
    if (lastProject == null) {
      List<MavenProject> sortedProjects = session.getProjectDependencyGraph().getSortedProjects();
      lastProject = sortedProjects.get(sortedProjects.size() - 1);
    }
  }

  /**
   * Get the graph for the current project as a LibraryGraph
   *
   * @return the current project's LibraryGraph
   * @throws MojoExecutionException if metadata fails to generate
   * @throws MojoFailureException if metadata fails to generate
   */
  LibraryGraph getProjectDependencyGraph()
      throws MojoExecutionException, MojoFailureException {
    try {
      // Works on a copy, so setting the project and dependency resolution does not change the
      // session's own request.
      ProjectBuildingRequest buildRequest = new DefaultProjectBuildingRequest(
          session.getProjectBuildingRequest());
      final MavenProject currentProject = session.getCurrentProject();
      buildRequest.setProject(currentProject);
      buildRequest.setResolveDependencies(true);
      final Path pathToCurrPom = currentProject.getFile().toPath();
      // Example: top /repo and pom /repo/core/pom.xml give "core/pom.xml".
      final String relativePathToCurrPom = Paths.get(getPathToTop().toString())
          .relativize(pathToCurrPom).toString();

      MavenComponentGraphBuilder graphTranslator = new MavenComponentGraphBuilder();
      DependencyNode mavenDependencyTree = dependencyGraphBuilder.buildDependencyGraph(
          buildRequest, null);

      // An unset variable gives String.valueOf(null) = "null", which Boolean.valueOf reads as
      // false, so buildGraph is used. Only a value equal to "true", ignoring case, selects
      // JGraphT.
      Boolean useJGraphT = Boolean.valueOf(
          String.valueOf(environmentProvider.getenv("SRCCLR_" +
              FeatureFlag.Flag.ENABLE_MAVEN_NATIVE_COLLECTOR_JGRAPHT.getDirective().toUpperCase()))
      );
      if (!useJGraphT) {
        return graphTranslator.buildGraph(
            mavenDependencyTree,
            relativePathToCurrPom,
            new ScopeArtifactFilter(getScope()));
      } else {
        return graphTranslator.buildGraphWithJGraphT(
            mavenDependencyTree,
            relativePathToCurrPom,
            new ScopeArtifactFilter(getScope()));
      }
    } catch (DependencyGraphBuilderException e) {
      throw new MojoExecutionException("Encountered problem running the SRC:CLR maven plugin: " + e
          .getMessage());
    }
  }

  // ****************************************
  // ************* EXECUTION ****************
  // ****************************************

  @Override
  public void execute() throws MojoExecutionException, MojoFailureException {
    // Returns before initialSetup, so a skipped module writes no graph file.
    if (skip) {
      getLog().info("Skipping the SRC:CLR Maven Plugin because srcclr.maven.skip is set");
      return;
    }

    initialSetup(); // Initialize some data

    final Config config = Config.builder()
      .withPluginVersion(pluginVersion)
      .withApiToken(apiToken)
      .withApiURL(apiURL)
      .withFailureThreshold(failureThreshold)
      .withLogger(getLog())
      .withLicenseProvided(licenseProvided)
      .withProjectName(projectName)
      .withPathToTop(getPathToTop())
      .withSettings(settings)
      .withUpload(upload)
      .withUseOnlyMavenParams(useOnlyMavenParams)
      .withHeadlessOutputFile(headlessOutputFile)
      .withVerbose(verbose)
      .withWorkspaceSlug(workspaceSlug)
      .build();

    // Configured before any graph work, so a configuration failure stops this module before its
    // graph file is written.
    final Lifecycle lifecycle = configureLifecycle(config);

    // Do work. If doing multi-module, each module saves its graph to a working file then
    // when the final reactor module is reached, send the information. If anything fails,
    // remove the current module's working file
    try {
      // This module saves its graph first, so the last module's own file already exists when the
      // wait loop checks for it.
      saveDependencyGraph(getProjectDependencyGraph());
      if (lastProject.equals(session.getCurrentProject())) {
        lifecycle.execute(buildDependencyTrees());
      }
    } catch (Throwable e) {
      // Removes this module's file so a failed module hands on no graph. Rethrowing the
      // Throwable compiles because the try body only throws the two declared mojo exceptions or
      // unchecked ones.
      getTmpGraphFileInProject(session.getCurrentProject()).delete();
      throw e;
    }
  }

  /**
   * Given the configuration, determine which component lifecycle to use.
   *
   * @param config
   *         The config that will be used to determine which component lifecycle
   * @return The component lifecycle that will be executed.
   */
  static Lifecycle determineLifecycle(final Config config) {
    // A headless output file takes precedence. Otherwise DefaultLifecycle receives the whole
    // config.
    if (config.getHeadlessOutputFile().isPresent()) {
      return new HeadlessLifecycle(config.getHeadlessOutputFile().get());
    } else {
      return new DefaultLifecycle(config);
    }
  }

  /**
   * Determine what scope flag to use. Order of precedence:
   *
   * <ol> <li>{@link #SCOPE_ENV_VAR} environment variable</li> <li>{@link #DEPRECATED_SCOPE_ENV_VAR}
   * environment variable</li> <li>{@link #scopeParameter} parameter</li> <li>{@link #DIRECTIVES_FILE}</li>
   * <li>{@link #DEFAULT_SCOPE} constant</li> </ol>
   *
   * @throws MojoFailureException if there is an error reading from (an existing) directives file.
   * @return The scope flag
   */
  String getScope() throws MojoFailureException {
    final String envVarScope = environmentProvider.getenv(SCOPE_ENV_VAR);
    final String deprecatedEnvVarScope = environmentProvider.getenv(DEPRECATED_SCOPE_ENV_VAR);
    final String scope;
    // An empty but set variable still wins here; toArtifactScopeValue then turns it into compile.
    if (envVarScope != null) {
      scope = envVarScope;
    } else if (deprecatedEnvVarScope != null) {
      getLog().warn(
        "Using deprecated " + DEPRECATED_SCOPE_ENV_VAR + " environment variable: "
            + "Please use " + SCOPE_ENV_VAR + " instead."
      );
      scope = deprecatedEnvVarScope;
    } else if (scopeParameter != null) {
      scope = scopeParameter;
    } else if (Files.exists(DIRECTIVES_FILE)) {
      scope = getScopeFromDirectivesFile(DIRECTIVES_FILE);
    } else {
      scope = DEFAULT_SCOPE;
    }

    // Every source is normalised. For example, "Test" with a capital letter becomes compile.
    return toArtifactScopeValue(scope);
  }

  /**
   * Find the SRCCLR Directives file for Maven and scope by it
   *
   * @param directivesFile the YML file path of the directives config
   * @return The scope flag
   * @throws MojoFailureException if there is an error reading from (an existing) directives file.
   */
  static String getScopeFromDirectivesFile(Path directivesFile) throws MojoFailureException {
    try (InputStream is = Files.newInputStream(directivesFile)) {
      Map<String, Object> directives = Directives.parseDirectives(is);
      // A missing scope key falls back to DEFAULT_SCOPE. A present value is cast, so it has to be
      // a string.
      String scopeValue = (String) directives.get(DIRECTIVES_SCOPE_KEY);
      return scopeValue != null ? scopeValue : DEFAULT_SCOPE;
    } catch (IOException ex) {
      throw new MojoFailureException(ex.getMessage());
    }
  }

  /**
   * Given the scope input, return it if it is a known artifact scope, otherwise the compile scope.
   */
  static String toArtifactScopeValue(String scope) {
    // Matching is exact and case-sensitive. Anything unlisted maps to compile.
    switch (scope) {
      case Artifact.SCOPE_COMPILE:
      case Artifact.SCOPE_TEST:
      case Artifact.SCOPE_IMPORT:
      case Artifact.SCOPE_RUNTIME:
      case Artifact.SCOPE_PROVIDED:
      case Artifact.SCOPE_SYSTEM:
      case Artifact.SCOPE_COMPILE_PLUS_RUNTIME:
      case Artifact.SCOPE_RUNTIME_PLUS_SYSTEM:
        return scope;
      default:
        return Artifact.SCOPE_COMPILE;
    }
  }

  @SuppressWarnings("ResultOfMethodCallIgnored")
  void saveDependencyGraph(LibraryGraph deps)
      throws MojoExecutionException {
    MavenProject project = session.getCurrentProject();
    File graphFile = getTmpGraphFileInProject(project);
    if (graphFile.exists()) {
      // Delete an existing file - otherwise this will append to the file
      graphFile.delete();
    }
    try {
      // Once this write succeeds, the file's presence tells the last module that this module is
      // done.
      MAPPER.writeValue(graphFile, deps);
    } catch (IOException e) {
      throw new MojoExecutionException(
          "Failure writing data to " + TMP_GRAPH_FILE_NAME + ": " + e.getMessage());
    }
  }

  /**
   * Expects all JSON of dependencies to have been written to files such that every
   * module in the Maven project has its own temporary dependency output file - any missing indicate
   * that the application has not been fully built yet, unless that module was skipped or failed
   */
  LibraryGraphContainer buildDependencyTrees()
      throws MojoExecutionException {
    LibraryGraphContainer.Builder projectDependencyTreesBuilder = new LibraryGraphContainer.Builder();

    // Wait for all modules to finish using while loop.  -- In order to support building modules out of order.
    while (!allModulesFinished()) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        throw new MojoExecutionException("Interruption detected: " + e.getMessage());
      }
    }

    // Graphs are added in the reactor's sorted order, whatever order they finished in. Each file
    // is deleted after reading, so the next build starts without stale files.
    for (MavenProject project : session.getProjectDependencyGraph().getSortedProjects()) {
      File graphFile = getTmpGraphFileInProject(project);
      if (!graphFile.exists()) {
        // A skipped or failed module wrote no graph.
        continue;
      }
      try {
        projectDependencyTreesBuilder.withGraph(MAPPER.readValue(graphFile, LibraryGraph.class));
      } catch (IOException e) {
        throw new MojoExecutionException(
            "Failure reading graph file " + graphFile.getAbsolutePath() + ": " + e.getMessage());
      }
      graphFile.delete();
    }
    return projectDependencyTreesBuilder.build();
  }

  /**
   * True only when every reactor module, including the current one, has its graph file or will
   * write none: its build has ended without one (skipped or failed), or Maven skips it because a
   * module it depends on failed and the build fails at its end.
   */
  private boolean allModulesFinished() {
    for (MavenProject project : session.getProjectDependencyGraph().getSortedProjects()) {
      File graphFile = getTmpGraphFileInProject(project);
      if (!graphFile.exists() && session.getResult().getBuildSummary(project) == null
          && !(MavenExecutionRequest.REACTOR_FAIL_AT_END.equals(session.getRequest().getReactorFailureBehavior())
              && session.getProjectDependencyGraph().getUpstreamProjects(project, true).stream()
                  .anyMatch(upstream -> session.getResult().getBuildSummary(upstream) instanceof BuildFailure))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Example: basedir /repo/core gives /repo/core/ followed by TMP_GRAPH_FILE_NAME.
   */
  private static File getTmpGraphFileInProject(MavenProject mavenProject) {
    return mavenProject.getBasedir().toPath().resolve(TMP_GRAPH_FILE_NAME).toFile();
  }

  /**
   * The lifecycle is configured with the same environmentProvider that scope lookup uses.
   */
  Lifecycle configureLifecycle(final Config config) throws MojoFailureException {
    final Lifecycle lifecycle = determineLifecycle(config);
    lifecycle.configure(environmentProvider);
    return lifecycle;
  }
}
