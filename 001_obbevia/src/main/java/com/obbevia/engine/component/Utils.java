package com.obbevia.engine.component;

import com.google.common.base.Joiner;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.util.io.SrcclrIo;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;

/**
 * Helpers for the collectors: git queries on a directory and logging the commands they run.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return true when the directory is inside a git work tree (a repository or a repository
     *         nested in another)
     */
    public static boolean directoryIsGitRepoOrGitSubRepo(Path directory) {
        try {
            return "true".equals(git(directory, "rev-parse", "--is-inside-work-tree"));
        } catch (CollectionException e) {
            return false;
        }
    }

    /**
     * @return the commit checked out in the directory's repository
     */
    public static String getCheckedOutRevision(Path directory) throws CollectionException {
        return git(directory, "rev-parse", "HEAD");
    }

    /**
     * @return the URL of the directory's "origin" remote
     */
    public static String getRepositoryUrl(Path directory) throws CollectionException {
        return git(directory, "config", "--get", "remote.origin.url");
    }

    /**
     * Logs the command a collector is about to run, to the debug log and to the user.
     */
    public static void logExecutable(String label, List<String> command, Logger logger, LogStream logStream) {
        String commandLine = Joiner.on(' ').join(command);
        logger.debug("{}: {}", label, commandLine);
        logStream.log("com.srcclr.evidence.info", Stage.EVIDENCE_COLLECTION,
                String.format("%s: %s", label, commandLine));
    }

    private static String git(Path directory, String... args) throws CollectionException {
        String gitExe = SrcclrIo.resolveExecutable("git");
        if (gitExe == null || gitExe.isEmpty()) {
            throw new CollectionException(CollectionErrorType.SYSTEM, "Cannot find the \"git\" executable on PATH.");
        }
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(0, gitExe);
        try {
            Process process = new ProcessBuilder(command).directory(directory.toFile()).start();
            process.getOutputStream().close();
            Future<String> errors = SrcclrIo.readAsync(process.getErrorStream());
            Future<String> output = SrcclrIo.readAsync(process.getInputStream());
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                        String.format("\"git %s\" failed in %s", Joiner.on(' ').join(args), directory),
                        errors.get());
            }
            return output.get().trim();
        } catch (IOException | ExecutionException e) {
            throw new CollectionException(CollectionErrorType.IO,
                    String.format("Couldn't run git in %s: %s", directory, e.getMessage())).initCause(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CollectionException(CollectionErrorType.IO,
                    String.format("Interrupted while running git in %s", directory)).initCause(e);
        }
    }
}
