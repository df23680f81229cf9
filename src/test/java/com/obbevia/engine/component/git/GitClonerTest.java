/*
 * Builds a local origin repository whose version.txt reads "1" in a first commit tagged v1 and "2"
 * in a second commit, then clones it through GitCloner's builder. A clone with no ref gives "2"
 * and ref v1 gives "1", while an unknown ref or one that starts with '-' throws GitCloneException.
 * A second test checks createRepoUrl and the clone command: a token alone becomes the userinfo of
 * an https URL, a username and password go into an http URL, and an scp-style address stays as it
 * is. The command is expected to start with a shallow clone and a "--" before the URL.
 */
package com.obbevia.engine.component.git;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.scm.core.SCMAuth;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitClonerTest {

    @TempDir
    Path dir;

    private void git(Path repo, String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = "git";
        System.arraycopy(args, 0, command, 1, args.length);
        // Stderr is merged into stdout so one read collects everything, and the output is the
        // message on a non-zero exit.
        Process process = new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
    }

    private Path repository() throws IOException, InterruptedException {
        Path repo = Files.createDirectories(dir.resolve("origin"));
        // -b main fixes the first branch name rather than leaving it to git's configured default.
        git(repo, "init", "-q", "-b", "main");
        Files.writeString(repo.resolve("version.txt"), "1");
        git(repo, "add", ".");
        // Passing identity with -c lets the commit succeed without any global git config.
        git(repo, "-c", "user.name=t", "-c", "user.email=t@example.invalid", "commit", "-q", "-m", "one");
        git(repo, "tag", "v1");
        Files.writeString(repo.resolve("version.txt"), "2");
        git(repo, "-c", "user.name=t", "-c", "user.email=t@example.invalid", "commit", "-q", "-am", "two");
        return repo;
    }

    @Test
    void clonesALocalRepositoryAtARef() throws Exception {
        Path origin = repository();
        File latest = dir.resolve("latest").toFile();
        // A file: URI, so the clone needs no network.
        new GitCloner.GitCloneBuilder(origin.toUri().toString()).withDestinationFolder(latest).build().exec();
        assertEquals("2", Files.readString(latest.toPath().resolve("version.txt")));

        File tagged = dir.resolve("tagged").toFile();
        new GitCloner.GitCloneBuilder(origin.toUri().toString()).withDestinationFolder(tagged).withRef("v1")
                .build().exec();
        assertEquals("1", Files.readString(tagged.toPath().resolve("version.txt")));

        File missing = dir.resolve("missing").toFile();
        assertThrows(GitCloneException.class, () -> new GitCloner.GitCloneBuilder(origin.toUri().toString())
                .withDestinationFolder(missing).withRef("no-such-ref").build().exec());
        // A ref starting with '-' could be read by git as an option, and the cloner refuses it
        // with its own message.
        GitCloneException option = assertThrows(GitCloneException.class, () -> new GitCloner.GitCloneBuilder(
                origin.toUri().toString()).withDestinationFolder(dir.resolve("option").toFile()).withRef("-x")
                .build().exec());
        assertTrue(option.getMessage().contains("cannot begin with '-'"), option.getMessage());
    }

    @Test
    void credentialsGoIntoHttpUrlsOnly() {
        // Holds a token and a username and password, yet the expected URL carries only the token.
        SCMAuth token = new SCMAuth.Builder().withAuthToken("t0k").withUsername("u").withPassword("p").build();
        SCMAuth basic = new SCMAuth.Builder().withUsername("u").withPassword("p").build();
        assertEquals("https://t0k@example.invalid/a/b.git",
                GitCloner.createRepoUrl(token, "https://example.invalid/a/b.git"));
        assertEquals("http://u:p@127.0.0.1:8080/a/b.git", GitCloner.createRepoUrl(basic, "http://127.0.0.1:8080/a/b.git"));
        assertEquals("git@example.invalid:a/b.git", GitCloner.createRepoUrl(token, "git@example.invalid:a/b.git"));
        String command = new GitCloner.GitCloneBuilder("https://example.invalid/a/b.git").withScmAuth(token)
                .build().getGitCloneCommand();
        // "--" ends git's option parsing, so what follows is always read as the repository URL.
        assertTrue(command.startsWith("git clone --depth 1 -- https://t0k@example.invalid/a/b.git"), command);
    }
}
