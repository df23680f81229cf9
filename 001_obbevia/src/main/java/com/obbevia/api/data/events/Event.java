package com.obbevia.api.data.events;

/**
 * All topic messages includs org, user, and repo information where available
 */
public enum Event {

    VULN_ISSUES_DISCOVERED_AFTER_SCAN("repo.issues.vuln.discover"),
    VULN_ISSUES_CHANGED_AFTER_SCAN("repo.issues.vuln.change"),
    SCAN_SUCCESS("scan.success"),
    REPO_DELETED("repo.deleted"),
    WORKSPACE_DELETED("workspace.deleted"),
    ORG_DELETED("org.deleted");

    /**
     * Consumers use this dotted key as the topic routing key. The JSON "event" property carries
     * the constant name instead.
     */
    private final String routingKey;

    Event(String routingKey) {
        this.routingKey = routingKey;
    }

    public String getRoutingKey() {
        return routingKey;
    }
}
