/*
 * Runs GithubConnector, and for webhooks also GithubEnterpriseConnector, against a local
 * GithubStandIn server that serves repositories from files written under root. The files make
 * repositories acme/app, acme/lib, other/tool and octo/dotfiles. The server starts once for user
 * octo, admin of acme only, and reports the scopes repo, read:org and admin:repo_hook. Each test
 * builds its own connector from server.baseUrl() and checks listing, file reads and searches,
 * webhooks, token scopes, clone URLs and a rejected token.
 */
package com.obbevia.scm.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.scm.core.SCMAggregate;
import com.obbevia.scm.core.SCMAuth;
import com.obbevia.scm.core.SCMPermissions;
import com.obbevia.scm.core.SCMRepository;
import com.obbevia.scm.core.SCMTarget;
import com.obbevia.scm.core.SCMWebhook;
import com.obbevia.scm.core.TargetType;
import com.obbevia.scm.core.WebhookEvent;
import com.obbevia.stubs.scm.GithubStandIn;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The GitHub connector (and, for webhooks, the GitHub Enterprise one) against the GitHub stand-in.
 */
class GithubConnectorTest {

    /**
     * Static, so the files written in start are shared by all tests and by the server.
     */
    @TempDir
    static Path root;

    static GithubStandIn server;

    static final SCMAuth AUTH = new SCMAuth.Builder().withAuthToken("t0k3n").build();
    static final SCMTarget ACME = new SCMTarget.Builder().withName("acme").withType(TargetType.COLLECTION).build();

