/*
 * Read-only report that holds Dockerfile scan reports and remarks. Jackson deserializes it through
 * the nested Builder, which adds nothing to its parent.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonDeserialize(builder = ContainerConfigScanReport.Builder.class)
public interface ContainerConfigScanReport {


    List<DockerfileScanReport> dockerfileScanReports();

    String remarks();

    class Builder extends ContainerConfigScanReport_Builder {
    }
}
