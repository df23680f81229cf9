/*
 * Maps an SCM type to a new connector. Cloud GitHub ignores the endpoint. Enterprise throws
 * IllegalArgumentException when the endpoint is null. Stash receives only the endpoint, so the
 * proxy is not used. Any other type yields null.
 */
package com.obbevia.scm.connectors;

import com.obbevia.scm.core.SCMType;

import java.net.Proxy;

/**
 * Factory for providing a SCMConnector.
 */
public final class SCMConnectorFactory {
    private SCMConnectorFactory() {
    }

    public static SCMConnector createConnector(final SCMType type, final String endpoint, final Proxy proxy) {
        switch (type) {
            case GITHUB:
                return new GithubConnector(proxy);
            case GITHUBENTERPRISE:
                if (endpoint == null) {
                    throw new IllegalArgumentException("GitHub Enterprise requires an endpoint");
                }
                return new GithubEnterpriseConnector(endpoint, proxy);
            case STASH:
                return new StashConnector(endpoint);
            default:
                return null;
        }
    }
}
