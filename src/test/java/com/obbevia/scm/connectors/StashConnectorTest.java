/*
 * Runs StashConnector against a local HTTP server from StashStandIn, which serves the repository
 * tree written under a temporary directory. The static fixture writes the files once before all
 * tests and starts the server with the same user name and password as AUTH. It closes the server
 * after all tests, so every test shares one server and one tree. Tests cover listing projects and
 * repositories for a project and for a user, listing and reading files, and the IOException raised
 * for a missing repository, a missing file and a wrong password.
 */
package com.obbevia.scm.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.scm.core.SCMAggregate;
import com.obbevia.scm.core.SCMAuth;
import com.obbevia.scm.core.SCMRepository;
import com.obbevia.scm.core.SCMTarget;
import com.obbevia.scm.core.TargetType;
import com.obbevia.stubs.scm.StashStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Stash connector against the Stash stand-in. Search, webhooks and permission checks are not
 * among its features.
 */
class StashConnectorTest {

    @TempDir
    static Path root;

    /**
     * Set in start() and shared by every test; it is null until start() has run.
     */
    static StashStandIn server;

    /**
     * Matches the user name and password given to the server in start();
     * wrongPasswordGivesAuthError builds its own with another password.
     */
    static final SCMAuth AUTH = new SCMAuth.Builder().withUsername("jdoe").withPassword("pw").build();
    /**
     * Names the project by its key, the form getRepo and the file methods take, while
     * listAggregates reports the same project under the lower-case name.
     */
    static final SCMTarget CORE = new SCMTarget.Builder().withName("CORE").withType(TargetType.COLLECTION).build();

    @BeforeAll
    static void start() throws IOException {
        // The tests expect the first path segment to act as the project and the second as the
        // repository, so these lines build project core with repository app.
        write("core/app/pom.xml", "<project/>");
        write("core/app/src/main/App.java", "class App {}");
        write("core/app/src/main/util/Util.java", "class Util {}");
        // Empty content still creates the file, so src/test exists as a folder next to src/main.
        write("core/app/src/test/AppTest.java", "");
        // The tests expect a leading ~ to mark the user's own area, so the INDIVIDUAL target lists
        // repository scratch from here.
        write("~jdoe/scratch/notes.txt", "");
        server = new StashStandIn(root, "jdoe", "pw");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Writes UTF-8 text at a path under root, creating parent folders first because Files.write
     * fails when they are missing.
     */
    static void write(String path, String content) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void listsProjectsAndRepositories() throws IOException {
        // Built with a trailing slash here and without one elsewhere, so both base URL forms must
        // yield the same request paths; the http clone URL below must still contain a single
        // slash.
        StashConnector stash = new StashConnector(server.baseUrl() + "/");
        List<SCMAggregate> projects = stash.listAggregates(AUTH, null);
        assertEquals(1, projects.size());
        assertEquals("core", projects.get(0).getName());

        // projects are looked up by name, repositories by the project's key
        SCMTarget byName = new SCMTarget.Builder().withName("core").withType(TargetType.COLLECTION).build();
        List<SCMRepository> repos = stash.listRepositories(AUTH, byName);
        assertEquals(1, repos.size());
        // The http clone URL is the base URL plus /scm/<project>/<repository>.git, here
        // /scm/core/app.git; only the scheme of the ssh URL is checked.
        assertEquals(server.baseUrl() + "/scm/core/app.git", repos.get(0).getUrls().get("http"));
        assertTrue(repos.get(0).getUrls().get("ssh").startsWith("ssh://"));

        SCMTarget user = new SCMTarget.Builder().withName("jdoe").withType(TargetType.INDIVIDUAL).build();
        assertEquals("scratch", stash.listRepositories(AUTH, user).get(0).getName());
        assertEquals("scratch", stash.getRepo(AUTH, user, "scratch").getName());
        assertEquals("app", stash.getRepo(AUTH, CORE, "app").getName());
    }

    @Test
    void listsAndReadsFiles() throws IOException {
        StashConnector stash = new StashConnector(server.baseUrl());
        // Paths are accepted as "/", without slashes, and with leading and trailing slashes, and
        // only direct children come back, so src/main/util/Util.java is not among the files of
        // src/main.
        assertEquals(Collections.singletonList("pom.xml"), stash.listFiles(AUTH, CORE, "app", "/", null));
        assertEquals(Collections.singletonList("src"), stash.listFolders(AUTH, CORE, "app", "/", null));
        assertEquals(Collections.singletonList("App.java"), stash.listFiles(AUTH, CORE, "app", "src/main", null));
        assertEquals(Arrays.asList("main", "test"), stash.listFolders(AUTH, CORE, "app", "/src/", null));
        // getFile returns a stream of the file's raw bytes, decoded here as UTF-8.
        byte[] pom = stash.getFile(AUTH, CORE, "app", "pom.xml").readAllBytes();
        assertEquals("<project/>", new String(pom, StandardCharsets.UTF_8));
        assertThrows(IOException.class, () -> stash.getFile(AUTH, CORE, "app", "missing.txt"));
    }

    @Test
    void missingRepositoryGivesIOException() {
        assertThrows(IOException.class, () -> new StashConnector(server.baseUrl()).getRepo(AUTH, CORE, "missing"));
    }

    @Test
    void wrongPasswordGivesAuthError() {
        SCMAuth wrong = new SCMAuth.Builder().withUsername("jdoe").withPassword("nope").build();
        IOException e = assertThrows(IOException.class,
                () -> new StashConnector(server.baseUrl()).listAggregates(wrong, null));
        // The failure message carries the HTTP status in parentheses, so the rejected password
        // shows up as "(401)".
        assertTrue(e.getMessage().contains("(401)"), e.getMessage());
    }
}
