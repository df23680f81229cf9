/*
 * Collects a Pipenv project's dependencies by running pipenv, unless skipped, and reading its
 * graph output. collect first runs pipenv install (recording the command and its result for
 * telemetry), then requires Pipfile.lock to exist. It then runs pipenv graph twice: the JSON form
 * gives a name-to-entry lookup and the plain form gives the ordered direct dependencies.
 * graphFromDirectsAndDeps joins the two into a tree of PyPI coordinates under a single root tied
 * to Pipfile.lock. getCollectorData reports the telemetry gathered along the way.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.pipenv.PipenvGraph;
import com.obbevia.engine.component.pipenv.PipenvGraphEntry;
import com.obbevia.engine.component.pipenv.PipenvGraphPackage;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A native collector that runs against Pipenv projects.
 */
public class PipenvNativeCollector implements NativeCollector {
    private static final String PIPENV = "pipenv";

    private static final Logger LOGGER = LoggerFactory.getLogger(PipenvNativeCollector.class);
    /**
     * Passed to launchProcess for both graph commands but not for the install command.
     */
    private static final String RUN_INSTALL_MSG = String.format("An error occurred while getting dependencies from Pipenv.%n" +
        "Ensure you can run 'pipenv install' to generate a %s and create a virtualenv.",
        "Pipfile.lock");

    private final LogStream logStream;

    private final ImmutableMap<String, Object> attributes;

    /**
     * Filled in by runPipenvInstallIn and completed in getCollectorData; when the install is
     * skipped, no build command is recorded.
     */
    private final CollectorData.Builder telemetryBuilder = new CollectorData.Builder();

