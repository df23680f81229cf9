package com.obbevia.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.util.config.ScanConfig;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.settings.Settings;
import org.junit.jupiter.api.Test;

import stubs.api.ApiStandInServer;

class DefaultLifecycleTest {

    private static Config.Builder config() {
        return Config.builder().withLogger(new SystemStreamLog()).withSettings(new Settings())
                .withLicenseProvided(true).withApiToken("maven-token").withApiURL(URI.create("http://127.0.0.1:1"))
                .withProjectName("maven-name");
    }

    private static ScanConfig configure(Config config, Map<String, String> env) throws MojoFailureException {
        DefaultLifecycle lifecycle = new DefaultLifecycle(config);
        lifecycle.configure(env::get);
        return lifecycle.getScanConfig();
    }

    @Test
    void environmentBeatsMavenParametersUnlessOnlyMavenParamsAreWanted() throws Exception {
        Map<String, String> env = new HashMap<>();
        ScanConfig maven = configure(config().build(), env);
        assertEquals("maven-token", maven.getApiToken());
        assertEquals(URI.create("http://127.0.0.1:1"), maven.getApiURL());
        assertEquals("maven-name", maven.getProjectName());

        env.put("SRCCLR_API_TOKEN", "env-token");
        env.put("SRCCLR_API_URL", "http://127.0.0.1:2");
        env.put("SRCCLR_SCM_URI", "uri-name");
        ScanConfig fromEnv = configure(config().build(), env);
        assertEquals("env-token", fromEnv.getApiToken());
        assertEquals(URI.create("http://127.0.0.1:2"), fromEnv.getApiURL());
        assertEquals("uri-name", fromEnv.getProjectName());

        env.put("SRCCLR_SCM_NAME", "scm-name");
        assertEquals("scm-name", configure(config().build(), env).getProjectName());

        ScanConfig onlyMaven = configure(config().withUseOnlyMavenParams(true).build(), env);
        assertEquals("maven-token", onlyMaven.getApiToken());
        assertEquals(URI.create("http://127.0.0.1:1"), onlyMaven.getApiURL());
        assertEquals("maven-name", onlyMaven.getProjectName());
    }

    @Test
    void missingTokenFailsTheBuild() {
        Map<String, String> env = new HashMap<>();
        env.put("SRCCLR_API_TOKEN", " ");
        MojoFailureException e = assertThrows(MojoFailureException.class,
                () -> configure(config().withApiToken(null).build(), env));
        assertTrue(e.getMessage().contains("an apiToken was not provided"), e.getMessage());
    }

    @Test
    void licenceOfTheServiceIsCheckedAndRefused() throws Exception {
        try (ApiStandInServer server = ApiStandInServer.start(0, "good-token")) {
            Config.Builder base = config().withLicenseProvided(false)
                    .withApiURL(URI.create("http://127.0.0.1:" + server.getPort()));

            MojoFailureException refused = assertThrows(MojoFailureException.class,
                    () -> configure(base.withApiToken("good-token").build(), new HashMap<>()));
            assertTrue(refused.getMessage().contains("PAYMENT_REQUIRED"), refused.getMessage());

            MojoFailureException badToken = assertThrows(MojoFailureException.class,
                    () -> configure(base.withApiToken("bad-token").build(), new HashMap<>()));
            assertEquals("Could not acquire Team license data.", badToken.getMessage());
        }
    }
}
