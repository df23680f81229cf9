package com.obbevia.engine.component;

import com.google.common.base.Joiner;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.collectors.CollectorUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for the collectors: git queries on a directory and logging the commands they run.
 */
public final class Utils {

    private static final Logger LOGGER = LoggerFactory.getLogger(Utils.class);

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
        List<String> command = new ArrayList<>();
        command.add(CollectorUtils.resolveExeOrThrow("git").getPath());
        command.addAll(Arrays.asList(args));
        List<String> output = CollectorUtils.launchProcess(command, directory.toFile(), null, LOGGER,
                String.format("\"git %s\" failed in %s", Joiner.on(' ').join(args), directory));
        return Joiner.on('\n').join(output).trim();
    }
}
