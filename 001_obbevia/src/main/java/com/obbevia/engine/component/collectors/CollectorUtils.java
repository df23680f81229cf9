package com.obbevia.engine.component.collectors;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.common.logging.Stage;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.util.io.SrcclrIo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.slf4j.Logger;

/**
 * Helpers shared by the collectors: finding files and executables and running build tools.
 */
public final class CollectorUtils {

    private CollectorUtils() {
    }

    /**
     * @return one pattern per name, matching exactly that name
     */
    public static Set<Pattern> regexifyFileNames(String... fileNames) {
        return regexifyFileNames(Arrays.asList(fileNames));
    }

    public static Set<Pattern> regexifyFileNames(Collection<String> fileNames) {
        Set<Pattern> patterns = new HashSet<>();
        for (String fileName : fileNames) {
            patterns.add(Pattern.compile(Pattern.quote(fileName)));
        }
        return patterns;
    }

    /**
     * @return true when a regular file with the given name is directly in the folder
     */
    public static boolean fileExistsWithinFolder(File folder, String fileName) {
        return new File(folder, fileName).isFile();
    }

    /**
     * @return the path itself when it is a file with the given name, else the file of that name
     *         directly in the path's directory, else absent
     */
    public static Optional<Path> isOrContainFile(Path path, String fileName) {
        if (Files.isRegularFile(path)) {
            Path name = path.getFileName();
            return name != null && name.toString().equals(fileName) ? Optional.of(path) : Optional.absent();
        }
        Path contained = path.resolve(fileName);
        return Files.isRegularFile(contained) ? Optional.of(contained) : Optional.absent();
    }

    public static File resolveExeOrThrow(String exeName) throws CollectionException {
        return resolveExeOrThrow(exeName, "");
    }

    /**
     * Finds the executable on the PATH.
     *
     * @param flavorText advice added to the error message
     * @throws CollectionException of type SYSTEM when no executable of that name is found
     */
    public static File resolveExeOrThrow(String exeName, String flavorText) throws CollectionException {
        String exePath = SrcclrIo.resolveExecutable(exeName);
        if (Strings.isNullOrEmpty(exePath)) {
            throw new CollectionException(CollectionErrorType.SYSTEM, String.format(
                    "Cannot find the \"%s\" executable on PATH.%n%s", exeName, flavorText));
        }
        // The resolver only returns executable files.
        return new File(exePath);
    }

    /**
     * @throws CollectionException of type SYSTEM when the file does not exist or can't be executed
     */
    public static File ensureExistsAndExecutable(File exe, String flavorText) throws CollectionException {
        if (!exe.isFile()) {
            throw new CollectionException(CollectionErrorType.SYSTEM, String.format(
                    "Cannot find \"%s\".%n%s", exe.getAbsolutePath(), flavorText));
        }
        if (!exe.canExecute()) {
            throw new CollectionException(CollectionErrorType.SYSTEM, String.format(
                    "Cannot use \"%s\" because it is not executable%n%s", exe.getAbsolutePath(), flavorText));
        }
        return exe;
    }

    /**
     * Hands the scan attributes on to the build tool's environment as SRCCLR_&lt;KEY&gt;, the form
     * the engine reads them from, so the tools and plugins a collector starts see settings that
     * came from the directives file too. Variables already set are kept.
     */
    public static void populateEnvVars(ImmutableMap<String, Object> attributes, ProcessBuilder processBuilder) {
        Map<String, String> env = processBuilder.environment();
        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            Object value = attribute.getValue();
            if (value instanceof String || value instanceof Boolean || value instanceof Number || value instanceof URI) {
                env.putIfAbsent("SRCCLR_" + attribute.getKey(), String.valueOf(value));
            }
        }
    }

    public static List<String> launchProcess(List<String> command, @Nullable File directory,
            @Nullable Map<String, String> env, Logger logger) throws CollectionException {
        return launchProcess(command, directory, env, logger, null);
    }

    /**
     * Runs the command and returns the lines it wrote to its standard output. Its error output is
     * only logged, and kept for the error log.
     *
     * @param errorMessage the message of the exception a non-zero exit gives; null for a default
     * @throws CollectionException of type PACKAGE_MANAGER when the command exits non-zero, of type
     *         IO when it can't be run or is interrupted
     */
    public static List<String> launchProcess(List<String> command, @Nullable File directory,
            @Nullable Map<String, String> env, Logger logger, @Nullable String errorMessage)
            throws CollectionException {
        String commandLine = Joiner.on(' ').join(command);
        logger.debug("Running \"{}\" in {}", commandLine, directory);
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        if (directory != null) {
            processBuilder.directory(directory);
        }
        if (env != null) {
            processBuilder.environment().putAll(env);
        }
        try {
            Process process = processBuilder.start();
            process.getOutputStream().close();
            Future<String> errorOutput = SrcclrIo.readAsync(process.getErrorStream());
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    logger.debug(line);
                    lines.add(line);
                }
            }
            int exitCode = process.waitFor();
            String errors = errorOutput.get();
            if (!errors.isEmpty()) {
                logger.debug(errors);
            }
            if (exitCode != 0) {
                String message = errorMessage != null ? errorMessage
                        : String.format("\"%s\" exited with code %d", commandLine, exitCode);
                throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER, message,
                        Joiner.on('\n').join(lines) + (errors.isEmpty() ? "" : "\n" + errors));
            }
            return lines;
        } catch (IOException | ExecutionException e) {
            throw new CollectionException(CollectionErrorType.IO,
                    String.format("Couldn't run \"%s\": %s", commandLine, e.getMessage())).initCause(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CollectionException(CollectionErrorType.IO,
                    String.format("Interrupted while running \"%s\"", commandLine)).initCause(e);
        }
    }

    /**
     * Reads the stream to its end on another thread, logging each line.
     *
     * @return the whole text read
     */
    public static Future<String> readAsync(InputStream inputStream, LogStream logStream, Logger logger,
            String key, Stage stage) {
        return SrcclrIo.submit(() -> readAndLog(inputStream, logStream, logger, key, stage));
    }

    /**
     * Reads the stream to its end, passing each line to the logger and the log stream, and closes
     * it.
     *
     * @return the whole text read
     */
    public static String readAndLog(InputStream inputStream, LogStream logStream, Logger logger,
            String key, Stage stage) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                logger.debug(line);
                logStream.log(key, stage, line);
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