    @BeforeAll
    static void start() throws IOException {
        // The first folder level is the owner and the second the repository, as the listings below
        // expect.
        write("acme/app/pom.xml", "<project/>");
        write("acme/app/src/main/App.java", "class App {}");
        write("acme/app/src/main/util/Util.java", "class Util {}");
        write("acme/lib/build.gradle", "");
        write("other/tool/setup.py", "");
        write("octo/dotfiles/vimrc", "");
        // The singleton set names the one organization where octo is admin; the last argument is
        // the scope list that validateSCMPermissions reports back.
        server = new GithubStandIn(root, "octo", "t0k3n", Collections.singleton("acme"), "repo, read:org, admin:repo_hook");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    static void write(String path, String content) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    static Stream<Function<String, GithubConnector>> connectors() {
        // GithubConnector::new fits Function<String, GithubConnector> through its URL constructor;
        // the enterprise connector gets null as its second argument.
        return Stream.of(GithubConnector::new, url -> new GithubEnterpriseConnector(url, null));
    }

    @Test
    void listsAggregatesAndRepositories() throws IOException {
        GithubConnector github = new GithubConnector(server.baseUrl());
        // The list is sorted by name before the assertions, so they do not depend on the server's
        // order.
        List<SCMAggregate> aggregates = github.listAggregates(AUTH, null, true);
        aggregates.sort((a, b) -> a.getName().compareTo(b.getName()));
        assertEquals(Arrays.asList("acme", "other"), aggregates.stream().map(SCMAggregate::getName).collect(Collectors.toList()));
        assertTrue(aggregates.get(0).isAdmin());
        assertFalse(aggregates.get(1).isAdmin());

        assertEquals(Arrays.asList("app", "lib"), names(github.listRepositories(AUTH, ACME)));
        // An INDIVIDUAL target without a name lists the token owner's own repositories, here
        // octo's dotfiles.
        SCMTarget mine = new SCMTarget.Builder().withType(TargetType.INDIVIDUAL).build();
        assertEquals(Collections.singletonList("dotfiles"), names(github.listRepositories(AUTH, mine)));
    }

    @Test
    void readsListsAndSearchesFiles() throws IOException {
        GithubConnector github = new GithubConnector(server.baseUrl());
        // listFiles returns only plain files directly in the folder and listFolders only
        // subfolders, so App.java and util are split and Util.java is absent; a leading slash and
        // a null ref are both accepted.
        assertEquals(Collections.singletonList("App.java"), github.listFiles(AUTH, ACME, "app", "/src/main", "master"));
        assertEquals(Collections.singletonList("util"), github.listFolders(AUTH, ACME, "app", "/src/main", "master"));
        assertEquals(Collections.singletonList("src"), github.listFolders(AUTH, ACME, "app", "/", null));
        byte[] pom = github.getFile(AUTH, ACME, "app", "pom.xml").readAllBytes();
        assertEquals("<project/>", new String(pom, StandardCharsets.UTF_8));

        assertEquals(Collections.singletonList("pom.xml"), github.searchByName(AUTH, ACME, "app", "pom.xml"));
        // searchByExtension returns paths relative to the repository root, deeper files included,
        // in this order.
        assertEquals(Arrays.asList("src/main/App.java", "src/main/util/Util.java"),
                github.searchByExtension(AUTH, ACME, "app", "java"));
        // A file that is not in the repository throws IOException.
        assertThrows(IOException.class, () -> github.getFile(AUTH, ACME, "app", "missing.txt"));
    }

    /** The enterprise connector differs only in its HTTP connector, so one job runs through both. */
    @ParameterizedTest
    @MethodSource("connectors")
    void createsAndDeletesWebhooks(Function<String, GithubConnector> connector) throws IOException {
        GithubConnector github = connector.apply(server.baseUrl());
        URI payload = URI.create("http://127.0.0.1:1/hook");
        Set<WebhookEvent> events = EnumSet.of(WebhookEvent.PUSH);
        // A null repository name puts the hook on the organization; deleting it a second time is
        // expected to fail with IOException.
        SCMWebhook orgHook = github.createWebhook(AUTH, ACME, null, payload, "secret", events);
        assertEquals(events, orgHook.getEvents());
        github.deleteWebhook(AUTH, ACME, null, orgHook.getId());
        assertThrows(IOException.class, () -> github.deleteWebhook(AUTH, ACME, null, orgHook.getId()));

        SCMTarget repoOwner = new SCMTarget.Builder().withName("acme").withType(TargetType.INDIVIDUAL).build();
        SCMWebhook repoHook = github.createWebhook(AUTH, repoOwner, "app", payload, "secret", events);
        github.deleteWebhook(AUTH, repoOwner, "app", repoHook.getId());
        // An INDIVIDUAL target without a repository name cannot take a webhook and is expected to
        // throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> github.createWebhook(AUTH, repoOwner, null, payload, "secret", events));
    }

    @Test
    void reportsTokenScopes() throws IOException {
        SCMPermissions permissions = new GithubConnector(server.baseUrl())
                .validateSCMPermissions(AUTH, Collections.singletonList(ACME));
        // The three scopes given at start are expected to yield the first four flags, and none of
        // them grants organization webhooks.
        assertTrue(permissions.isPrivateRepoAccess());
        assertTrue(permissions.isDeployments());
        assertTrue(permissions.isOrgTeam());
        assertTrue(permissions.isRepoWebhooks());
        assertFalse(permissions.isOrgWebhooks());
        // Both organizations of the token come back, though only one target was passed in.
        assertEquals(2, permissions.getAggregates().size());
    }

    @Test
    void httpUrlIsTheCloneUrl() throws IOException {
        SCMRepository app = new GithubConnector(server.baseUrl()).getRepo(AUTH, ACME, "app");
        // The http entry is the base URL followed by /acme/app.git.
        assertEquals(server.baseUrl() + "/acme/app.git", app.getUrls().get("http"));
    }

    @Test
    void wrongTokenGivesAuthError() {
        SCMAuth wrong = new SCMAuth.Builder().withAuthToken("wrong").build();
        IOException e = assertThrows(IOException.class,
                () -> new GithubConnector(server.baseUrl()).listRepositories(wrong, ACME));
        // The server's error text reaches the caller as the exception message.
        assertEquals("Bad credentials", e.getMessage());
    }

    static List<String> names(List<SCMRepository> repos) {
        return repos.stream().map(SCMRepository::getName).sorted().collect(Collectors.toList());
    }
}
