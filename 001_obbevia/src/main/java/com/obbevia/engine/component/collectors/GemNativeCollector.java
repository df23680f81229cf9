/*
 * Collects Ruby gem dependencies from a project's Gemfile.lock. When that file can't be read, or
 * when the FORCE_BUNDLE_INSTALL attribute is true, collect() first runs "bundle install" to
 * produce it. The lock file is converted to a LibraryGraph. If the SCOPE attribute names a group,
 * the Gemfile is parsed and only the direct dependencies whose names belong to that group are
 * kept. systemIsReady() accepts either an existing lock file or an executable bundle that can be
 * resolved. Each failure reaches the caller as a CollectionException carrying an error type.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.ComponentEngineBuilder;
import com.obbevia.engine.component.Utils;
import com.obbevia.engine.component.gem.Gem;
import com.obbevia.engine.component.gem.GemfileDotLockToGraph;
import com.obbevia.engine.component.gem.GemfileParser;
import com.obbevia.util.io.SrcclrIo;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("resource")
public class GemNativeCollector implements NativeCollector {
  private static final Logger LOGGER = LoggerFactory.getLogger(GemNativeCollector.class);
  private static final String GEMFILE = "Gemfile";
  private final LogStream logStream;
  private final ImmutableMap<String, Object> attributes;

  public GemNativeCollector(
      final LogStream logStream, final ImmutableMap<String, Object> attributes) {
    this.logStream = logStream;
    this.attributes = attributes;
  }

  @Override
  public String getName() {
    return "Gem";
  }

  @Override
  public boolean supports(final File projectPath) {
    // Either file is enough, so a project that holds only a lock file is still accepted.
    return CollectorUtils.fileExistsWithinFolder(projectPath, GEMFILE)
        || CollectorUtils.fileExistsWithinFolder(projectPath, "Gemfile.lock");
  }

  @Override
  public Set<Pattern> patternsOfInterest() {
    return CollectorUtils.regexifyFileNames(GEMFILE, "Gemfile.lock");
  }

  @Override
  public boolean systemIsReady(final File dir) {
    // An existing lock file makes bundle unnecessary. Otherwise the executable must resolve, and a
    // failure here is reported on the log stream and turned into false rather than thrown.
    if (CollectorUtils.fileExistsWithinFolder(dir, "Gemfile.lock")) {
      return true;
    }

    try {
      resolveBundleExeOrThrow();
      return true;
    } catch (CollectionException e) {
      logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, e.getMessage());
      return false;
    }
  }

  @Nonnull
  @Override
  public LibraryGraphContainer collect(final File projectRoot) throws CollectionException {

    File lockFile = new File(projectRoot, "Gemfile.lock");

    // Only a Boolean TRUE value counts. A missing attribute or a String "true" leaves this false.
    boolean forceBundleInstall =
        Objects.equals(Boolean.TRUE, attributes.get("FORCE_BUNDLE_INSTALL"));
    try {
      // bundle install runs when the lock file can't be read or when a reinstall is forced.
      if (!lockFile.canRead() || forceBundleInstall) {
        try {
          createLockFile(projectRoot);
        } catch (CollectionException ex) {
          // The lock file is checked again after the failed install. If it is readable, as in the
          // forced case, the scan goes on with it; otherwise the bundler error is rethrown.
          if (lockFile.canRead()) {
            LOGGER.warn(
                "***** Could not run 'bundle install', "
                    + "attempting to scan using the existing Gemfile.lock *****");
          } else {
            throw ex;
          }
        }
      }

      LibraryGraph graph = GemfileDotLockToGraph.convert(lockFile.toPath());

      /* Limit the scan to the indicated group. */
      String scope = (String) attributes.get("SCOPE");
      if (!Strings.isNullOrEmpty(scope)) {
        Path gemfile = projectRoot.toPath().resolve(GEMFILE);

        // Group membership is read from the Gemfile, not the lock file, so a scoped scan can't go
        // ahead without the Gemfile.
        if (!Files.exists(gemfile)) {
          throw new CollectionException(
              CollectionErrorType.IO, "Gemfile not found. Unable to limit scan to bundler group");
        }

        List<Gem> gems;
        // try-with-resources closes the reader. Any parse failure becomes a PARSE error that keeps
        // the original cause.
        try (FileReader reader = new FileReader(gemfile.toFile())) {
          gems = GemfileParser.parse(reader);
        } catch (Exception ex) {
          LOGGER.debug("Parsing {} did not pan out", gemfile, ex);
          throw new CollectionException(CollectionErrorType.PARSE, "Unable to parse Gemfile:" + ex.getMessage())
                  .initCause(ex);
        }

        graph = filterSubgraphInGroup(graph, scope, gems);
      }

      return new LibraryGraphContainer.Builder().withGraph(graph).build();
    } catch (CollectionException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new CollectionException(CollectionErrorType.UNKNOWN, ex.getMessage()).initCause(ex);
    }
  }

  @Nonnull
  @Override
  public CollectorData getCollectorData() {
    return new CollectorData.Builder().setCollectorName(getName()).build();
  }

  /**
   * Keeps each whole direct dependency subgraph whose first coordinate equals the name of a gem in
   * the group, and builds a new graph from those directs alone. For example, with rspec in group
   * "test" and rails in "default", group "test" keeps only the direct whose first coordinate is
   * "rspec", together with everything beneath it.
   */
  static LibraryGraph filterSubgraphInGroup(LibraryGraph graph, String group, List<Gem> gems) {
    Set<Gem> gemsInGroup = filterGemsInGroup(gems, group);

    Set<String> gemNames = new HashSet<>();
    for (Gem gem : gemsInGroup) {
      gemNames.add(gem.getName());
    }
    HashSet<LibraryGraph> directsInGroup = new HashSet<>();
    for (LibraryGraph directDependency : graph.getDirects()) {
      if (gemNames.contains(directDependency.getCoords().getCoordinate1())) {
        directsInGroup.add(directDependency);
      }
    }

    return new LibraryGraph.Builder().withDirects(directsInGroup).build();
  }

  /**
   * Group names must match exactly. A gem listed in several groups is kept if any one of them
   * matches, and an empty list gives an empty set.
   */
  static Set<Gem> filterGemsInGroup(List<Gem> gems, String group) {
    Set<Gem> gemsInGroup = new HashSet<>();
    for (Gem gem : gems) {
      if (gem.getGroups().contains(group)) {
        gemsInGroup.add(gem);
      }
    }
    return gemsInGroup;
  }

  @Override
  public boolean isMethodsSupported(final File projectRoot) {
    return true;
  }

  /**
   * Runs "bundle install --path vendor/bundle" in the project root with environment variables
   * taken from the attributes. stderr is merged into stdout so that a single stream carries all of
   * the output.
   */
  private void createLockFile(final File projectRoot) throws CollectionException {
    File bundleFile = resolveBundleExeOrThrow();
    List<String> commands = Lists.newArrayList(
        bundleFile.getAbsolutePath(), "install", "--path", "vendor/bundle");
    Utils.logExecutable("Bundle Install", commands, LOGGER, logStream);

    ProcessBuilder pb = new ProcessBuilder();
    CollectorUtils.populateEnvVars(attributes, pb);
    pb.directory(projectRoot);
    pb.command(commands);
    pb.redirectErrorStream(true);
    int retValue;
    String output;
    try {
      Process process = pb.start();
      // Closing stdin gives bundler end-of-input, so it can't block while waiting for keyboard
      // input.
      IOUtils.closeQuietly(process.getOutputStream());
      // The output is read to the end before waitFor, so the process can't stall on a full output
      // pipe. The captured text is reused in the error raised for a non-zero exit.
      output = CollectorUtils.readAndLog(
          process.getInputStream(),
          logStream,
          LOGGER,
          "com.srcclr.evidence.pacakge",
          Stage.EVIDENCE_COLLECTION);
      retValue = process.waitFor();
    } catch (InterruptedException ex) {
      throw new CollectionException(
          CollectionErrorType.IO,
          "The scan was interrupted while waiting for process completion."
      ).initCause(ex);
    } catch (Exception ex) {
      throw new CollectionException(
          CollectionErrorType.IO,
          "An I/O error happened while running Bundler",
          ex.getMessage()
      );
    }

    // A non-zero exit status becomes a PACKAGE_MANAGER error. It holds the suggestion text and the
    // captured bundler output.
    if (retValue != 0) {
      String suggestPossibleErrors =
          "ObbeVia couldn't build the project" + '\n' + projectRoot +
          " because bundle install failed." + '\n' + '\n' +
          "Because of this, ObbeVia cannot scan it. We suggest checking the following:" + '\n' +
          "1) If you specified true for " + "FORCE_BUNDLE_INSTALL" + " in " + ComponentEngineBuilder.getDirectivesFile() +
              ", ensure that Gemfile is readable and is not corrupted." + '\n' +
          "2) If you do not wish to force a bundle install, ensure that Gemfile.lock is readable and not corrupted." + '\n' +
          "Please ensure that the error is resolved before scanning.";
      throw new CollectionException(
          CollectionErrorType.PACKAGE_MANAGER,
          suggestPossibleErrors,
          output
      );
    }
  }

  /**
   * Resolves "bundle" through SrcclrIo.resolveExecutable. A null or empty result, or a file that
   * can't be executed, raises a SYSTEM error; otherwise the resolved File is returned.
   */
  private File resolveBundleExeOrThrow() throws CollectionException {
    String exeName = "bundle";
    String cannotFindExe = String.format("Cannot find the \"%s\" executable on PATH.", exeName);
    String flavorText = "Please ensure that bundle is installed and can be found on PATH." + '\n'
        + "After that, you may run:" + '\n'
        + "  srcclr test --gem" + '\n'
        + "to confirm that srcclr can build and scan Gem projects.";

    // %n inserts the platform line separator between the two parts of the message.
    String cannotFindError = String.format("%s%n%s", cannotFindExe, flavorText);

    String bundlePath = SrcclrIo.resolveExecutable(exeName);
    if(Strings.isNullOrEmpty(bundlePath)) {
      throw new CollectionException(CollectionErrorType.SYSTEM, cannotFindError);
    }

    File bundleFile = new File(bundlePath);
    if(!bundleFile.canExecute()) {
      String fullPathname = bundleFile.getAbsolutePath();
      String cannotExecFileMsg = String.format("Cannot use \"%s\" because it is not executable", fullPathname);
      throw new CollectionException(
          CollectionErrorType.SYSTEM,
          String.format("%s%n%s", cannotExecFileMsg, flavorText)
      );
    }

    return bundleFile;
  }
}