    public PipenvNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        this.logStream = logStream;
        this.attributes = attributes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Pipenv";
    }

    @Override
    public boolean supports(File projectPath) {
        // Either the lock file or the Pipfile is enough to claim the project, since collect can
        // create the lock file with pipenv install.
        return Files.exists(projectPath.toPath().resolve("Pipfile.lock")) ||
                Files.exists(projectPath.toPath().resolve("Pipfile"));
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return CollectorUtils.regexifyFileNames(
                "Pipfile.lock",
                "Pipfile"
        );
    }

    @Override
    public boolean systemIsReady(File projectDir) {
        try {
            // Only checks that the pipenv executable can be resolved; Python itself is not checked
            // separately.
            CollectorUtils.resolveExeOrThrow(PIPENV);
            return true;
        } catch (CollectionException e) {
            logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, e.getMessage());
            return false;
        }
    }

    @Override
    public boolean isMethodsSupported(File projectRoot) {
        // Always reports methods support, without looking at the project's files.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public LibraryGraphContainer collect(File projectRoot) throws CollectionException {

        final Path projectRootPath = projectRoot.toPath();
        Path lockfile = projectRootPath.resolve("Pipfile.lock");

        // If 'skipPipenvInstall' is true, then the user has validated that the
        // Pipenv file is already in place. By default, it is false
        boolean skipPipenvInstall = Boolean.valueOf(String.valueOf(attributes.get("SKIP_PIPENV_INSTALL")));
        LOGGER.debug("skipPipenvInstall: {}", skipPipenvInstall);
        // A missing attribute becomes the string "null", which parses to false, so the install
        // runs by default; only a case-insensitive "true" skips it.
        if (!skipPipenvInstall) {
            LOGGER.debug("Running pipenv install.");
            runPipenvInstallIn(projectRoot);
        }

        // Checked after the install step, so a failed lock generation shows up here as a
        // PACKAGE_MANAGER error.
        if (!Files.exists(lockfile)) {
            LOGGER.debug("{} not found. Terminating...", "Pipfile.lock");
            String errorMsg = String.format(
                    "%s not found," +
                            "please check that you can generate a lock file" +
                            "from your %s",
                    "Pipfile.lock",
                    "Pipfile"
            );

            throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER, errorMsg);
        }

        return getGraphFromPipenvGraph(projectRoot);
    }

    /**
     * Builds the {@link LibraryGraphContainer} from the output of 'pipenv graph'
     * and 'pipenv graph --json'.
     *
     * @param projectRoot The project root.
     * @return The dependency tree built from the Pipenv graph output.
     * @throws CollectionException For all kinds of failures.
     */
    private LibraryGraphContainer getGraphFromPipenvGraph(File projectRoot) throws CollectionException {
        // deps is a lookup table, mapping <dep name> -> <pipenv details>
        Map<String, PipenvGraphEntry> deps = getDepMappingFromPipenvGraphJson(projectRoot);

        // directs is an ordered list of direct deps. We use this to build recursively against
        // the deps map.
        List<String> directs = getDirectsFromPipenvGraph(projectRoot);

        // The JSON mapping is fetched before the direct list; a failure in either command aborts
        // the whole collection.
        return graphFromDirectsAndDeps(deps, directs);
    }

    static LibraryGraphContainer graphFromDirectsAndDeps(Map<String, PipenvGraphEntry> deps, List<String> directs) {
        // The root node has no coordinates of its own, only the filename; each direct dependency
        // becomes a child.
        LibraryGraph.Builder root = new LibraryGraph.Builder()
            .withFilename("Pipfile.lock");
        for (String direct : directs) {
            // A fresh discovered set for each direct dependency means a package shared by two
            // directs appears under both, but only once within a single direct's subtree.
            Set<String> discovered = new HashSet<>();
            PipenvGraphEntry pipenvGraphEntry = deps.get(direct);
            // Names from the plain graph that have no JSON entry are silently left out.
            if (pipenvGraphEntry != null) {
                // Example: directs [requests] with deps {requests: [urllib3, idna], urllib3: [],
                // idna: []} gives root -> requests -> {urllib3, idna}.
                root.withDirect(libraryGraphFromPipenvGraphEntry(pipenvGraphEntry, deps, discovered));
            }
        }

        return new LibraryGraphContainer.Builder().withGraph(root.build()).build();
    }

    /**
     * Builds one node from the entry's installed version and name, then recurses into each child
     * dependency through the lookup map.
     */
    private static LibraryGraph libraryGraphFromPipenvGraphEntry(PipenvGraphEntry pipenvGraphEntry, Map<String, PipenvGraphEntry> deps, Set<String> discovered) {
        PipenvGraphPackage graphPackage = pipenvGraphEntry.getGraphPackage();
        String name = graphPackage.getPackageName();
        String version = graphPackage.getInstalledVersion();

        LibraryGraph.Builder builder = new LibraryGraph.Builder()
            .withFilename("Pipfile.lock")
            .withCoords(new Coords.Builder()
                .withVersion(version)
                .withCoordinate1(name)
                .withCoordinateType(CoordinateType.PYPI)
                .build());

        for (PipenvGraphPackage pipenvGraphPackage : pipenvGraphEntry.getDependencies()) {
            String packageName = pipenvGraphPackage.getPackageName();

            // Marking a package before recursing stops cycles and repeats: a package already
            // placed anywhere in this direct's subtree is skipped, even on another branch.
            if (discovered.contains(packageName)) {
                continue;
            } else {
                discovered.add(packageName);
            }

            // Children without their own lookup entry are dropped, though they are still marked as
            // discovered.
            PipenvGraphEntry entry = deps.get(packageName);
            if (entry != null) {
                builder.withDirect(libraryGraphFromPipenvGraphEntry(entry, deps, discovered));
            }
        }
        return builder.build();
    }

    private List<String> getDirectsFromPipenvGraph(File projectRoot) throws CollectionException {
        List<String> command = Arrays.asList(PIPENV, "graph");
        List<String> output;
        try {
            // An empty map is passed as the extra environment for the child process.
            output = CollectorUtils.launchProcess(command, projectRoot, new HashMap(), LOGGER, RUN_INSTALL_MSG);
        } catch (CollectionException e) {
            LOGGER.debug("Unable to run 'pipenv graph --json' in {}", projectRoot, e);
            throw e;
        }

        return directsFromPipenvGraphLines(output);
    }

    /**
     * Example: the lines "requests==2.0" and "  - urllib3 [required: ...]" give [requests]; the
     * indented "-" line is a dependency, not a direct.
     */
    static ArrayList<String> directsFromPipenvGraphLines(List<String> output) {
        ArrayList<String> directs = new ArrayList<>();
        for (String line : output) {
            String trimmed = line.trim();

            // Skip empty strings
            if (trimmed.isEmpty()) {
                continue;
            }

            // Indented dependency lines start with '-' once trimmed; they are
            // not direct deps.
            if (trimmed.startsWith("-")) {
                continue;
            }

            // line is <package>==<version>, so peel off the package name
            int equalsPos = line.indexOf("==");
            // Top-level lines without "==" are ignored rather than treated as errors.
            if (equalsPos < 0) {
                continue;
            }

            // The substring is cut from the untrimmed line, so a top-level entry is expected to
            // start at column 0.
            directs.add(line.substring(0, equalsPos));
        }

        return directs;
    }

    /**
     * Runs 'pipenv graph --json', and returns a map where <key> = the package name, and
     * <value> is the {@link PipenvGraphEntry}.
     *
     * @param projectRoot The project root.
     * @return A map where <key> = package name and <value> is the associated
     *         {@link PipenvGraphEntry}.
     * @throws CollectionException If the command fails or its output cannot be parsed.
     */
    private Map<String, PipenvGraphEntry> getDepMappingFromPipenvGraphJson(File projectRoot) throws CollectionException {
        List<String> command = Arrays.asList(PIPENV, "graph", "--json");
        List<String> output;
        try {
            output = CollectorUtils.launchProcess(command, projectRoot, new HashMap(), LOGGER, RUN_INSTALL_MSG);
        } catch (CollectionException e) {
            LOGGER.debug("Unable to run 'pipenv graph --json' in {}", projectRoot, e);
            throw e;
        }

        // The output lines are joined back with newlines so that the JSON parser sees one
        // document.
        String joinedOutput = Joiner.on("\n").join(output);
        try {
            return PipenvGraph.parse(joinedOutput);
        } catch (IOException e) {
            LOGGER.debug("Unable to parse {}", joinedOutput, e);
            // A parse failure becomes a PARSE error with empty output; the raw text is only logged
            // at debug level.
            throw new CollectionException(CollectionErrorType.PARSE, "Unable to parse `pipenv graph --json`", "", e);
        }
    }

    /**
     * Attempts to run 'pipenv install'.
     *
     * @param projectRoot The project root.
     * @throws CollectionException If the command fails.
     */
    private void runPipenvInstallIn(File projectRoot) throws CollectionException {
        List<String> command = Arrays.asList(PIPENV, "install");

        // The command and its type are recorded before running, so telemetry holds them even if
        // the install fails.
        telemetryBuilder.setBuildCommand(Joiner.on(" ").join(command));
        telemetryBuilder.setBuildCommandType(BuildCommandType.DEFAULT);

        try {
            // The install output is discarded; only success or failure matters, and a failure is
            // rethrown after being recorded in telemetry.
            CollectorUtils.launchProcess(command, projectRoot, new HashMap(), LOGGER);
        }
        catch (CollectionException e) {
            telemetryBuilder.setBuildCommandSuccessful(false);
            LOGGER.debug("Unable to run 'pipenv install' in {}", projectRoot, e);
            throw e;
        }

        telemetryBuilder.setBuildCommandSuccessful(true);
    }

    @Nonnull
    @Override
    public CollectorData getCollectorData() {
        // Sets the collector name at reporting time and builds from whatever install telemetry was
        // recorded.
        return telemetryBuilder.setCollectorName(getName()).build();
    }
}
