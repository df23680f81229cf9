/*
 * Turns a scan report and a map of scan attributes into a process exit value and a readable
 * message, all computed once in the constructor. The report's failOn level picks one of three
 * paths. NEVER takes the level's own exit value. METHODS fails only when vulnerable methods were
 * counted. Any other level is converted to a severity threshold and fails when vulnerable methods
 * or vulnerable artifacts at or above that threshold are found. The FAIL_ON_UNFIXABLE attribute
 * decides whether artifacts of libraries with no update version still count.
 */
package com.obbevia.util.config;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.artifact.ArtifactComponent;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;
import com.obbevia.api.data.artifact.VersionRange;
import com.obbevia.api.data.evidence.LibraryModel;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.util.io.renderers.ScanReport;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * This class is immutable and maintains the scan results information.
 */
@Immutable
public final class ScanResultsValue {
    private static final String FAILON_MSG_FORMAT =
            "FailOn level set to %s.";
    private static final String REASON_FORMAT =
            "Found %s vulnerabilities equal or higher than %s severity, and %s vulnerable methods.";
    private static final String REASON_METHODS_FORMAT =
            "Found %s vulnerable methods.";
    private static final String FAIL_ON_UNFIXABLE = "FAIL_ON_UNFIXABLE";

    /**
     * Defaults to true when the key is absent. Any other value is turned into a string and parsed
     * with Boolean.parseBoolean, so only "true" (ignoring case) gives true; for example "yes"
     * gives false.
     */
    private static boolean failOnUnfixable(ImmutableMap<String, Object> scanAttributes) {
        boolean failOnUnfixable = true;
        Object key = scanAttributes.get(FAIL_ON_UNFIXABLE);
        if (key != null) {
            failOnUnfixable = Boolean.parseBoolean(key.toString());
        }

        return failOnUnfixable;
    }

    /**
     * A library is fixable only if every version range, in every component of every artifact,
     * names a non-empty update version. One null or empty range makes the whole library unfixable,
     * while a library with no ranges at all stays fixable.
     */
    protected static boolean isFixable(LibraryMatchWithArtifactsApiModel artifact) {
        boolean isFixable = true;

        for (LibraryArtifactApiModel art: artifact.getArtifacts()) {
            for (ArtifactComponent comp: art.getArtifactComponents()) {
                for (VersionRange range: comp.getVersionRanges()) {
                        isFixable &= !Strings.isNullOrEmpty(range.getUpdateToVersion());
                }
            }
        }
        return isFixable;
    }

    private final ScanReport scanReport;
    private final ImmutableMap<String, Object> scanAttributes;
    /**
     * Written only by setExitValueAndMessage during construction; nothing else changes it
     * afterwards.
     */
    private int exitValue;
    private String message = "";

    public ScanResultsValue(
            @Nonnull final ScanReport scanReport,
            @Nonnull final ImmutableMap<String, Object> scanAttributes
    ) throws Exception {
        this.scanReport = scanReport;
        this.scanAttributes = scanAttributes;
        // Must run after both fields are assigned, because it reads scanReport and scanAttributes.
        this.setExitValueAndMessage();
    }

    public int getExitValue() { return this.exitValue; }

    public String getMessage() { return this.message; }

    private void setExitValueAndMessage() throws Exception {
        Commons.VulnLevels failOn = this.scanReport.getFailOnLevel();
        if (failOn.equals(Commons.VulnLevels.NEVER)) {
            this.exitValue = failOn.getExitValue();
            this.message = String.format(FAILON_MSG_FORMAT, failOn);
        }
        else if (failOn.equals(Commons.VulnLevels.METHODS)) {
            int vulnMethods = this.countVulnMethods();
            // For example, 3 vulnerable methods give the level's exit value, and 0 give exit value
            // 0.
            this.exitValue = (vulnMethods > 0) ? failOn.getExitValue(): 0;

            String levelMsg = String.format(FAILON_MSG_FORMAT, failOn);
            String reasonMsg = String.format(REASON_METHODS_FORMAT, vulnMethods);
            this.message = levelMsg + " " + reasonMsg;
        }
        else {
            // Throws for levels that have no severity. The exception leaves the constructor, so no
            // object is created.
            Commons.Severity severity = this.convertFailOnToSeverity(failOn);
            int vulnMethods = this.countVulnMethods();
            int equalOrHigherLevelVulns =
                    this.countVulnsEqualOrHigherThan(severity, failOnUnfixable(this.scanAttributes));

            // Either count alone triggers failure. For example, threshold High with 0 methods and
            // 2 Critical artifacts still yields the level's exit value.
            this.exitValue = (vulnMethods > 0 || equalOrHigherLevelVulns > 0) ? failOn.getExitValue(): 0;

            String levelMsg = String.format(FAILON_MSG_FORMAT, failOn);
            String reasonMsg =
                    String.format(REASON_FORMAT, equalOrHigherLevelVulns, severity, vulnMethods);
            this.message = levelMsg + " " + reasonMsg;
        }
    }

    /**
     * A missing (null) vulnerable-method count is treated as zero.
     */
    private int countVulnMethods() {
        return (this.scanReport.getVulnerableMethods() == null) ?
                0: this.scanReport.getVulnerableMethods().intValue();
    }

    /**
     * Counts artifacts rather than libraries, so one library with two qualifying artifacts adds 2.
     * Entries whose component is null are skipped entirely, and artifacts of unfixable libraries
     * count only when failOnUnfixable is true.
     */
    private int countVulnsEqualOrHigherThan(Commons.Severity severityThreshold, boolean failOnUnfixable) {
        int count = 0;
        MatchResponse matchResponse = this.scanReport.getMatchResponse();

        for (LibraryMatchWithArtifactsApiModel libWithArt : matchResponse.getComponents()) {
            final LibraryModel component = libWithArt.getComponent();
            if (component == null) continue;

            final boolean isFixable = isFixable(libWithArt);
            final Set<LibraryArtifactApiModel> artifacts = libWithArt.getArtifacts();
            for (final LibraryArtifactApiModel artifact : artifacts) {
                Commons.Severity artifactSeverity = Commons.determineSeverity(artifact);
                // A result of zero or more means at or above the threshold in Severity's ordering,
                // so the threshold severity itself is counted.
                if (artifactSeverity.compareTo(severityThreshold) >= 0
                        && (isFixable || failOnUnfixable)) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Maps LOW, MEDIUM, HIGH and CRITICAL to the matching Severity; any other level falls through
     * to the exception.
     */
    private Commons.Severity convertFailOnToSeverity(final Commons.VulnLevels failOn) throws Exception {
        if (failOn.equals(Commons.VulnLevels.LOW)) {
            return Commons.Severity.Low;
        }
        if (failOn.equals(Commons.VulnLevels.MEDIUM)) {
            return Commons.Severity.Medium;
        }
        if (failOn.equals(Commons.VulnLevels.HIGH)) {
            return Commons.Severity.High;
        }
        if (failOn.equals(Commons.VulnLevels.CRITICAL)) {
            return Commons.Severity.Critical;
        }
        throw new Exception("No conversion from FailOn level " + failOn + " to Severity.");
    }
}
