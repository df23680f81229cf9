/*
 * Connects to a GitHub Enterprise server. The endpoint is required and is normalised to /api/v3 by
 * the parent constructor. The class reports its own description and type and supplies a custom
 * HttpConnector. Because gh() prefers that connector over the builder's proxy, the connector opens
 * each connection through the inherited proxy itself and adds a preview Accept header to every
 * request.
 */
package com.obbevia.scm.connectors;

import com.obbevia.scm.core.SCMType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.kohsuke.github.HttpConnector;

public final class GithubEnterpriseConnector extends GithubConnector {
    private static final String ENABLE_ORG_WEBHOOKS_API_ACCEPT_HEADER =
            "application/vnd.github.sersi-preview+json";

    public GithubEnterpriseConnector(final String endpointUrl, final Proxy proxy) {
        super(endpointUrl, proxy);
    }

    @Override
    public String getConnectorDescription() {
        return "Connector for the Github Enterprise API.";
    }

    @Override
    public SCMType getConnectorType() {
        return SCMType.GITHUBENTERPRISE;
    }

    @Override
    HttpConnector customConnector() {
        return new HttpConnector() {
            @Override
            public HttpURLConnection connect(final URL url) throws IOException {
                final URLConnection connection = proxy == null
                    ? url.openConnection()
                    : url.openConnection(proxy);
                // preview media type that enables the organization webhooks API
                connection.setRequestProperty("Accept", ENABLE_ORG_WEBHOOKS_API_ACCEPT_HEADER);
                return (HttpURLConnection) connection;
            }
        };
    }
}
