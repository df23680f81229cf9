/*
 * Carries one topic event as a JSON-mappable message: an event tag plus the repo, workspace,
 * organization and user it concerns. Jackson reads the "event" property to pick the concrete
 * class, and the same value also fills the event field. The static factories fill scopes from
 * narrow to wide: a repo event passes all four parts, a workspace event leaves repo null, and an
 * org event leaves both repo and workspace null. The getters then return the parts that may be
 * missing as Optional.
 */
package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeId;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Optional;

/**
 * Base class for all topic event messages.
 * The {@code project} field corresponds to a single repo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        visible = true,
        property = "event",
        defaultImpl = EventMessage.class)
@JsonSubTypes({
        // Both vulnerability names map to one class, so only the event field tells discovery from
        // change. Any other Event name, such as REPO_DELETED, yields a plain EventMessage through
        // defaultImpl.
        @JsonSubTypes.Type(value = ScanSuccessEvent.class, name = "SCAN_SUCCESS"),
        @JsonSubTypes.Type(value = VulnIssueEvent.class, name = "VULN_ISSUES_DISCOVERED_AFTER_SCAN"),
        @JsonSubTypes.Type(value = VulnIssueEvent.class, name = "VULN_ISSUES_CHANGED_AFTER_SCAN"),
})
public class EventMessage {

    // On write, this field supplies the type id; with visible=true, Jackson also copies the id
    // back into it on read.
    @JsonProperty
    @JsonTypeId
    Event event;

    // Serialized under the JSON name "project" rather than "repo".
    @JsonProperty("project")
    RepoModel repo;

    @JsonProperty
    OrgModel organization;

    @JsonProperty
    WorkspaceModel workspace;

    @JsonProperty
    UserModel user;


    public static EventMessage repoEvent(Event event, RepoModel repo, WorkspaceModel workspace, OrgModel org, UserModel user) {
        return new EventMessage(event, repo, workspace, org, user);
    }

    public static EventMessage workspaceEvent(Event event, WorkspaceModel workspace, OrgModel org, UserModel user) {
        return new EventMessage(event, null, workspace, org, user);
    }

    public static EventMessage orgEvent(Event event, OrgModel org, UserModel user) {
        return new EventMessage(event, null, null, org, user);
    }

    // No argument is checked, so any part, including event, may be null.
    public EventMessage(Event event, RepoModel repo, WorkspaceModel workspace, OrgModel organization, UserModel user) {
        this.event = event;
        this.repo = repo;
        this.organization = organization;
        this.workspace = workspace;
        this.user = user;
    }

    // Lets Jackson create an empty instance and fill the annotated fields directly.
    public EventMessage() {
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EventMessage{");
        sb.append("event='").append(event).append('\'');
        sb.append(", repo='").append(repo).append('\'');
        sb.append(", organization='").append(organization).append('\'');
        sb.append(", workspace='").append(workspace).append('\'');
        sb.append(", user='").append(user).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public Event getEvent() {
        return event;
    }

    // Repo, workspace and user are wrapped because the factories may leave them null. Organization
    // is returned as is and is null if it was passed or parsed as null.
    public Optional<RepoModel> getRepo() {
        return Optional.ofNullable(repo);
    }

    public OrgModel getOrganization() {
        return organization;
    }

    public Optional<WorkspaceModel> getWorkspace() {
        return Optional.ofNullable(workspace);
    }

    public Optional<UserModel> getUser() {
        return Optional.ofNullable(user);
    }

    // The only mutator, so a user can be attached after construction or after deserialization.
    public void setUser(UserModel user) {
        this.user = user;
    }
}
