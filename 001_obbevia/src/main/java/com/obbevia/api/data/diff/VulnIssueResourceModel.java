/*
 * Describes a vulnerability found on a library as an interface that extends the library-issue
 * model and that Jackson deserializes through the nested Builder.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.artifact.CVEStatus;

import java.util.Date;

import javax.annotation.Nullable;

@JsonDeserialize(builder = VulnIssueResourceModel.Builder.class)
public interface VulnIssueResourceModel extends LibraryIssueResourceModel {

    long getArtifactId();

    String getTitle();

	/**
	 * CVSS is a boxed Float here, so it may be null, unlike the primitive float in
	 * VulnResourceModel.
	 */
	@Nullable
    Float getCvss();

    @Nullable
    String getCve();

    CVEStatus getCveStatus();

    @Nullable
    Date getDisclosureDateUtc();

    @Nullable
    Boolean getVulnMethods();
    
    ArtifactSeverity getArtifactSeverity();

    /**
     * {@link Builder} implementation for {@link VulnIssueResourceModel}.
     */
    public static class Builder extends
            VulnIssueResourceModel_Builder {
    }

}
