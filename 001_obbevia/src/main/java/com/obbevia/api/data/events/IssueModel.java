/*
 * Describes one issue as a read-only value that Jackson builds from JSON through a builder. The
 * generated builder superclasses track which required properties have been set. The Vuln builder
 * presets the type to VULN, so vulnerability JSON need not carry it.
 */
package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonTypeId;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.issues.IssueType;

import java.net.URI;
import java.util.Optional;

@JsonDeserialize(builder = IssueModel.Builder.class)
public interface IssueModel {

    /**
     * Marks the type as this hierarchy's type id.
     */
    @JsonTypeId
    IssueType getType();

    long getId();

    IssueStatus getStatus();

    Optional<URI> getIssueUrl();

    enum IssueStatus {
        NEW, UPDATED, RESOLVED
    }

    class Builder extends IssueModel_Builder {}

    @JsonDeserialize(builder = IssueModel.Vuln.Builder.class)
    interface Vuln extends IssueModel {

        Object getVuln();

        class Builder extends IssueModel_Vuln_Builder {
            public Builder() {
                super();
                setType(IssueType.VULN);
            }
        }
    }
}
