package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * The update advice for each library of a scan. Deserialization goes through Builder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UpdateAdvisorReport.Builder.class)
public interface UpdateAdvisorReport {

    List<UpdateAdvice> getUpdateAdvices();

    public class Builder extends UpdateAdvisorReport_Builder {
    }
}
