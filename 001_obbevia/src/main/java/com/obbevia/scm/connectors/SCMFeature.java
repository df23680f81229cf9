/*
 * Capabilities that a connector can advertise through its feature set.
 */
package com.obbevia.scm.connectors;

public enum SCMFeature {
    LIST_REPOSITORIES,
    PULL_INDIVIDUAL_FILES,
    @Deprecated
    ORGANIZATIONS,
    AGGREGATORS,
    LIST_FILES,
    SEARCH,
    API_LIMITS,
    WEBHOOKS
}
