/*
 * Tests how DefaultLifecycle.configure chooses the API token and URL between environment variables
 * and the Maven Config. A local server from ApiStandInServer accepts only good-token. The env map
 * is passed as a lookup function, and every configure call here is expected to end in
 * MojoFailureException, whose message shows which values were used.
 */
package com.obbevia.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.settings.Settings;
import org.junit.jupiter.api.Test;

import stubs.api.ApiStandInServer;

class DefaultLifecycleTest {

    /**
     * maven-token and the port-1 loopback URL never match the test server, so a failure that comes
     * from the server means other values won.
     */
    private static Config.Builder config() {
        return Config.builder().withLogger(new SystemStreamLog()).withSettings(new Settings())
                .withApiToken("maven-token").withApiURL(URI.create("http://127.0.0.1:1"));
    }

    private static String configureAndFail(Config config, Map<String, String> env) {
        DefaultLifecycle lifecycle = new DefaultLifecycle(config);
        // env::get returns null for any absent key, so a missing map entry reaches configure as an
        // unset variable.
        return assertThrows(MojoFailureException.class, () -> lifecycle.configure(env::get)).getMessage();
    }

    /**
     * The licence stand-in always refuses, so configure ends at the licence check: a refusal means the
     * stand-in's address and token were used, anything else that the other values were.
     */
    @Test
    void environmentBeatsMavenParametersUnlessOnlyMavenParamsAreWanted() throws Exception {
        // The server is started on port 0, and getPort gives the port its URL must use.
        try (ApiStandInServer server = ApiStandInServer.start(0, "good-token")) {
            String standIn = "http://127.0.0.1:" + server.getPort();
            Map<String, String> env = new HashMap<>();
            env.put("SRCCLR_API_TOKEN", "good-token");
            env.put("SRCCLR_API_URL", standIn);

            // The environment values beat the Config's, so good-token reaches the server, which
            // answers with PAYMENT_REQUIRED.
            assertTrue(configureAndFail(config().build(), env).contains("PAYMENT_REQUIRED"));
            // With only Maven parameters wanted, maven-token and port 1 are used, and the result
            // is the generic licence message instead.
            assertEquals("Could not acquire Team license data.",
                    configureAndFail(config().withUseOnlyMavenParams(true).build(), env));
            // With an empty environment, the Config values alone decide, and since they point at
            // the server the refusal comes back.
            assertTrue(configureAndFail(config().withApiToken("good-token").withApiURL(URI.create(standIn)).build(),
                    new HashMap<>()).contains("PAYMENT_REQUIRED"));
        }
    }

    @Test
    void missingTokenFailsTheBuild() {
        Map<String, String> env = new HashMap<>();
        // A token of a single space in the environment, with none in the Config, is expected to
        // count as no token.
        env.put("SRCCLR_API_TOKEN", " ");
        String message = configureAndFail(config().withApiToken(null).build(), env);
        assertTrue(message.contains("an apiToken was not provided"), message);
    }

    @Test
    void aTokenTheServiceRefusesFailsTheLicenceCheck() throws Exception {
        try (ApiStandInServer server = ApiStandInServer.start(0, "good-token")) {
            Config config = config().withApiToken("bad-token")
                    .withApiURL(URI.create("http://127.0.0.1:" + server.getPort())).build();
            // The server rejects bad-token, which ends in the generic licence message rather than
            // PAYMENT_REQUIRED.
            assertEquals("Could not acquire Team license data.", configureAndFail(config, new HashMap<>()));
        }
    }
}
