package com.obbevia.engine.component.collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collector for Bower projects. It operates using these core commands:
 * {@code bower install}, {@code bower list --json}.
 * 
 */

public class BowerNativeCollector implements NativeCollector {
    /**
     * The mapper is shared by all instances and used only to parse the output of bower list.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BowerNativeCollector.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String BOWER_FILE_NAME = "bower.json";
    
    private final LogStream logStream;
    private final boolean isProduction;
    private final ImmutableMap<String, Object> attributes;
    /**
     * Boolean.valueOf(String) returns only TRUE or FALSE, so this is never null when unboxed in
     * the command builders.
     */
    private final Boolean allowRoot;

    public BowerNativeCollector(LogStream logStream, ImmutableMap<String,Object> attributes) {
        this.logStream = logStream;
        // SCOPE is read once here, so a later change to the map has no effect. A SCOPE value that
        // is not a String fails the cast in isProduction.
        this.isProduction = isProduction(attributes);
        this.attributes = attributes;
        // The ALLOW_ROOT attribute is truthy only when its string form is "true"
        this.allowRoot = Boolean.valueOf(String.valueOf(this.attributes.get("ALLOW_ROOT")));
    }

    @Override
    public String getName() {
        return "Bower";
    }

    @Override
    public boolean supports(File projectPath) {
        return CollectorUtils.fileExistsWithinFolder(projectPath, BOWER_FILE_NAME);
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return CollectorUtils.regexifyFileNames(BOWER_FILE_NAME);
    }

