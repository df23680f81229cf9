/*
 * Turns SDK LibraryGraph roots into Evidence objects. Each root's directs are walked recursively,
 * and every node with coordinates feeds one Evidence keyed by CustomCoord. A library reached from
 * several places therefore yields one Evidence with several paths: plain file and line paths, or,
 * in dependency-path mode, paths that also carry the chain of ancestor coordinates. Roots with a
 * filename but no coordinates become file-based Evidence, merged by sha2 when one is present.
 * Graphs are sorted by getCordString before walking, so the graph that first creates each builder,
 * and the debug dump, are the same from run to run.
 */
package com.obbevia.util.io;

import com.obbevia.api.data.evidence.Coordinates;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;
import com.obbevia.api.data.evidence.EvidenceType;
import com.obbevia.bytecode.Util;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.veracode.security.logging.SecureLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class EvidenceUtils {

    /**
     * Used as the BoundedSortedSet bound. A set's size can never exceed Integer.MAX_VALUE, so no
     * path is ever trimmed; the set only sorts paths and drops those that compare equal.
     */
    final static int MAX_PATHS = Integer.MAX_VALUE;

    /**
     * Map key for Coords whose equality covers type, both coordinates, version, platform and
     * commit hash. Scope is not compared, so Coords that differ only in scope share one Evidence,
     * and its scope comes from the graph that created the builder first.
     */
    private static class CustomCoord {
        private final Coords coords;

        CustomCoord(Coords coords) {
            this.coords = coords;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CustomCoord)) return false;
            CustomCoord that = (CustomCoord) o;
            return Objects.equals(this.coords.getCoordinateType(), that.coords.getCoordinateType()) &&
                    Objects.equals(this.coords.getCoordinate1(), that.coords.getCoordinate1()) &&
                    Objects.equals(this.coords.getCoordinate2(), that.coords.getCoordinate2()) &&
                    Objects.equals(this.coords.getVersion(), that.coords.getVersion()) &&
                    Objects.equals(this.coords.getPlatform(), that.coords.getPlatform()) &&
                    Objects.equals(this.coords.getCommitHash(), that.coords.getCommitHash());
        }

        @Override
        public int hashCode() {
            // Hashes exactly the fields equals compares, which the HashMap and HashSet keys rely
            // on.
            return Objects.hash(this.coords.getCoordinateType(),
                    this.coords.getCoordinate1(),
                    this.coords.getCoordinate2(),
                    this.coords.getVersion(),
                    this.coords.getPlatform(),
                    this.coords.getCommitHash()
            );
        }

        @Override
        public String toString() {
            return "CustomCoord{" +
                    "coords=" + coords +
                    '}';
        }
    }

    private static final SecureLogger LOGGER = SecureLogger.getLogger(EvidenceUtils.class);

    /**
     * Generate a collection of Evidence objects with dependencyPaths from a series of LibraryGraphs.
     *
     * @param libraryGraphs the LibraryGraph objects to convert
     * @return the Evidence objects
     */
    @Nonnull
    public static Collection<Evidence> evidenceFromLibraryGraphs(@Nonnull Collection<LibraryGraph> libraryGraphs) {
        return evidenceFromLibraryGraphs(libraryGraphs, false);
    }

    /**
     * Builds a sort and debug key such as type:c1:c2:version[module=m,sha1=...,sha2=,file=f.jar].
     * trimToEmpty turns null fields into empty text, and a graph without Coords yields only the
     * bracketed part.
     */
    public static String getCordString(LibraryGraph graph){
        StringBuilder cord = new StringBuilder();
        Coords cords = graph.getCoords();
        if(cords != null){
            cord.append(StringUtils.trimToEmpty(cords.getCoordinateType().toString())).append(":")
                    .append(StringUtils.trimToEmpty(graph.getCoords().getCoordinate1())).append(":")
                    .append(StringUtils.trimToEmpty(graph.getCoords().getCoordinate2())).append(":")
                    .append(StringUtils.trimToEmpty(graph.getCoords().getVersion()));
        }
        cord.append("[module=").append(StringUtils.trimToEmpty(graph.getModuleName()))
                .append(",sha1=").append(StringUtils.trimToEmpty(graph.getSha1()))
                .append(",sha2=").append(StringUtils.trimToEmpty(graph.getSha2()))
                .append(",file=").append(StringUtils.trimToEmpty(graph.getFilename()))
                .append("]");
        return cord.toString();
    }

    /**
     * Method renders graph structure in a unified order for debug test validation purpose
     *
     * @param graphSet a list of graph structures in un-ordered form
     * @return graphSet in sorted order
     */
    public static List<LibraryGraph> sortGraphSet(Collection<LibraryGraph> graphSet) {
        List<LibraryGraph> sortedGraph = new ArrayList<>(graphSet);
        // Collections.sort is stable, so graphs with identical keys keep their input order.
        Collections.sort(sortedGraph, (o1, o2) -> {
            String cord1 = getCordString(o1);
            String cord2 = getCordString(o2);
            return cord1.compareTo(cord2);
        });
        return sortedGraph;
    }

    /**
     * Find all entries of LibraryGraph nodes reachable from input roots
     *
     * @param graphs a list of LibraryGraph to traverse
     * @return a set of LibraryGraph represents all entries discoverable from graphs
     */
    public static Set<LibraryGraph> discover(Collection<LibraryGraph> graphs) {
        // nodes is shared across roots, so a node reachable from two roots is collected once; each
        // root starts with a fresh visited set.
        Set<LibraryGraph> nodes = new HashSet<>();
        for(LibraryGraph graph : graphs) {
            traverse(graph, new HashSet<>(), nodes);
        }
        return nodes;
    }

    //Collects the given graph and every node reachable through its directs into nodes
    public static void traverse(LibraryGraph graph, Set<LibraryGraph> visited, Set<LibraryGraph> nodes){
        // Returns on a node already collected, which also ends recursion around cycles in the
        // directs.
        if(nodes.contains(graph)){
            return;
        }

        nodes.add(graph);

        graph.getDirects()
                .stream()
                .filter(direct -> !visited.contains(direct))
                .forEach(direct -> {
                    visited.add(direct);
                    traverse(direct,  visited, nodes);
                });
    }

    /**
     * Generate a collection of Evidence objects from an SDK Library Graph.
     *
     * @param libraryGraphs   the LibraryGraph objects
     * @param noDependencyGraph only generate first-level Evidence without dependencyPath
     * @return the Evidence objects above
     */
    @Nonnull
    public static Collection<Evidence> evidenceFromLibraryGraphs(@Nonnull Collection<LibraryGraph> libraryGraphs,
                                                                 boolean noDependencyGraph) {
        // Prints each reachable node, its directs and their directs to standard output, two levels
        // deep, with every level sorted so the dump is stable.
        if(LOGGER.isDebugEnabled()) {
            System.out.println("--DEBUG ON------------------------------graph starts---------------------------------");
            Set<LibraryGraph> nodes = discover(new HashSet<>(libraryGraphs));
            for (LibraryGraph graph : sortGraphSet(nodes)) {
                System.out.println("" + getCordString(graph));
                for (LibraryGraph direct : sortGraphSet(graph.getDirects())) {
                    System.out.println("\t+" + getCordString(direct));
                    for (LibraryGraph indirect : sortGraphSet(direct.getDirects())) {
                        System.out.println("\t\t+" + getCordString(indirect));
                    }
                }
            }
            System.out.println("--DEBUG ON------------------------------graph ends---------------------------------");
        }

        // Both maps use the same CustomCoord key: one holds a builder per library and the other
        // that library's paths, which are attached only after all roots are walked.
        Map<CustomCoord, Evidence.Builder> coordEvidenceMap = new HashMap<>();
        Map<CustomCoord, BoundedSortedSet<EvidencePath>> coordEvidencePaths = new HashMap<>();

        Map<String, Evidence.Builder> fileBasedEvidenceBySha2 = new HashMap<>();
        Set<Evidence.Builder> filedBasedEvidenceWithoutSha2 = new HashSet<>();

        for (LibraryGraph graph : sortGraphSet(libraryGraphs)) {

            // Directs are walked before the file-based check below, so its continue never drops a
            // root's dependencies. Each direct gets a fresh visited set, so a library reachable
            // through two directs records a path through each.
            for (LibraryGraph direct : graph.getDirects()) {
                if(noDependencyGraph) {
                    buildEvidenceWithoutDependencyPath(coordEvidenceMap, direct, new HashSet<>());
                }
                else {
                    buildEvidenceWithDependencyPaths(coordEvidenceMap, direct, coordEvidencePaths, Collections.emptyList(), new HashSet<>());
                }
            }

            String graphFilename = graph.getFilename();
            String bytecodeHash = graph.getBytecodeHash();
            String sha2 = graph.getSha2();
            String sha1 = graph.getSha1();

            // The checks run in order. For example, a .jar missing sha1 but carrying a bytecode
            // hash becomes BYTECODE, and one with neither is skipped.
            if (graph.getCoords() == null && graphFilename != null) {

                EvidenceType evidenceType;
                if(Util.hasJarExtension(new File(graphFilename)) && sha2 != null && sha1 != null){
                    evidenceType = EvidenceType.JAR;
                } else if (Util.hasAarExtension(new File(graphFilename)) && sha2 != null && sha1 != null) {
                    evidenceType = EvidenceType.AAR;
                } else if(graphFilename.endsWith(".dll") && sha2 != null && sha1 != null){
                    evidenceType = EvidenceType.DLL;
                } else if(bytecodeHash != null) {
                    evidenceType = EvidenceType.BYTECODE;
                } else {
                    continue;
                }

                // Files that share a sha2 merge into one Evidence with one path per filename.
                // Hashes and type come from the first such file, because computeIfAbsent builds
                // the builder only once.
                if(sha2 != null) {
                    Evidence.Builder evidenceBuilder = fileBasedEvidenceBySha2.computeIfAbsent(sha2,
                            (k) -> new Evidence.Builder()
                                    .withByteCodeHash(bytecodeHash)
                                    .withSha1(sha1)
                                    .withSha2(sha2)
                                    .withEvidenceType(evidenceType));
                    evidenceBuilder.withEvidencePath(new EvidencePath(graphFilename, null));
                }
                else {
                    // Without sha2 there is no merge key, so each such file gets its own builder.
                    LOGGER.debug("Found file-based graph with null sha2: filename={}", graphFilename);
                    filedBasedEvidenceWithoutSha2.add(new Evidence.Builder()
                            .withEvidencePath(new EvidencePath(graphFilename, null))
                            .withByteCodeHash(bytecodeHash)
                            .withSha1(sha1)
                            .withEvidenceType(evidenceType));
                }
            }
        }


        // Only the dependency-path walk fills coordEvidencePaths. In no-dependency mode it stays
        // empty, and the paths already added to each builder are kept rather than replaced.
        if(!coordEvidencePaths.isEmpty()) {
            for (Map.Entry<CustomCoord, Evidence.Builder> entry : coordEvidenceMap.entrySet()) {
                CustomCoord customCoord = entry.getKey();
                Evidence.Builder evidenceBuilder = entry.getValue();
                // In this mode every builder is created together with its path entry, so the empty
                // default, which lists nothing, is only a fallback.
                BoundedSortedSet<EvidencePath> evidencePaths = coordEvidencePaths.getOrDefault(customCoord, BoundedSortedSet.empty());
                evidenceBuilder.withEvidencePaths(evidencePaths.toList());
            }
        }

        // Collecting into a Set merges built Evidence that are equal under Evidence's own equals.
        return Stream.concat(
                coordEvidenceMap.values().stream(),
                Stream.concat(
                        fileBasedEvidenceBySha2.values().stream(),
                        filedBasedEvidenceWithoutSha2.stream()
                )
        )
                .map(Evidence.Builder::build)
                .collect(Collectors.toSet());
    }

    /**
     * coordPath holds the coordinates of the ancestors from the top-level direct down to the
     * parent, not the node itself. For example, with direct A and its child B, A's path has an
     * empty chain and B's has [A].
     */
    private static void buildEvidenceWithDependencyPaths(Map<CustomCoord, Evidence.Builder> map,
                                                         LibraryGraph graph,
                                                         Map<CustomCoord, BoundedSortedSet<EvidencePath>> coordEvidencePaths,
                                                         List<Coordinates> coordPath,
                                                         Set<CustomCoord> visitedCoords) {
        Coords coords = graph.getCoords();
        // Nodes without coordinates, and everything below them, are skipped.
        if (coords == null) {
            LOGGER.warn("Found null coordinates for a LibraryGraph!");
            return;
        }

        CustomCoord customCoord = new CustomCoord(coords);
        // A library reached twice in one walk records only the path by which the sorted
        // depth-first walk reaches it first; this check also stops cycles.
        if(visitedCoords.contains(customCoord))
            return;

        visitedCoords.add(customCoord);

        // build the Evidence object for this level
        map.computeIfAbsent(
                customCoord,
                (k) -> {
                    return buildEvidenceFromGraph(graph);
                });

        EvidencePath evidencePath = new EvidencePath(graph.getFilename(), graph.getLineNumber(), coordPath);
        BoundedSortedSet<EvidencePath> evidencePaths = coordEvidencePaths.computeIfAbsent(
                customCoord,
                (k) -> new BoundedSortedSet<>(MAX_PATHS));
        evidencePaths.add(evidencePath);

        Coordinates apiCoordinates = apiCoordinatesFromSDKCoords(coords);
        // Copying before appending keeps each sibling's chain independent of the others.
        List<Coordinates> appendedCoordPath = new ArrayList<>(coordPath);
        appendedCoordPath.add(apiCoordinates);

        for (LibraryGraph direct : sortGraphSet(graph.getDirects())) {
            buildEvidenceWithDependencyPaths(map, direct, coordEvidencePaths, appendedCoordPath, visitedCoords);
        }
    }

    private static void buildEvidenceWithoutDependencyPath(Map<CustomCoord, Evidence.Builder> map,
                                                         LibraryGraph graph,
                                                         Set<CustomCoord> visitedCoords) {
        Coords coords = graph.getCoords();
        if (coords == null) {
            LOGGER.warn("Found null coordinates for a LibraryGraph!");
            return;
        }

        CustomCoord customCoord = new CustomCoord(coords);
        if(visitedCoords.contains(customCoord))
            return;

        visitedCoords.add(customCoord);

        // build the Evidence object for this level
        Evidence.Builder builder = map.computeIfAbsent(
                customCoord,
                ((k) -> {
                    return buildEvidenceFromGraph(graph);
                }));

        EvidencePath evidencePath = new EvidencePath(graph.getFilename(), graph.getLineNumber());
        builder.withEvidencePath(evidencePath);

        for (LibraryGraph direct : sortGraphSet(graph.getDirects())) {
            buildEvidenceWithoutDependencyPath(map, direct, visitedCoords);
        }
    }

    /**
     * Callers pass only graphs with non-null coordinates. SO libraries carry the graph's sha2;
     * otherwise a commit hash makes the evidence COMMIT, and without one it is COORDINATES.
     */
    private static Evidence.Builder buildEvidenceFromGraph(LibraryGraph graph){
        Evidence.Builder evidenceBuilder = new Evidence.Builder();

        Coords coords = graph.getCoords();
        Coordinates apiCoordinates = apiCoordinatesFromSDKCoords(coords);
        evidenceBuilder.withCoordinates(apiCoordinates);

        if (coords.getCoordinateType() == CoordinateType.SO) {
            evidenceBuilder.withEvidenceType(EvidenceType.SO)
                    .withSha2(graph.getSha2());
        }
        else {
            if (coords.getCommitHash() != null) {
                evidenceBuilder.withCommitHash(coords.getCommitHash()).withEvidenceType(EvidenceType.COMMIT);
            }
            else {
                evidenceBuilder.withEvidenceType(EvidenceType.COORDINATES);
            }
        }
        return evidenceBuilder;
    }

    /**
     * Maps the SDK type to the API enum by constant name, so valueOf throws
     * IllegalArgumentException for any SDK type with no API constant of that name.
     */
    private static Coordinates apiCoordinatesFromSDKCoords(Coords coords) {
        return new Coordinates.Builder()
                .withCoordinateType(
                        com.obbevia.api.data.evidence.CoordinateType.valueOf(coords.getCoordinateType().name()))
                .withCoordinates(coords.getCoordinate1(), coords.getCoordinate2())
                .withPlatform(coords.getPlatform())
                .withScope(coords.getScope())
                .withVersion(coords.getVersion())
                .build();
    }

    // no instantiation for you!
    private EvidenceUtils() {}

}
