/*
 * Describes a Dockerfile scan report for JSON use: a list of issues, each with optional line
 * range, instruction, value and description text, plus one violation that has a type, section,
 * recommendation and optional reference URL. Each interface names its nested Builder for Jackson
 * to use when creating instances from JSON.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import javax.annotation.Nullable;

@JsonDeserialize(builder = DockerfileScanReport.Builder.class)
public interface DockerfileScanReport extends ContainerConfigScanReportModel {
    List<DockerfileScanIssue> issues();

    /**
     * Inner class for builder
     */
    public static class Builder extends DockerfileScanReport_Builder {
    }

    @JsonDeserialize(builder = DockerfileScanIssue.Builder.class)
    interface DockerfileScanIssue {
        @Nullable Integer startLineNumber();
        @Nullable Integer endLineNumber();
        @Nullable String instruction();
        @Nullable String value();
        @Nullable String description();
        DockerfileScanViolation violation();

        /**
         * Inner class for builder
         */
        public static class Builder extends DockerfileScanReport_DockerfileScanIssue_Builder {
        }

        @JsonDeserialize(builder = DockerfileScanViolation.Builder.class)
        interface DockerfileScanViolation {
            String type();
            String section();
            @Nullable String referenceUrl();
            String recommendation();

            /**
             * Inner class for builder
             */
            public static class Builder extends DockerfileScanReport_DockerfileScanIssue_DockerfileScanViolation_Builder {
            }
        }
    }
}
