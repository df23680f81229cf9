/*
 * Report contract that exposes the scanned file path. Jackson writes a short class name into a
 * className property to pick the concrete type, and deserializes through the nested Builder.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, property = "className")
@JsonDeserialize(builder = ContainerConfigScanReportModel.Builder.class)
public interface ContainerConfigScanReportModel {


    /**
     * Path to the file that was scanned.
     */
    String filepath();


    class Builder extends ContainerConfigScanReportModel_Builder {
    }
}
