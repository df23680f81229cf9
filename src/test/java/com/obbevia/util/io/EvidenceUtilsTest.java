/*
 * Tests that library graphs from the srcclr SDK become Evidence, with one entry per coordinate or
 * per sha2, typed COORDINATES, COMMIT or JAR. Each entry carries one path for each place the
 * library was found. The tests also check that the result survives Jackson serialization, and that
 * SdkReportComposer writes a matched library with no latest release into the report JSON with a
 * null latestRelease.
 */
package com.obbevia.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;
import com.obbevia.api.data.evidence.EvidenceType;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.RecordType;
import com.srcclr.sdk.Report;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EvidenceUtilsTest {

    private static Coords maven(String artifact, String version) {
        return new Coords.Builder().withCoordinateType(CoordinateType.MAVEN)
                .withCoordinate1("org.example").withCoordinate2(artifact).withVersion(version).withScope("compile")
                .build();
    }

    private static LibraryGraphContainer container() {
        LibraryGraph b = new LibraryGraph.Builder().withCoords(maven("b", "2.0")).withFilename("pom.xml").build();
        LibraryGraph a = new LibraryGraph.Builder().withCoords(maven("a", "1.0")).withFilename("pom.xml")
                .withLineNumber(12).withDirect(b).build();
        LibraryGraph gem = new LibraryGraph.Builder().withCoords(new Coords.Builder()
                .withCoordinateType(CoordinateType.GEM).withCoordinate1("rake").withVersion("13.0")
                .withCommitHash("abc123").build()).withFilename("Gemfile.lock").build();
        LibraryGraph module = new LibraryGraph.Builder().withModuleName("app").withFilename("pom.xml")
                .withDirect(a).withDirect(b).withDirect(gem).build();
        LibraryGraph jar = new LibraryGraph.Builder().withFilename("lib/x.jar").withSha1("s1").withSha2("s2").build();
        LibraryGraph copy = new LibraryGraph.Builder().withFilename("other/x.jar").withSha1("s1").withSha2("s2").build();
        return new LibraryGraphContainer.Builder().withGraph(module).withGraph(jar).withGraph(copy).build();
    }

    /**
     * Keys evidence by coordinate1, plus ":coordinate2" when that is set, or by sha2 when there
     * are no coordinates. So a gives "org.example:a", rake (no coordinate2) gives "rake" and the
     * jars give "s2". Collectors.toMap throws on a duplicate key, so this also fails if one
     * library comes back as two Evidence objects.
     */
    private static Map<String, Evidence> byName(Collection<Evidence> evidence) {
        return evidence.stream().collect(Collectors.toMap(
                e -> e.getCoordinates() == null ? e.getSha2() : e.getCoordinates().getCoordinate1()
                        + (e.getCoordinates().getCoordinate2() == null ? "" : ":" + e.getCoordinates().getCoordinate2()),
                Function.identity()));
    }

    @Test
    void graphsBecomeEvidenceWithDependencyPaths() {
        Map<String, Evidence> evidence = byName(EvidenceUtils.evidenceFromLibraryGraphs(container().getGraphs()));
        // The module graph app has no coordinates or hashes and is expected to give no entry. The
        // four keys also mean that b, although reached twice, and the two jar copies each collapse
        // into a single Evidence.
        assertEquals(new HashSet<>(Arrays.asList("org.example:a", "org.example:b", "rake", "s2")), evidence.keySet());

        Evidence a = evidence.get("org.example:a");
        assertEquals(EvidenceType.COORDINATES, a.getEvidenceType());
        // Fully qualified because the SDK's CoordinateType is imported under the same simple name;
        // the SDK value MAVEN is expected to map to the API value MAVEN.
        assertEquals(com.obbevia.api.data.evidence.CoordinateType.MAVEN, a.getCoordinates().getCoordinateType());
        assertEquals("compile", a.getCoordinates().getScope());
        // a is a direct dependency, so its only path holds the manifest file and the line number
        // from its graph, with an empty dependency chain.
        assertEquals(Collections.singletonList(new EvidencePath("pom.xml", 12, Collections.emptyList())),
                a.getEvidencePaths());

        // b is both a direct dependency and one reached through a: one path each, direct first
        List<EvidencePath> bPaths = evidence.get("org.example:b").getEvidencePaths();
        assertEquals(2, bPaths.size());
        assertTrue(bPaths.get(0).getDependencyPath().isEmpty());
        // The chain is expected to hold a's coordinates as the API object, the same value a's own
        // Evidence returns.
        assertEquals(Collections.singletonList(a.getCoordinates()), bPaths.get(1).getDependencyPath());

        Evidence rake = evidence.get("rake");
        // rake is the only coordinate graph given a commit hash, and it is expected to become
        // COMMIT evidence carrying that hash.
        assertEquals(EvidenceType.COMMIT, rake.getEvidenceType());
        assertEquals("abc123", rake.getCommitHash());

        // two files with one sha2 merge into one JAR evidence with a path per file
        Evidence jar = evidence.get("s2");
        assertEquals(EvidenceType.JAR, jar.getEvidenceType());
        // The merged jar keeps the sha1 alongside the sha2 it is keyed by.
        assertEquals("s1", jar.getSha1());
        assertEquals(2, jar.getEvidencePaths().size());
    }

    @Test
    void evidenceSurvivesAJsonRoundTrip() throws Exception {
        // Writes the evidence as JSON and reads it back as a List. Comparing as sets ignores
        // order, so the test passes only if Evidence equality holds for every field after the
        // round trip.
        Collection<Evidence> evidence = EvidenceUtils.evidenceFromLibraryGraphs(container().getGraphs());
        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(evidence);
        List<Evidence> read = mapper.readValue(json, new TypeReference<List<Evidence>>() { });
        assertEquals(new HashSet<>(evidence), new HashSet<>(read));
    }

    @Test
    void aMatchedLibraryWithoutALatestReleaseGoesIntoTheReport() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // A minimal match: component a with id 1 and one instance with id 2 at version 1.0, and no
        // latest-release data at all.
        LibraryMatchWithArtifactsApiModel match = mapper.readValue(
                "{\"component\": {\"id\": 1, \"name\": \"a\", \"instances\": [{\"id\": 2, \"libraryVersion\": \"1.0\"}]}}",
                LibraryMatchWithArtifactsApiModel.class);
        // The composer takes two functions from id to string; here they just prefix "l" and "v",
        // and their output is not asserted.
        Report report = new SdkReportComposer(id -> "l" + id, id -> "v" + id).createSDKReportFromLibrarianMatch(
                Collections.singletonList(match), Collections.emptyList(), RecordType.SCAN);
        // Serializes the report and uses a JSON pointer to pick the first library of the first
        // record. toString renders that node as compact JSON, so the expected substrings have no
        // spaces.
        String library = mapper.readTree(mapper.writeValueAsString(report)).at("/records/0/libraries/0").toString();
        // The library JSON is passed as the failure message, so a mismatch shows what was actually
        // written.
        assertTrue(library.contains("\"name\":\"a\"") && library.contains("\"latestRelease\":null"), library);
    }
}
