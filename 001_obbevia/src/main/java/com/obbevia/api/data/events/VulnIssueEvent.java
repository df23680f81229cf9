/*
 * Event message that adds a collection of vulnerability issues to the repo, workspace and org
 * context kept by EventMessage.
 */
package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;

public class VulnIssueEvent extends EventMessage {

    @JsonProperty
    Collection<IssueModel.Vuln> issues;

    public VulnIssueEvent(
        Event event,
        Collection<IssueModel.Vuln> issues,
        RepoModel repo,
        WorkspaceModel workspace,
        OrgModel org
    ) {
        super(event, repo, workspace, org, null);
        this.issues = issues;
    }

    /**
     * Leaves issues null until a deserializer sets the annotated field.
     */
    public VulnIssueEvent() {
    }

    public Collection<IssueModel.Vuln> getIssues() {
        return issues;
    }
}
