/*
 * Describes the outcome of a diff: the DiffQuery that produced it plus paired collections of added
 * and removed libraries, vulnerabilities and licenses, and fixed and introduced license,
 * out-of-date and vulnerability issues.
 */
package com.obbevia.api.data.diff;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collection;

/**
 * Jackson builds instances through the nested Builder, since an interface has no constructor to
 * call.
 */
@JsonDeserialize(builder = DiffResponse.Builder.class)
public interface DiffResponse {
    DiffQuery getDiffQuery();

    Collection<LibraryResourceModel> getLibrariesAdded();

    Collection<LibraryResourceModel> getLibrariesRemoved();

    Collection<VulnResourceModel> getVulnerabilitiesAdded();

    Collection<VulnResourceModel> getVulnerabilitiesRemoved();

    Collection<LicenseResourceModel> getLicensesAdded();

    Collection<LicenseResourceModel> getLicensesRemoved();

    Collection<LicenseIssueResourceModel> getLicenseIssuesFixed();

    Collection<LicenseIssueResourceModel> getLicenseIssuesIntroduced();

    Collection<OutOfDateIssueResourceModel> getOutOfDateIssuesFixed();

    Collection<OutOfDateIssueResourceModel> getOutOfDateIssuesIntroduced();

    Collection<VulnIssueResourceModel> getVulnIssuesFixed();

    Collection<VulnIssueResourceModel> getVulnIssuesIntroduced();

    class Builder extends DiffResponse_Builder {
    }
}
