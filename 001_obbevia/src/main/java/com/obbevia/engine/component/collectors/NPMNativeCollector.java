/*
 * Builds an npm dependency graph for a Node.js project, either from live npm output or from a
 * committed lockfile. supports and systemIsReady decide whether the collector applies and whether
 * npm must be present; collect then prefers running npm install (unless skipped) followed by npm
 * ls --json --all, and falls back to reading npm-shrinkwrap.json or package-lock.json when npm
 * fails or package.json is absent. The raw JSON text and a filename naming its format go to
 * NPMTreeParser. collectorDataBuilder is shared mutable state filled in during collect and read by
 * getCollectorData afterwards, so that call should follow collect.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.obbevia.api.data.analytics.BuildCommandType;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.ComponentEngineBuilder;
import com.obbevia.engine.component.Utils;
import com.obbevia.engine.component.natives.parsing.NPMTreeParser;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NPMNativeCollector implements NativeCollector {
    public static enum Scope {
        NONE, PRODUCTION, DEVELOPMENT
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(NPMNativeCollector.class);
    public static final String SHRINKWRAP_FILENAME = "npm-shrinkwrap.json";
    public static final String PACKAGE_LOCK_FILENAME = "package-lock.json";

    private static final String PACKAGE_FILENAME = "package.json";

    /**
     * Never reset, so build command details written by one collect call remain visible to later
     * calls unless overwritten.
     */
    private final CollectorData.Builder collectorDataBuilder = new CollectorData.Builder();

    private final NPMNativeCollector.Scope scope;

    private final ImmutableMap<String, Object> attributes;
    private final LogStream logStream;

    /**
     * Matching is exact and case-sensitive: "prod" or "production" gives PRODUCTION, "dev" or
     * "development" gives DEVELOPMENT, and a missing, empty or other value such as "PROD" gives
     * NONE. A non-String SCOPE value makes the cast throw ClassCastException.
     */
    public static NPMNativeCollector.Scope scope(Map<String, Object> attributes) {
        String scope = (String) attributes.get("SCOPE");
        if (Strings.isNullOrEmpty(scope)) {
            return NPMNativeCollector.Scope.NONE;
        }

        if (scope.equals("prod") || scope.equals("production")) {
            return NPMNativeCollector.Scope.PRODUCTION;
        }

        if (scope.equals("dev") || scope.equals("development")) {
            return NPMNativeCollector.Scope.DEVELOPMENT;
        }
        return NPMNativeCollector.Scope.NONE;
    }

    public NPMNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        this.logStream = logStream;
        this.scope = scope(attributes);
        this.attributes = attributes;
    }

    @Override
    public String getName() {
        return "NPM";
    }

    /**
     * Figure out if this collector should be used on this project.
     */
    @Override
    public boolean supports(File file) {
        Set<String> collectorsToRun = ComponentEngineBuilder.getCollectorsSetUpperCase(
                Strings.nullToEmpty((String) attributes.get("SCAN_COLLECTORS")));

        boolean packageDotJsonExists = CollectorUtils.fileExistsWithinFolder(file, PACKAGE_FILENAME);
        boolean lockfileExists = isLockfileInPath(file.toPath());

        boolean yarnLockDoesNotExist = !CollectorUtils.fileExistsWithinFolder(file, "yarn.lock");

        boolean userRequested = collectorsToRun.contains(getName().toUpperCase());

        // A lockfile alone qualifies even without package.json. When yarn.lock is present, the
        // result is true only if the upper-cased SCAN_COLLECTORS set contains "NPM".
        return (packageDotJsonExists || lockfileExists) && (yarnLockDoesNotExist || userRequested);
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return Sets.newHashSet(CollectorUtils.regexifyFileNames(PACKAGE_FILENAME, SHRINKWRAP_FILENAME, PACKAGE_LOCK_FILENAME));
    }

    @Override
    public boolean systemIsReady(File file) {
        String flavorText = "Please ensure that npm is installed and can be found on PATH.\n" +
                "After that, you may run:\n" +
                "  srcclr test --npm\n" +
                "to confirm that your system can build and scan Node.js projects.";

        // A lockfile lets collect fall back to parsing it without running npm, so the npm
        // executable check is skipped.
        if (isLockfileInPath(file)) {
            return true;
        }

        try {
            CollectorUtils.resolveExeOrThrow("npm", flavorText);
        } catch (CollectionException e) {
            logStream.log(
                    "com.srcclr.engineconfig.issue",
                    Stage.ENGINE_CONFIGURATION,
                    e.getMessage()
            );
            return false;
        }

        return true;
    }

    @Override
    public LibraryGraphContainer collect(File projectRoot) throws CollectionException {
        try {
            Result rawGraph;
            // Any CollectionException from npm, such as a missing executable or a failed install,
            // is swallowed here in favour of the lockfile. If no lockfile exists either,
            // getGraphFromLockfile throws its own PARSE error.
            if (CollectorUtils.fileExistsWithinFolder(projectRoot, PACKAGE_FILENAME)) {
                try {
                    rawGraph = new Result(PACKAGE_FILENAME, this.getGraphFromPackageJson(projectRoot));

                } catch (CollectionException e) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Attempt to invoke npm failed; falling back to lockfile", e);
                    } else {
                        LOGGER.warn("Attempt to invoke npm failed; falling back to lockfile");
                    }
                    rawGraph = getGraphFromLockfile(projectRoot);
                }
            } else {
                rawGraph = getGraphFromLockfile(projectRoot);
            }

            // The npm ls output is labelled with PACKAGE_FILENAME, so the parser can tell it apart
            // from lockfile content.
            LibraryGraph graph = NPMTreeParser.parse(rawGraph.filename, rawGraph.tree);
            return new LibraryGraphContainer.Builder().withGraph(graph).build();
        } catch (CollectionException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CollectionException(CollectionErrorType.UNKNOWN, ex.getMessage()).initCause(ex);
        }

    }

    private Result getGraphFromLockfile(File projectRoot) throws IOException, CollectionException {
        // Set before the existence check, so it also replaces the DEFAULT type that a failed
        // runInstall recorded before the fallback.
        collectorDataBuilder.setBuildCommandType(BuildCommandType.NOT_NEEDED);

        if (isLockfileInPath(projectRoot)) {
            // When both lockfiles exist, resolveLockfile picks npm-shrinkwrap.json.
            Path lockfile = resolveLockfile(projectRoot);
            String filename = lockfile.getFileName().toString();
            LOGGER.debug("{} found, using it for evidence collection", filename);
            // Lines are joined with no separator, which only drops line breaks; in valid JSON raw
            // newlines can appear only as whitespace between tokens.
            String tree = Joiner.on("")
                    .join(Files.readAllLines(lockfile, Charset.defaultCharset()));
            return new Result(filename, tree);
        } else {
            String msg = String
                    .format("No %s or %s found. Unable to gather package info.",
                            PACKAGE_LOCK_FILENAME, SHRINKWRAP_FILENAME);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(msg);
            } else {
                LOGGER.warn(msg);
            }
            throw new CollectionException(CollectionErrorType.PARSE, String.format(
                    "ObbeVia cannot scan your project because the project failed to build%n"
                            + "and we are unable to locate a lock file (%s or %s) for parsing.%n"
                            + "Please ensure the project builds prior to scanning.%n"
                            + "You can run the following commands to check that npm and the project is set up properly:%n"
                            + "- \"npm install\" in the project directory.%n"
                            + "- \"npm ls --json\" to check that there are no errors.", PACKAGE_LOCK_FILENAME,
                            SHRINKWRAP_FILENAME));
        }
    }

    @Override
    public boolean isMethodsSupported(File file) {
        return false;
    }

    @Nonnull
    @Override
    public CollectorData getCollectorData() {
        return collectorDataBuilder.setCollectorName(getName()).build();
    }

    private String getGraphFromPackageJson(File projectRoot) throws CollectionException {
        LOGGER.debug("{} found, using it for evidence collection", PACKAGE_FILENAME);

        File npmPath = CollectorUtils.resolveExeOrThrow("npm");

        // A missing attribute becomes the string "null" and so false, meaning install runs by
        // default; only a case-insensitive "true" skips it.
        boolean skipNpmInstall = Boolean.valueOf(String.valueOf(attributes.get("SKIP_NPM_INSTALL")));

        LOGGER.debug("skipNpmInstall: {}", skipNpmInstall);

        if (!skipNpmInstall) {
            this.runInstall(projectRoot, npmPath);
        }

        return this.runList(projectRoot, npmPath);

    }

    private void runInstall(File projectRoot, File npmExe) throws CollectionException {
        List<String> commands = Lists.newArrayList(npmExe.getAbsolutePath(), "install");

        // The command is recorded before addScopeIfSpecified appends the scope flag, so the logged
        // build command never includes --only=. Success starts false and becomes true only after a
        // zero exit code.
        collectorDataBuilder.
                setBuildCommandType(BuildCommandType.DEFAULT).
                setBuildCommand(Joiner.on(" ").join(commands)).
                setBuildCommandSuccessful(false);

        addScopeIfSpecified(commands, scope);

        Utils.logExecutable("NPM Install", commands, LOGGER, logStream);

        ProcessBuilder pb = new ProcessBuilder();

        pb.directory(projectRoot);
        pb.command(commands);
        // With stderr merged into stdout, reading a single stream to its end cannot stall npm on a
        // full stderr pipe, and the combined text is attached to the failure below.
        pb.redirectErrorStream(true);

        try {
            Process process = pb.start();

            // npm gets a closed stdin, so it reads no input from this process.
            IOUtils.closeQuietly(process.getOutputStream());

            // Output is read to end of stream before waitFor, which keeps the child from blocking
            // on a full pipe.
            String output = IOUtils.toString(process.getInputStream(), Charset.defaultCharset());

            if (process.waitFor() != 0) {
                throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                        "This project does not seem to build.\n" +
                                "Because of this, ObbeVia cannot scan it. Please ensure that the project compiles prior to scanning.",
                        output);
            }
            collectorDataBuilder.setBuildCommandSuccessful(true);
        } catch (InterruptedException ex) {
            throw new CollectionException(CollectionErrorType.IO, "The scan was interrupted while waiting for process completion.").initCause(ex);
        } catch (Exception ex) {
            throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER, "Couldn't complete NPM install: " + ex.getMessage()).initCause(ex);
        }

    }

    /**
     * The exit code is only logged, so whatever npm ls wrote to stdout is returned even when it
     * exits non-zero.
     */
    private String runList(File projectRoot, File npmExe) throws CollectionException {
        final List<String> commands = Lists.newArrayList(npmExe.getAbsolutePath(), "ls", "--json", "--all");
        addScopeIfSpecified(commands, scope);

        Utils.logExecutable("NPM List", commands, LOGGER, logStream);

        ProcessBuilder pb = new ProcessBuilder();
        // See if engine needs to set additional env vars
        CollectorUtils.populateEnvVars(attributes, pb);
        pb.directory(projectRoot);
        pb.command(commands);
        // stdout goes to a temp file and stderr is drained by a separate async reader, so neither
        // stream can fill up and block the process while the other is being read.
        pb.redirectErrorStream(false);

        File tmpFile = null;
        String output;
        try {
            tmpFile = File.createTempFile("npm-ls", ".json");
            pb.redirectOutput(tmpFile);

            Process process = pb.start();

            IOUtils.closeQuietly(process.getOutputStream());

            final Future<String> errorFuture = CollectorUtils.readAsync(process.getErrorStream(),
                    logStream, LOGGER, "com.srcclr.evidence.pacakge", Stage.EVIDENCE_COLLECTION);

            final int rc = process.waitFor();
            LOGGER.debug("npm ls process return code: {}", rc);

            output = FileUtils.readFileToString(tmpFile, Charset.defaultCharset());
            // Blocks until the stderr reader finishes; a failure inside that reader surfaces as
            // the ExecutionException handled below.
            final String error = errorFuture.get();
            LOGGER.debug("npm ls process error msg: {}", error);
        } catch (InterruptedException ex) {
            throw new CollectionException(CollectionErrorType.IO, "The scan was interrupted while waiting for process completion.").initCause(ex);
        } catch (IOException ex) {
            throw new CollectionException(CollectionErrorType.IO, "Unable to launch the npm process and get the output.").initCause(ex);
        } catch (ExecutionException ex) {
            throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER, "Unable to get the error message from npm ls process: " + ex.getMessage()).initCause(ex);
        } finally {
            // Runs on success and on every error path; a failed delete is only logged and never
            // fails the collection.
            if (tmpFile != null) {
                final boolean tmpFileDeleted = tmpFile.delete();
                if (!tmpFileDeleted) {
                    LOGGER.debug("unable to delete tmpFile: {}", tmpFile);
                }
            }
        }

        return output;
    }

    /**
     * Example: DEVELOPMENT appends "--only=development", PRODUCTION appends "--only=production",
     * and NONE leaves the command unchanged.
     */
    static void addScopeIfSpecified(List<String> commands, Scope scope) {
        if (scope != Scope.NONE) {
            commands.add("--only=" + scope.name().toLowerCase());
        }
    }

    public static boolean isLockfileInPath(File path) {
        return isLockfileInPath(path.toPath());
    }

    /**
     * True when the path is, or contains, either lockfile name, as reported by
     * CollectorUtils.isOrContainFile.
     */
    public static boolean isLockfileInPath(Path path) {
        return CollectorUtils.isOrContainFile(path, SHRINKWRAP_FILENAME).isPresent() || CollectorUtils
                .isOrContainFile(path, PACKAGE_LOCK_FILENAME).isPresent();
    }

    public static Path resolveLockfile(File path) {
        return resolveLockfile(path.toPath());
    }

    /**
     * For a directory, npm-shrinkwrap.json wins if it exists; otherwise the package-lock.json path
     * is returned without checking that it exists, so callers first confirm with isLockfileInPath.
     * A non-directory path is returned as is, taken to be the lockfile itself.
     */
    public static Path resolveLockfile(Path path) {
        if (Files.isDirectory(path)) {
            Path sw = path.resolve(SHRINKWRAP_FILENAME);
            if (Files.exists(sw)) {
                return sw;
            }
            return path.resolve(PACKAGE_LOCK_FILENAME);

        } else {
            return path;
        }
    }

    /**
     * Pairs the raw JSON text with the name of the file whose format it follows, either
     * package.json for npm ls output or the lockfile's own name.
     */
    private static class Result {
        public final String filename;
        public final String tree;

        public Result(String filename, String tree) {
            this.filename = filename;
            this.tree = tree;
        }
    }

}
