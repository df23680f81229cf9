/*
 * Builds a PHP Composer project's dependency graph. systemIsReady must succeed before collect: it
 * checks that php is on the PATH, then stores the command to run in composerCommand, which is `php
 * composer.phar` when the project has that file and `composer` from the PATH otherwise. collect
 * may run composer install using the SCOPE attribute, then tries `composer show --tree` to get a
 * tree. When that fails or yields no children, it falls back to parsing composer.lock, plus
 * composer.json if present. composer.lock must exist. Build-command details go into a shared
 * builder that getCollectorData reads.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.composer.ComposerCollectorUtils;
import com.obbevia.engine.component.composer.ComposerLock;
import com.obbevia.engine.component.composer.ComposerParser;
import com.obbevia.engine.component.composer.ComposerTreeNode;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComposerNativeCollector implements NativeCollector {

    private static final String COMPOSER_JSON = "composer.json";
    private static final String COMPOSER_LOCK = "composer.lock";
    private static final String COMPOSER = "composer";
    private static final String PHP = "php";
    private static final String COMPOSER_PHAR = "composer.phar";
    /**
     * Both flags are added to every composer call here, so the output is plain text and composer
     * never stops to prompt.
     */
    private static final String NO_ANSI = "--no-ansi";
    private static final String NO_INTERACTION = "--no-interaction";

    private static final Logger LOGGER = LoggerFactory.getLogger(ComposerNativeCollector.class);

    private final LogStream logStream;
    /**
     * collect reads the SCOPE and SKIP_COMPOSER_INSTALL entries from this map.
     */
    private final ImmutableMap<String, Object> attributes;
    // Store the result of NativeCollector#systemIsReady so that it can be used by NativeCollector#collect
    // Ex: {"composer"}, {"php", "composer.phar"}
    private ImmutableList<String> composerCommand = null;
    /**
     * This builder is mutated by collect and runInstall, so getCollectorData reports whatever the
     * last collect call recorded.
     */
    private final CollectorData.Builder collectorDataBuilder = new CollectorData.Builder();

    public ComposerNativeCollector(final LogStream logStream, final ImmutableMap<String, Object> attributes) {
        this.logStream = logStream;
        this.attributes = attributes;
    }

    @Override
    public String getName() {
        return "Composer";
    }

    @Override
    public boolean supports(final File projectPath) {
        return Files.exists(projectPath.toPath().resolve(COMPOSER_JSON))
                || Files.exists(projectPath.toPath().resolve(COMPOSER_LOCK));
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return CollectorUtils.regexifyFileNames(COMPOSER_LOCK, COMPOSER_JSON);
    }

    @Override
    public boolean systemIsReady(final File projectDir) {
        // php must be on the PATH before anything else is checked
        try {
            // On failure the collector is reported not ready, and composerCommand is left unset.
            CollectorUtils.resolveExeOrThrow(PHP, "php could not be found on $PATH\n");
        } catch (CollectionException e) {
            logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, e.getMessage());
            return false;
        }

        // A composer.phar in the project root takes precedence over any composer on the PATH.
        if (Files.exists(projectDir.toPath().resolve(COMPOSER_PHAR))) {
            composerCommand = new ImmutableList.Builder<String>()
                    .add(PHP)
                    .add(COMPOSER_PHAR)
                    .build();
        } else {
            try {
                CollectorUtils.resolveExeOrThrow(COMPOSER, String.format("Project does not have %s and %s could not be" +
                        " found on $PATH\n", COMPOSER_PHAR, COMPOSER));
            }
            catch (CollectionException e) {
                logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, e.getMessage());
                return false;
            }
            composerCommand = new ImmutableList.Builder<String>().add(COMPOSER).build();

        }

        return true;
    }

    @Override
    public boolean isMethodsSupported(File projectRoot) {
        return false;
    }

    @Nonnull
    @Override
    public LibraryGraphContainer collect(final File projectRoot)
            throws CollectionException {
        // Guards against collect being called without a successful systemIsReady, which is the
        // only place composerCommand is set.
        if (composerCommand == null || composerCommand.isEmpty()) {
            throw new RuntimeException("composerCommand is empty. This should not happen.");
        }

        LOGGER.debug("composerCommand: {}", Joiner.on(" ").join(composerCommand));
        // The attribute is cast to String; a missing value becomes an empty string and surrounding
        // whitespace is trimmed.
        final String scope = Strings.nullToEmpty((String)attributes.get("SCOPE")).trim();
        LOGGER.debug("scope: '{}'", scope);
        // Dev packages are excluded only when the scope is exactly "--no-dev"; the flag is passed
        // both to the tree path and to the lock-file fallback.
        boolean noDev = "--no-dev".equals(scope);

        // A non-blank scope is passed as one argument, so "--no-dev" gives `composer install
        // --no-ansi --no-interaction --no-dev`.
        final ImmutableList<String> installOptions = StringUtils.isNotBlank(scope) ? new ImmutableList.Builder<String>()
                .add(scope)
                .build() : ImmutableList.of();

        // A missing attribute becomes the string "null", which parses as false, so install runs
        // unless the value reads "true" in any case.
        final boolean skipComposerInstall =
                Boolean.valueOf(String.valueOf(attributes.get("SKIP_COMPOSER_INSTALL")));
        if (!skipComposerInstall) {
            LOGGER.debug("Running composer install.");
            runInstall(composerCommand, projectRoot, installOptions);
        } else {
            collectorDataBuilder.setBuildCommandType(BuildCommandType.NOT_NEEDED);
        }

        ComposerTreeNode rootNode;
        try {

            // Only a CollectionException from the tree command is caught here; in that case
            // rootNode is null and the lock-file fallback is used.
            List<String> composerTree = runComposerTree(composerCommand, projectRoot);
            rootNode =
                    ComposerParser.parseComposerTree(composerTree);
        } catch (CollectionException ce) {
            // do not fail the collector if simply capturing graph information fails.
            // will attempt to parse dependency files for dependency set information instead.
            // See logic below
            LOGGER.debug("error running composer tree to get dependencies tree: ", ce);
            LOGGER.debug("will attempt to parse files for dependencies tree instead.");
            rootNode = null;
        }

        final Path composerDotLockPath = projectRoot.toPath().resolve(COMPOSER_LOCK);
        if (Files.exists(composerDotLockPath)) {

            final ComposerLock composerLock =
                    ComposerParser.parseComposerLockFile(composerDotLockPath);
            LOGGER.debug("Finished parsing composer tree output and {} file.", composerDotLockPath);
            final String filename = COMPOSER_LOCK;
            final LibraryGraph.Builder rootGraphBuilder = new LibraryGraph.Builder();
            rootGraphBuilder.withFilename(filename);

            final Set<LibraryGraph> projectDirects = new HashSet<>();
            // An empty tree is treated the same as a failed command.
            final boolean noValidTreeOutput = rootNode == null || rootNode.getChildren().isEmpty();
            if (noValidTreeOutput) {
                LOGGER.debug("composer show --tree command output is empty. Unable to get graph. Parsing dependencies " +
                        "file as a fallback.");
                projectDirects.addAll(ComposerCollectorUtils.libraryGraphsFromLockFileAndJsonIfItExists(
                        LOGGER,
                        filename,
                        noDev,
                        composerLock,
                        projectRoot.toPath().resolve(COMPOSER_JSON)));

            } else {
                // Tree nodes are resolved to coordinates from composer.lock, honouring noDev, so
                // the versions come from the lock file.
                final Map<String, Coords> packageNameToCoords = ComposerParser.composerLockPackagesToCoords(noDev, composerLock);
                projectDirects.addAll(buildGraphs(rootNode.getChildren(), packageNameToCoords, filename));
            }

            rootGraphBuilder.withDirects(projectDirects);

            return new LibraryGraphContainer.Builder()
                    .withGraph(rootGraphBuilder.build())
                    .build();

        } else {
            // The lock file is required on both paths, so even a successful tree command ends in
            // this PACKAGE_MANAGER error when composer.lock is absent.
            throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER, String.format("Unable to proceed " +
                    "collecting graph information because %s does not exist in folder.", COMPOSER_LOCK));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public CollectorData getCollectorData() {
        // Unless collect has run, only the collector name is set.
        return collectorDataBuilder.setCollectorName(getName())
                .build();
    }

    /* package */ static Set<LibraryGraph> buildGraphs(final Collection<ComposerTreeNode> nodes,
                                                       final Map<String, Coords> packageNameToCoords,
                                                       final String filename) {
        final Set<LibraryGraph> graphs = new HashSet<>();
        for (final ComposerTreeNode node : nodes) {
            // The php platform entry is skipped together with everything below it.
            if (node.getName().equalsIgnoreCase(PHP)) {
                // skip php subdeps and proceed to the next node.
                continue;
            } else {
                // go deep first, passing up the directs for each node
                final Set<LibraryGraph> directs = buildGraphs(node.getChildren(), packageNameToCoords, filename);
                // A node missing from the map is dropped, and the child graphs already built for
                // it are discarded with it.
                if (packageNameToCoords.containsKey(node.getName())) {
                    graphs.add(new LibraryGraph.Builder()
                            .withCoords(packageNameToCoords.get(node.getName()))
                            .withFilename(filename)
                            .withDirects(directs)
                            .build());
                } else {
                    LOGGER.debug("Can't find {} in {}, skipping this dependency in the graph.", node.getName(), COMPOSER_LOCK);
                }
            }
        }
        return graphs;
    }

    private static List<String> runComposerTree(final ImmutableList<String> composerCommand, final File projectRoot)
            throws CollectionException {
        // With composer.phar present this runs `php composer.phar show --tree --no-ansi
        // --no-interaction`, and the output lines are returned for parsing.
        final ImmutableList<String> command = new ImmutableList.Builder<String>()
                .addAll(composerCommand)
                .add("show")
                .add("--tree")
                .add(NO_ANSI)
                .add(NO_INTERACTION)
                .build();

        return CollectorUtils.launchProcess(command, projectRoot, null, LOGGER);
    }

    private void runInstall(final ImmutableList<String> composerCommand, final File projectRoot,
                    final ImmutableList<String> options)
            throws CollectionException {
        final ImmutableList<String> command = new ImmutableList.Builder<String>()
                .addAll(composerCommand)
                .add("install")
                .add(NO_ANSI)
                .add(NO_INTERACTION)
                .addAll(options)
                .build();

        // Success is recorded as false before launching, so if launchProcess throws, the collector
        // data still shows a failed build.
        collectorDataBuilder.setBuildCommandType(BuildCommandType.DEFAULT)
                .setBuildCommand(Joiner.on(" ").join(command))
                .setBuildCommandSuccessful(false);
        CollectorUtils.launchProcess(command, projectRoot, null, LOGGER);
        // This is reached only when launchProcess returns without throwing.
        collectorDataBuilder.setBuildCommandSuccessful(true);
    }
}
