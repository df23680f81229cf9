/*
 * Identifies one component instance inside a VersionRange by numeric id and hash, as a
 * Jackson-mapped, Serializable value with plain accessors.
 */
package com.obbevia.api.data.artifact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionRangeComponentInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so an id missing from the JSON reads as 0 rather than null; the class has
     * no equals override, so instances compare by identity.
     */
    @JsonProperty private long componentInstanceId;
    @JsonProperty private String componentInstanceHash;

    public long getComponentInstanceId() {
        return componentInstanceId;
    }

    public void setComponentInstanceId(long componentInstanceId) {
        this.componentInstanceId = componentInstanceId;
    }

    public String getComponentInstanceHash() {
        return componentInstanceHash;
    }

    public void setComponentInstanceHash(String componentInstanceHash) {
        this.componentInstanceHash = componentInstanceHash;
    }
}
