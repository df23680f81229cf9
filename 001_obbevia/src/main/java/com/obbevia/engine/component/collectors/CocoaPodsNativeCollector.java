/*
 * Builds a CocoaPods project's dependency graph from its Podfile.lock, running `pod install` first
 * when that file is missing. collect parses the lock file with PodLockFileParser and hands the
 * result to podLockFileToGraph. That method maps each pod to the listed pods it depends on, folds
 * module pods (names containing a slash) into their base library, and then builds a LibraryGraph
 * recursively from each top-level dependency. systemIsReady requires the pod executable only when
 * no lock file is present, which is the only case where collect runs pod install.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.cocoapods.Dependency;
import com.obbevia.engine.component.cocoapods.Pod;
import com.obbevia.engine.component.cocoapods.PodLockFile;
import com.obbevia.engine.component.cocoapods.PodLockFileParser;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CocoaPodsNativeCollector implements NativeCollector {
    /**
     * The same name is used to find the lock file and is recorded as the filename on the root
     * graph and on every pod node.
     */
    public static final String PODFILE_LOCK_NAME = "Podfile.lock";
    private static final String PODFILE_NAME = "Podfile";
    /**
     * These are relative paths, resolved against the project directory in fileExists and collect.
     */
    private static final Path PODFILE_LOCK = Paths.get(PODFILE_LOCK_NAME);
    private static final Path PODFILE = Paths.get(PODFILE_NAME);
    private static final String POD = "pod";
    private static final Logger LOGGER = LoggerFactory.getLogger(CocoaPodsNativeCollector.class);
    private final LogStream logStream;
    /**
     * Read only by runPodInstall, which passes it to CollectorUtils.populateEnvVars for the child
     * process.
     */
    private final ImmutableMap<String, Object> attributes;

    public CocoaPodsNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        this.logStream = logStream;
        this.attributes = attributes;
    }

    @Override
    public String getName() {
        return "Cocoapods";
    }

    @Override
    public boolean supports(File projectPath) {
        // A Podfile alone is enough, because collect can create the lock file by running pod
        // install.
        return fileExists(projectPath.toPath(), PODFILE_LOCK) || fileExists(projectPath.toPath(), PODFILE);
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return CollectorUtils.regexifyFileNames(PODFILE_LOCK_NAME, PODFILE_NAME);
    }

    @Override
    public boolean systemIsReady(File projectDir) {
        // With a lock file present, collect never launches pod, so the executable does not need to
        // be on the path.
        if (fileExists(projectDir.toPath(), PODFILE_LOCK)) {
            return true;
        }

        try {
            CollectorUtils.resolveExeOrThrow(POD);
        } catch (CollectionException e) {
            // A missing executable is reported as an engine configuration issue and the collector
            // is marked not ready.
            logStream.log("com.srcclr.engineconfig.issue", Stage.ENGINE_CONFIGURATION, e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public boolean isMethodsSupported(File projectRoot) {
        return false;
    }

    @Nonnull
    @Override
    public LibraryGraphContainer collect(File projectRoot) throws CollectionException {
        // If pod install returns without writing the lock file, opening the file below fails and
        // that failure is reported as a PARSE error.
        if (!fileExists(projectRoot.toPath(), PODFILE_LOCK)) {
            LOGGER.debug("{} not found. Running pod install to generate it.", PODFILE_LOCK);
            runPodInstall(projectRoot);
        }

        final Path file = projectRoot.toPath().resolve(PODFILE_LOCK);
        PodLockFile podLockFile;
        try (final InputStream inputStream = Files.newInputStream(file)) {
            podLockFile = PodLockFileParser.parse(inputStream);
        } catch (final Exception e) {
            throw new CollectionException(CollectionErrorType.PARSE, String.format("Unable to parse %s.",
                    file.toString()));
        }

        final LibraryGraph graph = podLockFileToGraph(podLockFile);

        return new LibraryGraphContainer.Builder().withGraph(graph).build();
    }

    public static LibraryGraph podLockFileToGraph(final PodLockFile podLockFile) {
        final List<Pod> pods = podLockFile.getPods();
        // Each pod maps to the pods its own dependency entries name, limited to those that also
        // appear in the pod list.
        Map<Pod, Set<Pod>> podDeps = toPodDependencyMap(pods);

        podDeps = collapseLibrariesWithModules(podDeps);
        final LibraryGraph.Builder builder = new LibraryGraph.Builder();
        builder.withFilename(PODFILE_LOCK_NAME);

        final List<Dependency> dependencies = podLockFile.getDependencies();
        // Only top-level dependencies whose name matches a listed pod exactly become directs of
        // the root graph; any others are dropped.
        for (final Dependency dependency : dependencies) {
            final String name = dependency.getName();
            final Optional<Pod> optionalPod = findPod(pods, name);
            if (optionalPod.isPresent()) {
                final Pod pod = optionalPod.get();
                builder.withDirect(podToLibraryGraph(podDeps, pod));
            }
        }
        return builder.build();
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public CollectorData getCollectorData() {
        return new CollectorData.Builder()
                .setCollectorName(getName())
                .build();
    }

    /**
     * Condense libraries and their corresponding modules into one LibraryGraph.
     * <p>
     * e.g. Analytics and Analytics/Core become just Analytics as it shares the
     * same coordinates.
     *
     * @param podDeps Map of Pod to its corresponding dependencies.
     */
    /* package */ static Map<Pod, Set<Pod>> collapseLibrariesWithModules(final Map<Pod, Set<Pod>> podDeps) {
        // The copy is shallow, so the value sets are the caller's own and the addAll below grows
        // those same set objects.
        final Map<Pod, Set<Pod>> podDepsCopy = new HashMap<>(podDeps);
        final Map<Pod, Set<Pod>> temp = new HashMap<>();

        for (final Map.Entry<Pod, Set<Pod>> entry : podDepsCopy.entrySet()) {
            final Pod pod = entry.getKey();
            final Set<Pod> deps = entry.getValue();

            if (isModule(pod)) {
                final String libraryName = stripModuleName(pod.getName());

                Optional<Map.Entry<Pod, Set<Pod>>> libraryEntry;
                // temp is searched first, then the full copy. Example: Analytics/Core with deps
                // {X} and Analytics with deps {Analytics/Core} gives Analytics the set
                // {Analytics/Core, X}, and Analytics/Core is not kept as a key.
                if ((libraryEntry = findPodEntry(temp, libraryName)).isPresent() ||
                        (libraryEntry = findPodEntry(podDepsCopy, libraryName)).isPresent()) {
                    libraryEntry.get().getValue().addAll(deps);
                } else {
                    // A module whose base library is not among the pods stays as its own entry
                    // under its full name.
                    temp.put(pod, deps);
                }

            } else {
                temp.put(pod, deps);
            }
        }

        // Continuing the example, Analytics goes from {Analytics/Core, X} to {X}.
        return removeModules(temp);
    }

    /**
     * Removes modules from its list of directs.
     *
     * @param podDeps Libraries with module information intact
     * @return Map of Libraries to its list of first level dependencies with modules already
     * stripped off.
     */
    /* package */ static Map<Pod, Set<Pod>> removeModules(final Map<Pod, Set<Pod>> podDeps) {
        final Map<Pod, Set<Pod>> result = new HashMap<>();

        for (final Map.Entry<Pod, Set<Pod>> entry : podDeps.entrySet()) {
            final Pod pod = entry.getKey();
            final Set<Pod> deps = entry.getValue();
            final Set<Pod> newDeps = new HashSet<>();

            for (final Pod dep : deps) {
                // A dependency is dropped when its base name equals this pod's name, which removes
                // the pod's own modules and any self-reference.
                if (!stripModuleName(dep.getName()).equals(pod.getName())) {
                    newDeps.add(dep);
                }
            }

            result.put(pod, newDeps);
        }

        return result;
    }

    private static boolean isModule(final Pod pod) {
        // A single slash anywhere in the name makes the pod a module.
        return pod.getName().contains("/");
    }

    private static Map<Pod, Set<Pod>> toPodDependencyMap(final List<Pod> pods) {
        final Map<Pod, Set<Pod>> map = new HashMap<>();

        for (final Pod pod : pods) {
            final Set<Pod> deps = new HashSet<>();
            final List<Dependency> dependencies = pod.getDependencies();
            for (final Dependency dependency : dependencies) {
                final String name = dependency.getName();
                // Dependencies that name no listed pod are left out of the set.
                final Optional<Pod> p = findPod(pods, name);
                if (p.isPresent()) {
                    deps.add(p.get());
                }
            }

            map.put(pod, deps);
        }

        return map;
    }

    /* package */
    static LibraryGraph podToLibraryGraph(final Map<Pod, Set<Pod>> podDeps, final Pod pod) {
        final LibraryGraph.Builder builder = new LibraryGraph.Builder();
        final Coords coords = new Coords.Builder()
                .withCoordinate1(pod.getName())
                .withVersion(pod.getVersion())
                .withCoordinateType(CoordinateType.COCOAPODS)
                .build();

        // This is null for a pod that is not a key, such as a module folded into its library; such
        // a pod becomes a leaf node.
        final Set<Pod> dependencies = podDeps.get(pod);
        if (dependencies != null) {
            for (final Pod dependency : dependencies) {
                // No visited set is kept, so a pod reachable along several paths is built again
                // under each parent.
                builder.withDirect(podToLibraryGraph(podDeps, dependency));
            }
        }

        return builder.withCoords(coords)
                .withLineNumber(pod.getLineNumber())
                .withFilename(PODFILE_LOCK_NAME)
                .build();
    }

    /* package */
    static String stripModuleName(final String libraryName) {
        final int slashIndex = libraryName.indexOf("/");
        if (slashIndex == -1) return libraryName;
        // Only the part before the first slash is kept, so "Firebase/Core/Sub" becomes "Firebase".
        return libraryName.split("/")[0];
    }

    /* package */
    static Optional<Map.Entry<Pod, Set<Pod>>> findPodEntry(final Map<Pod, Set<Pod>> podDeps, final String podName) {
        for (final Map.Entry<Pod, Set<Pod>> podSetEntry : podDeps.entrySet()) {
            // Matching is exact and case-sensitive, and the first match in the map's iteration
            // order is returned.
            if (podSetEntry.getKey().getName().equals(podName)) {
                return Optional.of(podSetEntry);
            }
        }

        return Optional.absent();
    }

    /* package */
    static Optional<Pod> findPod(final List<Pod> pods, final String podName) {
        for (final Pod pod : pods) {
            // Returns the first pod in list order whose name matches exactly.
            if (pod.getName().equals(podName)) {
                return Optional.of(pod);
            }
        }
        return Optional.absent();
    }

    private boolean fileExists(Path projectPath, Path fileToChecl) {
        return Files.exists(projectPath.resolve(fileToChecl));
    }

    private void runPodInstall(File projectRoot) throws CollectionException {
        final ProcessBuilder processBuilder = new ProcessBuilder();
        // Merging stderr into stdout lets one reader capture everything, so the output attached to
        // a failure includes error text.
        processBuilder.redirectErrorStream(true);
        processBuilder.directory(projectRoot);
        CollectorUtils.populateEnvVars(attributes, processBuilder);

        final List<String> commands = Arrays.asList(POD, "install");
        processBuilder.command(commands);

        try {
            final Process process = processBuilder.start();
            // Closing the child's stdin gives it end of input, so pod cannot wait on a prompt.
            IOUtils.closeQuietly(process.getOutputStream());
            final int rc;
            final String output;
            final Future<String> stringFuture;
            try (final InputStream is = process.getInputStream()) {
                // The output is logged as it is read, and is read to the end before the stream is
                // closed.
                stringFuture = CollectorUtils.readAsync(is, logStream, LOGGER, "com.srcclr.evidence.start", Stage
                        .EVIDENCE_COLLECTION);
                // Reading starts before waitFor so the pipe is drained while pod runs; a full pipe
                // buffer could otherwise block the process.
                rc = process.waitFor();
                output = stringFuture.get();
            }

            // A non-zero exit code becomes an UNKNOWN error that carries the captured output.
            if (rc != 0) {
                LOGGER.debug("'pod install' exited with non-zero error code: {}. Output/error: {}", rc, output);
                throw new CollectionException(CollectionErrorType.UNKNOWN, "This project does not seem to build.\nBecause of "
                        + "this,"
                        + " ObbeVia cannot scan it. " +
                        "Please ensure that the project compiles prior to scanning.", output);
            }
        } catch (final IOException | InterruptedException e) {
            // A failure to start the process or to read its output, or an interrupted wait, is
            // reported as an IO error with the cause attached.
            throw new CollectionException(
                    CollectionErrorType.IO,
                    "This project does not seem to build.\nBecause of this, ObbeVia cannot scan it. Please ensure " +
                            "that the project compiles prior " +
                            "to scanning.",
                    e.getMessage()
            ).initCause(e);
        } catch (final ExecutionException e) {
            // An exception thrown while reading the output is surfaced through the future and
            // reported as UNKNOWN.
            throw new CollectionException(
                    CollectionErrorType.UNKNOWN,
                    "This project does not seem to build.\nBecause of this, ObbeVia cannot scan it. Please ensure " +
                            "that the project compiles prior " +
                            "to scanning.",
                    "'pod install' exited with non-zero error code. However an ExecutionException occurred when getting" +
                            " the process error: " + e.getMessage()
            ).initCause(e);
        }
    }
}
