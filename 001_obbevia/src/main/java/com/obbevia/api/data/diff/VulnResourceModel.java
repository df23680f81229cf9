/*
 * Describes one vulnerability together with its library name, coordinates, version and commit hash
 * as an interface that Jackson deserializes through the nested Builder.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.artifact.CVEStatus;

import java.util.Date;

import javax.annotation.Nullable;

@JsonDeserialize(builder = VulnResourceModel.Builder.class)
public interface VulnResourceModel {

    String getId();

    String getTitle();

    /**
     * Primitive float, so a CVSS value here can never be null, unlike the nullable getters for the
     * other optional fields.
     */
    float getCvss();

    @Nullable
    String getCve();

    CVEStatus getCveStatus();

    @Nullable
    String getLibraryName();

    @Nullable
    String getCoord1();

    @Nullable
    String getCoord2();

    @Nullable
    String getLibraryVersion();

    @Nullable
    Date getDisclosureDateUtc();

    @Nullable
    Boolean getVulnMethods();
    
    @Nullable
    String getCommitHash();
    
    ArtifactSeverity getArtifactSeverity();

    /**
     * {@link Builder} implementation for {@link VulnResourceModel}.
     */
    public static class Builder extends VulnResourceModel_Builder {
    }

}
