/*
 * Holds one scan's result and prints it. render walks the match response's components and prints
 * one formatted line for each artifact of each library that has artifacts. It then prints a
 * summary line and, in VERBOSE mode, the composed report as indented JSON. The helpers score, cve,
 * libraryName and fix each build one column of a line. The constructor sets all fields once, and
 * afterwards they are only read.
 */
package com.obbevia.util.io.renderers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.obbevia.api.data.artifact.ArtifactComponent;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;
import com.obbevia.api.data.artifact.VersionRange;
import com.obbevia.api.data.evidence.LibraryModel;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.util.config.Commons;
import com.obbevia.util.config.Verbosity;
import com.srcclr.sdk.Report;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The outcome of one scan: the service's match answer, the report composed from it, the level
 * that fails the scan and the number of vulnerable methods found (null when none were looked for).
 * It renders itself as text.
 */
public class ScanReport {

    /**
     * One mapper is shared by all reports. Jdk8Module lets Optional values in the report serialize
     * as their contents, and INDENT_OUTPUT spreads the JSON over several lines.
     */
    private static final ObjectMapper REPORT_MAPPER = new ObjectMapper()
            .registerModule(new Jdk8Module())
            .enable(SerializationFeature.INDENT_OUTPUT);

    private final MatchResponse matchResponse;
    private final Report report;
    private final Commons.VulnLevels failOnLevel;
    /**
     * Null means no vulnerable methods were looked for, which differs from 0 found.
     */
    private final Integer vulnerableMethods;

    public ScanReport(@Nonnull MatchResponse matchResponse,
                      @Nonnull Report report,
                      @Nonnull Commons.VulnLevels failOnLevel,
                      @Nullable Integer vulnerableMethods) {
        this.matchResponse = matchResponse;
        this.report = report;
        this.failOnLevel = failOnLevel;
        this.vulnerableMethods = vulnerableMethods;
    }

    public MatchResponse getMatchResponse() {
        return matchResponse;
    }

    public Commons.VulnLevels getFailOnLevel() {
        return failOnLevel;
    }

    @Nullable
    public Integer getVulnerableMethods() {
        return vulnerableMethods;
    }

    /**
     * One line per vulnerability of each matched library, most severe first; VERBOSE adds the
     * composed report as JSON.
     */
    public void render(PrintStream out, Verbosity verbosity) {
        // Counts only the libraries that print at least one line, while the summary's first number
        // counts all components.
        int vulnerableLibraries = 0;
        out.println("Scan ID: " + matchResponse.getScanId());
        for (LibraryMatchWithArtifactsApiModel match : matchResponse.getComponents()) {
            final LibraryModel library = match.getComponent();
            // A component without a library model or without artifacts prints nothing and is not
            // counted as vulnerable.
            if (library == null || match.getArtifacts() == null || match.getArtifacts().isEmpty()) {
                continue;
            }
            vulnerableLibraries++;
            // The version column is empty when the evidence or its coordinates are missing.
            final String version = match.getEvidence() != null && match.getEvidence().getCoordinates() != null
                    ? match.getEvidence().getCoordinates().getVersion() : "";
            // Sorting by score and then reversing puts the highest score first, so artifacts
            // scored 5.3, 9.8 and 7.5 print as 9.8, 7.5, 5.3. The format pads severity to 8
            // characters and the CVE to 16, and shows the score with one decimal in 4 characters.
            match.getArtifacts().stream()
                    .sorted(Comparator.comparing((LibraryArtifactApiModel a) -> score(a)).reversed())
                    .forEach(artifact -> out.println(String.format("  %-8s %4.1f  %-16s %s %s  %s%s",
                            Commons.determineSeverity(artifact), score(artifact), cve(artifact),
                            libraryName(library), version, artifact.getTitle(), fix(artifact))));
        }
        // The third number comes from the response's countVulnerableComponents, not from the lines
        // this loop printed.
        out.println(String.format("Libraries matched: %d, vulnerable: %d, vulnerabilities: %d",
                matchResponse.getComponents().size(), vulnerableLibraries,
                matchResponse.countVulnerableComponents()));
        if (verbosity == Verbosity.VERBOSE) {
            // A serialization failure is printed in place of the JSON and does not propagate out
            // of render.
            try {
                out.println(REPORT_MAPPER.writeValueAsString(report));
            } catch (JsonProcessingException e) {
                out.println("The report could not be written: " + e.getMessage());
            }
        }
    }

    private static float score(LibraryArtifactApiModel artifact) {
        // Prefers the NVD CVSS3 score, then the second CVSS3 score, then 0. For example, an empty
        // NVD score and a second score of 7.5 give 7.5, which is the value both sorting and the
        // score column use.
        return artifact.getNvdCvss3Score().orElse(artifact.getSrcclrCvss3Score().orElse(0f));
    }

    private static String cve(LibraryArtifactApiModel artifact) {
        // Needs both year and digits: if either is null the column is empty; otherwise year 2020
        // and digits 1234 give CVE-2020-1234.
        return artifact.getCveYear() == null || artifact.getCveDigits() == null
                ? "" : "CVE-" + artifact.getCveYear() + "-" + artifact.getCveDigits();
    }

    private static String libraryName(LibraryModel library) {
        // coordinate2 is added after a colon only when it is present, so "a" and "b" give "a:b",
        // and "a" with null gives "a".
        return library.getCoordinate2() == null
                ? library.getCoordinate1() : library.getCoordinate1() + ":" + library.getCoordinate2();
    }

    private static String fix(LibraryArtifactApiModel artifact) {
        // Takes the first non-null, non-empty update-to version across all the components' version
        // ranges, in stream order. When none is found the column is empty; otherwise it reads "
        // (update to 2.0)" for version 2.0.
        final Optional<String> update = artifact.getArtifactComponents().stream()
                .map(ArtifactComponent::getVersionRanges)
                .flatMap(ranges -> ranges.stream())
                .map(VersionRange::getUpdateToVersion)
                .filter(v -> v != null && !v.isEmpty())
                .findFirst();
        return update.map(v -> " (update to " + v + ")").orElse("");
    }
}
