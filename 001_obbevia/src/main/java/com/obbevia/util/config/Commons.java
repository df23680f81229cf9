/*
 * Helpers that turn scan data into levels. A CVSS score maps to a Severity by fixed thresholds,
 * and an artifact's score is first chosen from its NVD or srcclr CVSS3 value. An Evidence's paths
 * decide whether a dependency is direct, transitive or both. VulnLevels pairs each level with a
 * process exit value, zero for NEVER.
 */
package com.obbevia.util.config;

import com.google.common.collect.Iterables;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

public class Commons {

    public static final float LOW_SEVERITY_THESHOLD = 4.0F;
    public static final float MEDIUM_SEVERITY_THESHOLD = 7.0F;
    public static final float HIGH_SEVERITY_THESHOLD = 9.0F;

    public static final int NON_ERROR_VALUE = 0;

    /**
     * Severity levels derived from CVSS scores.
     */
    public enum Severity {
        Low,
        Medium,
        High,
        Critical
    }

    /**
     * Vulnerability levels with their exit values.
     */
    public enum VulnLevels {
        NEVER(NON_ERROR_VALUE),
        // Following values must be negative integers
        LOW(-1),
        MEDIUM(-2),
        HIGH(-3),
        CRITICAL(-4),
        METHODS(-5);

        private final int exitValue;

        VulnLevels(int exitValue) {
            this.exitValue = exitValue;
        }

        public int getExitValue() {
            return exitValue;
        }
    }

    /**
     * Thresholds are exclusive upper bounds checked in rising order: 3.9 gives Low, 4.0 and 6.9
     * give Medium, 7.0 gives High, and 9.0 or more gives Critical.
     */
    public static Severity determineSeverity(final float cvss) {
        Severity severity;
        if (cvss < Commons.LOW_SEVERITY_THESHOLD) {
            severity = Severity.Low;
        } else if (cvss < Commons.MEDIUM_SEVERITY_THESHOLD) {
            severity = Severity.Medium;
        } else if (cvss < Commons.HIGH_SEVERITY_THESHOLD) {
            severity = Severity.High;
        } else {
            severity = Severity.Critical;
        }
        return severity;
    }

    /**
     * The NVD score wins when present, else the srcclr score. With neither, the fallback is 0
     * times 0f, which is 0.0 and maps to Low.
     */
    public static Severity determineSeverity(final LibraryArtifactApiModel artifact) {
        Optional<Float> srcclrCvss3Score = artifact.getSrcclrCvss3Score();
        Optional<Float> nvdCvss3Score = artifact.getNvdCvss3Score();

        float cvss = nvdCvss3Score
                .orElseGet(() -> srcclrCvss3Score
                        .orElse(NON_ERROR_VALUE* 0f));

        return determineSeverity(cvss);
    }



    public enum DependencyMode {
         DIRECT,
         TRANSITIVE,
         BOTH
    }

    /**
     * An empty dependency path marks a direct path and any other path a transitive one. The loop
     * stops as soon as both kinds are seen. If the evidence has no paths, the set stays empty and
     * the result is BOTH, not DIRECT.
     */
    public static DependencyMode determineDependencyMode(final Evidence evidence) {
        final Set<DependencyMode> componentDependencyModes = EnumSet.noneOf(DependencyMode.class);
        for (EvidencePath evidencePath : evidence.getEvidencePaths()) {
            final DependencyMode dependencyMode = evidencePath.getDependencyPath().isEmpty()
                    ? DependencyMode.DIRECT
                    : DependencyMode.TRANSITIVE;
            componentDependencyModes.add(dependencyMode);

            if (componentDependencyModes.size() > 1)
                break;
        }

        return componentDependencyModes.size() == 1
                ? Iterables.getOnlyElement(componentDependencyModes)
                : DependencyMode.BOTH;
    }

    /**
     * BOTH counts as direct, so this returns true for a component reached both ways, and also for
     * evidence with no paths at all.
     */
    public static boolean isDirect(Evidence evidence) {

        DependencyMode mode = Commons.determineDependencyMode(evidence);

        return mode == DependencyMode.BOTH || mode == DependencyMode.DIRECT;
    }
}
