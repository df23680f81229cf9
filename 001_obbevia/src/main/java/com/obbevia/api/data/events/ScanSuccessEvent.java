/*
 * Bundles a successful scan's details with the event, repo, workspace, org and user data that
 * EventMessage holds; Jackson builds the nested ScanModel through its Builder.
 */
package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.net.URI;
import java.util.Optional;

public class ScanSuccessEvent extends EventMessage {

    @JsonProperty
    ScanModel scan;

    @JsonDeserialize(builder = ScanModel.Builder.class)
    public interface ScanModel {
        long getId();
        Optional<String> getCommit();
        Optional<String> getBranch();
        Optional<String> getTag();
        URI getReportLink();

        int getVulnIssuesCount();
        int getOutofDateIssuesCount();
        int getLicenseIssuesCount();

        public static class Builder extends ScanSuccessEvent_ScanModel_Builder {}
    }

    public ScanSuccessEvent(Event event, ScanModel scan, RepoModel repo, WorkspaceModel workspace, OrgModel org, UserModel user) {
        super(event, repo, workspace, org, user);
        this.scan = scan;
    }
    /**
     * Leaves scan null; Jackson can fill it through the annotated field.
     */
    public ScanSuccessEvent() {
        super();
    }

    public ScanModel getScan() {
        return scan;
    }
}
