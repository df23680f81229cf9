package com.obbevia.api.data.methods;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.analytics.AgentRuntimeData;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The vulnerable methods found in a scan, with the runtime data of the agent that found them, as
 * uploaded to the server. Jackson builds instances through Builder.
 */
@JsonDeserialize(builder = InstanceVulnMethodUpload.Builder.class)
public interface InstanceVulnMethodUpload {

    List<InstanceVulnMethod> getVulnMethods();

    @Nullable
    AgentRuntimeData getAgentRuntimeData();

    /**
     * Builder class for {@link InstanceVulnMethodUpload}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Builder extends InstanceVulnMethodUpload_Builder {}
}