    @Override
    public boolean systemIsReady(File projectDir) {
        final String EXE_NAME = "bower";
        final String FLAVOR_TEXT =
                "Please ensure that Bower is installed and can be found on PATH.\n" +
                        "After that, you may run:\n" +
                        "  srcclr test --bower\n" +
                        "to confirm that your system can scan Bower projects.";
        try {
            CollectorUtils.resolveExeOrThrow(EXE_NAME, FLAVOR_TEXT);
            return true;
        } catch (CollectionException e) {
            // A missing executable is logged as a configuration issue and reported as not ready
            // rather than thrown.
            logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION,
                    e.getMessage());
            return false;
        }
    }

    @Override
    @Nonnull
    public LibraryGraphContainer collect(File projectRoot) throws CollectionException {
        // This text is appended to every failure message raised by collect.
        final String genericStatement = "Because of this, ObbeVia cannot continue scanning the project.\n" +
                "Please ensure that the error is resolved before scanning the project.";
        File bowerDotJson = new File(projectRoot, "bower.json");
        // Checking before any process starts means a missing or unreadable file fails fast,
        // without running bower.
        if (!bowerDotJson.exists() || !bowerDotJson.canRead()) {
            throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                    "ObbeVia could not read bower.json.\n"
                            + genericStatement);
        }
        try {
            // Install must finish first because bower list reports the packages installed on disk.
            runBowerInstall(projectRoot);
            LibraryGraph graph = runBowerListGetComponentsAndVersions(projectRoot);
            return new LibraryGraphContainer.Builder().withGraph(graph).build();
        } catch (CollectionException ce) {
            // The exception is rebuilt to append the generic text, keeping its type and error log.
            throw new CollectionException(
                    ce.getExceptionType(), ce.getMessage() + "\n" + genericStatement,
                    ce.getErrorLog());
        }
    }

    @Override
    public boolean isMethodsSupported(File projectRoot) {
        return false;
    }
    
    @Nonnull
    @Override
    public CollectorData getCollectorData() {
        return new CollectorData.Builder().setCollectorName(getName()).build();
    }

    /**
     * Bower install pulls down all dependencies (installs them to your disk) based on what is
     * listed in the bower.json file. This is performed before running
     * <code>bower list --json</code>.
     *
     */
    void runBowerInstall(File projectDir) throws CollectionException {
        ProcessBuilder bowerInstallBuilder = new ProcessBuilder();
        // Merging stderr into stdout lets one read drain both streams, so the captured output
        // includes error text and the process cannot stall on a full stderr pipe.
        bowerInstallBuilder.redirectErrorStream(true);
        CollectorUtils.populateEnvVars(attributes, bowerInstallBuilder);
        bowerInstallBuilder.directory(projectDir);
        bowerInstallBuilder.command("bower", "install");
        if (allowRoot){
            // command() returns the builder's own list, so this appends the flag after "install".
            bowerInstallBuilder.command().add("--allow-root");
        }
        Process bowerInstall;
        try {
            LOGGER.debug("Running bower install command: " + Joiner.on(" ").join(bowerInstallBuilder.command()));
            bowerInstall = bowerInstallBuilder.start();
        } catch (IOException e) {
            throw debugOutputAndCreateCollectionException(e, CollectionErrorType.PACKAGE_MANAGER,
                    "An error occurred while running bower install: " + e.getMessage());
        }
        try {
            // Output is read to the end before waitFor so the child is never blocked writing to a
            // pipe nobody reads.
            String output = CollectorUtils.readAndLog(bowerInstall.getInputStream(), logStream, LOGGER,
                    "com.srcclr.evidence.compilation", Stage.EVIDENCE_COLLECTION);
            int retCode = bowerInstall.waitFor();
            if (retCode != 0) {
                String suggestHelpMsg = "\"bower install\" did not complete successfully.\n"
                        + "Please check that all packages in bower.json can be installed via\n\"bower install\" command before proceeding.";
                // The captured output becomes the error log of the exception.
                throw new CollectionException(
                        CollectionErrorType.PACKAGE_MANAGER, suggestHelpMsg, output);
            }
        } catch (IOException | InterruptedException e) {
            throw debugOutputAndCreateCollectionException(e, CollectionErrorType.PACKAGE_MANAGER,
                    "An error occurred while running bower install: " + e.getMessage());
        }
    }

    /**
     * Builds the library graph for a node of the <code>bower list --json</code> output. The node
     * is expected to have an "endpoint" object with a "name" field and a "pkgMeta" object; its
     * "dependencies" object is processed recursively. Dependencies listed in the package's
     * "devDependencies" are marked as dev, and are skipped entirely in production scope. If the
     * package metadata or version is missing, an empty graph without coordinates is returned.
     * 
     * @param node The node to be processed.
     * @param isDev Whether or not that node is part of a dev dependency that should be
     *            included.
     * @param isTop Whether or not this node is at the top. This should be false on all
     *            dependencies, but true on the main project.
     * @param alreadySeen Graphs already built, keyed by their coordinates.
     * @return The graph of this node.
     */
    private LibraryGraph getComponentGraphFromPkgNode(JsonNode node, boolean isDev, boolean isTop,
            Map<Coords, LibraryGraph> alreadySeen)
            throws CollectionException {
        String transitiveOrDirect = isTop ? "direct" : "transitive";
        // This check applies to every node in the recursion, not only the root.
        if (node == null || !node.isObject()) {
            throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                    "Unexpected format for bower list: expected top-level JSON object.");
        }

        LibraryGraph.Builder builder = new LibraryGraph.Builder();

        JsonNode endpointNode = node.get("endpoint");
        JsonNode pkgMetaNode = node.get("pkgMeta");
        JsonNode nameNode = endpointNode.get("name");

        if (nameNode == null || !nameNode.isTextual()) {
            throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                    "Unexpected format for bower list: expected a string bower package name");
        }

        // The returned graph has no coordinates, so a parent drops it. At the top it yields an
        // empty result graph.
        if (pkgMetaNode == null) {
            logStream.log("com.srcclr.evidence.issue", Stage.EVIDENCE_COLLECTION,
                    "Package metadata is missing for " + transitiveOrDirect + " dependency "
                            + nameNode.textValue() + ". This dependency will not be computed.");
            return builder.build();
        }

        // Top level has no version, we ignore it anyway.
        if (!isTop) {
            JsonNode versionNode = pkgMetaNode.get("version");
            if (versionNode == null || !versionNode.isTextual()) {
                logStream.log("com.srcclr.evidence.issue", Stage.EVIDENCE_COLLECTION,
                        "\"version\" field is missing for " + transitiveOrDirect + " dependency "
                                + nameNode.textValue() + ". This dependency will not be computed.");
                return builder.build();
            }

            // The coordinates are name, optional dev scope and version. The same package reached
            // as both dev and non-dev gets two distinct cache keys.
            Coords.Builder coordsBuilder = new Coords.Builder().withCoordinateType(CoordinateType.BOWER);
            coordsBuilder.withCoordinate1(nameNode.textValue());
            if (isDev) {
                coordsBuilder.withScope("dev");
            }
            coordsBuilder.withVersion(versionNode.textValue());
            Coords coords = coordsBuilder.build();

            // A package that appears under several parents is built once and its graph is shared,
            // which also skips rebuilding its subtree.
            LibraryGraph alreadySeenGraph = alreadySeen.get(coords);
            if (alreadySeenGraph != null) {
                return alreadySeenGraph;
            }

            builder.withCoords(coords);
        }

        // Now onto the dependency checking. We'll populate devDependencyNames based on
        // the dev dependencies field so that we can properly assign dev status.
        Set<String> devDependencyNames = new HashSet<>();
        // Only the devDependencies of this node's own package decide the dev status of its direct
        // children.
        JsonNode devDependenciesMetaNode = pkgMetaNode.get("devDependencies");
        if (devDependenciesMetaNode != null) {
            for (String devDepName : new IteratorIterable<>(devDependenciesMetaNode.fieldNames())) {
                // Only the name is used to identify dev dependencies.
                devDependencyNames.add(devDepName);
            }
        }

        // A set, so equal child graphs listed twice collapse into one.
        Set<LibraryGraph> directDependencies = new HashSet<>();
        JsonNode dependenciesNode = node.get("dependencies");
        if (dependenciesNode != null) {
            for (Map.Entry<String, JsonNode> dependencyEntry : new IteratorIterable<>(
                    dependenciesNode.fields())) {
                LOGGER.debug(
                        "Processing " + transitiveOrDirect + " dependency: "
                                + dependencyEntry.getKey());

                // A dev dependency is skipped in production scope; otherwise it and
                // its subtree are marked as dev.
                boolean isDevDependency = devDependencyNames.contains(dependencyEntry.getKey());
                if (isProduction && isDevDependency) {
                    continue;
                }

                LibraryGraph dependencyGraph =
                        getComponentGraphFromPkgNode(
                                dependencyEntry.getValue(), isDev || isDevDependency, false,
                                alreadySeen);
                // Ignore things with no coordinates since those represent that error case
                if (dependencyGraph.getCoords() != null) {
                    directDependencies.add(dependencyGraph);
                }
            }
        }

        // Every node, including nested ones, records bower.json as its file name.
        LibraryGraph graph =
                builder.withDirects(directDependencies).withFilename(BOWER_FILE_NAME).build();
        Coords coords = graph.getCoords();
        // The top node never has coordinates, so only dependencies are cached.
        if (coords != null) {
            alreadySeen.put(coords, graph);
        }
        return graph;
    }

    private CollectionException debugOutputAndCreateCollectionException(Exception e,
            CollectionErrorType collectionErrorType, String message) {
        LOGGER.debug(message, e);
        return new CollectionException(collectionErrorType, message);
    }

    LibraryGraph getLibraryGraphFromListInputStream(InputStream bowerListJson)
            throws CollectionException, IOException {
        JsonNode node = MAPPER.readTree(bowerListJson);

        // The root starts as non-dev and top-level, with a fresh cache for each parse.
        return getComponentGraphFromPkgNode(
                node, false, true, new HashMap<Coords, LibraryGraph>());
    }

    LibraryGraph runBowerListGetComponentsAndVersions(File projectDir) throws CollectionException {
        List<String> commands = Lists.newArrayList("bower", "list", "--json");

        ProcessBuilder bowerListBuilder = new ProcessBuilder();
        bowerListBuilder.directory(projectDir);
        // Unlike install, stderr is not merged here, because only stdout is parsed as JSON. It is
        // passed through to this process's stderr so the child cannot stall on a full pipe.
        bowerListBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
        if (allowRoot){
            commands.add("--allow-root");
        }
        bowerListBuilder.command(commands);

        Process bowerList;
        try {
            LOGGER.debug("Running bower list json command: " + Joiner.on(" ").join(commands));
            bowerList = bowerListBuilder.start();
        } catch (IOException e) {
            throw debugOutputAndCreateCollectionException(e, CollectionErrorType.PACKAGE_MANAGER,
                    "An error occurred while running bower list: " + e.getMessage());
        }

        // The stream is closed either way. Malformed JSON surfaces as Jackson's
        // JsonProcessingException, an IOException, and is reported as a read error.
        try(InputStream listJson = bowerList.getInputStream()) {
            LibraryGraph graph = getLibraryGraphFromListInputStream(listJson);
            int retCode = bowerList.waitFor();
            if (retCode != 0) {
                throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                        "\"bower list\" did not complete successfully.");
            }
            return graph;
        } catch (IOException | InterruptedException e) {
            throw debugOutputAndCreateCollectionException(e, CollectionErrorType.PACKAGE_MANAGER,
                    "An error occurred while reading the output of bower list: " + e.getMessage());
        } finally {
            bowerList.destroy();
        }
    }

    /**
     * This adapts a single iterator for use in for-each. iterator() returns the same instance, so
     * only the first loop sees any elements.
     */
    private class IteratorIterable<T> implements Iterable<T> {
        Iterator<T> iterator;

        IteratorIterable(Iterator<T> iterator) {
            this.iterator = iterator;
        }

        @Override
        public Iterator<T> iterator() {
            return iterator;
        }
    }

    /**
     * Returns whether a given project is in production mode or not.
     *
     * @param attributes A map of attributes passed to the constructor.
     * @return Returns whether we're in production.
     */
    static boolean isProduction(Map<String, Object> attributes) {
        // Only the exact, case-sensitive value "production" enables production scope. Null, empty
        // and any other value mean false.
        String scope = ((String) attributes.get("SCOPE"));
        if (Strings.isNullOrEmpty(scope)) {
            return false;
        }
        if (scope.equals("production")) {
            return true;
        }
        return false;

    }

}
