package com.obbevia.plugins;

import com.obbevia.api.client.ObbeViaClient;

import java.util.List;

import org.apache.maven.settings.Proxy;

/**
 * Helpers for the Maven goal.
 */
final class Utils {

    private Utils() {}

    /**
     * Sends the client's requests through the first active proxy of the Maven settings; with none
     * the builder is left as it is.
     */
    static void maybeSetProxy(ObbeViaClient.Builder builder, List<Proxy> proxies) {
        if (proxies == null) {
            return;
        }
        for (Proxy proxy : proxies) {
            if (proxy.isActive()) {
                builder.withProxy(proxy.getHost(), proxy.getPort(), proxy.getUsername(), proxy.getPassword());
                return;
            }
        }
    }
}
