/*
 * Turns a yarn.lock file into a YarnLockFile by having Node run yarn's own lockfile parser and
 * reading back its JSON. parse first finds parse.js beside the yarn binary that "which yarn"
 * reports. It then builds a one-line script that requires parse.js, reads the lock file and prints
 * the parsed result as JSON, and runs it with "node -e". Node's stdout is captured through a temp
 * file and handed to parseHelper, which walks the top-level JSON fields into YarnPackage objects.
 * The failures handled here, such as yarn not found, a non-zero node exit or unreadable JSON,
 * surface as CollectionException with an IO, PARSE or SYSTEM error type.
 */
package com.obbevia.engine.component.natives.parsing;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YarnLockParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(YarnLockParser.class);
    /**
     * One mapper serves both the whole-tree read and each dependency-map conversion in
     * parseHelper; it is never reconfigured after creation.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Needs node on the PATH and yarn findable by which. The lock file is read by the Node script
     * rather than by Java, so a missing or unreadable file shows up as a non-zero node exit and a
     * PARSE error.
     */
    public static YarnLockFile parse(File yarnLockFile) throws CollectionException {
        String parseOutput = launchParseLockFileProcess(yarnLockFile);

        LOGGER.debug("got parseOutput from yarn.lock");

        return parseHelper(parseOutput);
    }

    /**
     * Package-private and free of process calls, so it can be given JSON text directly. It expects
     * a JSON object whose field names are declarations and whose values are objects of package
     * details.
     */
    static YarnLockFile parseHelper(String parseOutput) throws CollectionException {
        try {
            JsonNode jsonNode = MAPPER.readTree(parseOutput);
            LOGGER.debug("converted parseOutput to jsonNode");

            // Retrieve {'<yarnPkgDeclaration>': <yarnPkgDetails>} entries under jsonNodes
            Map<String, YarnPackage> yarnPackages = new HashMap<>();
            // fields() yields nothing for a node that is not an object, so for example a top-level
            // JSON array produces an empty YarnLockFile rather than an error.
            Iterator<Map.Entry<String, JsonNode>> iter = jsonNode.fields();

            while (iter.hasNext()) {
                Map.Entry<String, JsonNode> entry = iter.next();

                YarnPackage.Builder builder = new YarnPackage.Builder();
                String declaration = entry.getKey();

                builder.withDeclaration(declaration);

                JsonNode pkgDetailsNode = entry.getValue();
                // If the details value is not an object, this iterator is empty and the package
                // keeps only its declaration.
                Iterator<Map.Entry<String, JsonNode>> iter2 = pkgDetailsNode.fields();

                while (iter2.hasNext()) {                                
                    Map.Entry<String, JsonNode> pkgDetailsEntry = iter2.next();

                    // Key matching is exact and case-sensitive; asText returns the string content
                    // without JSON quotes. Detail keys other than version, resolved and the
                    // dependency keys are ignored.
                    if (pkgDetailsEntry.getKey().equals("version")) {
                        builder.withVersion(pkgDetailsEntry.getValue().asText());
                    } else if (pkgDetailsEntry.getKey().equals("resolved")) {
                        builder.withResolved(pkgDetailsEntry.getValue().asText());
                    } else if (pkgDetailsEntry.getKey().toLowerCase().endsWith("dependencies")) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> deps = MAPPER.readValue(
                            pkgDetailsEntry.getValue().toString(),
                            new TypeReference<Map<String, String>>() {}
                        );

                        if (pkgDetailsEntry.getKey().equals("dependencies")) {
                            builder.withDependencies(deps);
                        } else if (pkgDetailsEntry.getKey().equals("devDependencies")) {
                            builder.withDevDependencies(deps);
                        } else if (pkgDetailsEntry.getKey().equals("optionalDependencies")) {
                            builder.withOptionalDependencies(deps);
                        } else if (pkgDetailsEntry.getKey().equals("peerDependencies")) {
                            builder.withPeerDependencies(deps);
                        }
                    }
                }

                // Built even when version or resolved never appeared; those stay null, and any
                // dependency map not set stays the builder's empty default.
                yarnPackages.put(declaration, builder.build());
            }

            return new YarnLockFile(yarnPackages);
        } catch (IOException e) {
            // Malformed JSON from readTree and failed map conversions both land here as an IO
            // error, with the Jackson exception attached as the cause.
            throw new CollectionException(
                CollectionErrorType.IO,
                "Error converting parseOutput with JSON_MAPPER: " + e.getMessage()
            ).initCause(e);
        }
    }

    /**
     * Runs node with the generated snippet and returns everything it printed to stdout. Stderr is
     * kept apart and only added to the error details when node exits with a non-zero value.
     */
    private static String launchParseLockFileProcess(File yarnLockFile) throws CollectionException {
        // Resolved before anything else, so a missing yarn fails fast without starting node.
        File yarnParseDotJSFile = getYarnParseDotJSFile();

        LOGGER.debug("yarnParseDotJSFile: {}", yarnParseDotJSFile);

        String snippet = getJavaScriptSnippet(yarnParseDotJSFile, yarnLockFile);

        LOGGER.debug("snippet: {}", snippet);

        // The whole script is one argument in the list, so no shell parses it; only its JavaScript
        // string literals need escaping, which getJavaScriptSnippet handles.
        List<String> commands = Arrays.asList("node", "-e", snippet);

        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command(commands);
        processBuilder.redirectErrorStream(false);

        LOGGER.debug("Launching process: {}", Joiner.on(" ").join(commands));

        try {
            // Redirect the process output to a temp file instead of reading it from the process stream
            File tmpParseOutputFile = File.createTempFile("tmpParseOutput", ".yml");
            File tmpParseErrorFile = null;

            try {
                // Stderr goes to its own temp file so warnings stay out of the JSON output
                tmpParseErrorFile = File.createTempFile("tmpParseError", ".txt");

                // With output going to files there is no pipe for Java to drain, so waitFor cannot
                // stall on a full stdout buffer. appendTo on the fresh, empty temp file acts like
                // a plain write.
                processBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(tmpParseOutputFile));
                processBuilder.redirectError(ProcessBuilder.Redirect.appendTo(tmpParseErrorFile));

                LOGGER.debug(
                    "redirecting process output to {}",
                    tmpParseOutputFile.getAbsolutePath()
                );

                Process process = processBuilder.start();
                // Java sends node no input, so its stdin is closed right away.
                IOUtils.closeQuietly(process.getOutputStream());
                // The output file is complete only after node exits; reading it earlier could
                // return truncated JSON.
                int rc = process.waitFor();

                try (InputStream inputStream = Files.newInputStream(tmpParseOutputFile.toPath())) {
                    String output = IOUtils.toString(inputStream);

                    // On success only stdout is returned, and anything written to stderr is
                    // discarded.
                    if (rc == 0) {
                        return output;
                    } else {
                        // The error detail is stdout followed by the stderr text, decoded with the
                        // platform default charset, while the message stays the generic build
                        // message.
                        output = output + new String(Files.readAllBytes(tmpParseErrorFile.toPath()));
                        LOGGER.debug("Parse yarn.lock error: {}", output);
                        throw new CollectionException(
                            CollectionErrorType.PARSE,
                            "This project does not seem to build.\n" +
                                "Because of this, ObbeVia cannot scan it. " +
                                "Please ensure that the project compiles prior to scanning.",
                            output
                        );
                    }
                }
            } finally {
                // The temp files are removed once the process output has been read
                tmpParseOutputFile.delete();
                // Still null if creating the output temp file succeeded but creating this one
                // threw.
                if (tmpParseErrorFile != null) {
                    tmpParseErrorFile.delete();
                }
            }
        } catch (IOException | InterruptedException e) {
            // Covers temp-file and process-start failures, such as node missing from the PATH, and
            // an interrupted waitFor.
            LOGGER.debug("Exception occurred when launching process: {}", e.getMessage());
            throw new CollectionException(
                CollectionErrorType.IO,
                "An IOException/InterruptedException occurred while parsing yarn.lock.",
                e.getMessage()
            ).initCause(e);
        }
    }

    /**
     * Finds the path to yarn /lib/lockfile/parse.js
     * @return A File object that points to parse.js
     */
    private static File getYarnParseDotJSFile() throws CollectionException {
        // which prints the path of the yarn found on the PATH, followed by a newline that is
        // trimmed below.
        List<String> whichYarnCommand = Arrays.asList("which", "yarn");
        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command(whichYarnCommand);
        // Merged so that anything which writes to stderr ends up in the output used for the log
        // and the exception detail.
        processBuilder.redirectErrorStream(true);

        LOGGER.debug("Launching process: {}", Joiner.on(" ").join(whichYarnCommand));

        try {
            Process process = processBuilder.start();
            IOUtils.closeQuietly(process.getOutputStream());
            int rc = process.waitFor();
            // Read only after the process exits; the expected output is a single short path.
            String output = IOUtils.toString(process.getInputStream());

            if (rc == 0) {
                // Resolve the symlinks (if any) to find the path to yarn's bin folder
                Path yarnBinPath = Paths.get(output.trim());

                try {
                    // toRealPath follows every symlink and needs the target to exist, otherwise it
                    // throws and the SYSTEM error below is raised. Example: /usr/bin/yarn linking
                    // to /opt/yarn/bin/yarn.js gives the folder /opt/yarn/bin.
                    Path yarnBinRealPathFolder = yarnBinPath.toRealPath().getParent();

                    LOGGER.debug("yarnBinRealPathFolder: {}", yarnBinRealPathFolder);

                    // The ".." is kept literally, giving e.g.
                    // /opt/yarn/bin/../lib/lockfile/parse.js. The file's existence is not checked
                    // here; if it is absent, node's require fails and the result is a PARSE error.
                    Path yarnParseDotJSPath = yarnBinRealPathFolder.resolve(
                        "../lib/lockfile/parse.js"
                    );

                    return yarnParseDotJSPath.toFile();
                } catch (IOException e) {
                    throw new CollectionException(
                        CollectionErrorType.SYSTEM,
                        "Unable to resolve yarn bin path.",
                        e.getMessage()
                    ).initCause(e);
                }
            } else {
                // which exits non-zero when no yarn is on the PATH; that case is reported with the
                // same PARSE message used for node failures.
                LOGGER.debug("Process exited with a non-zero value. Output/Error: {}", output);
                throw new CollectionException(
                    CollectionErrorType.PARSE,
                    "This project does not seem to build.\n" +
                        "Because of this, ObbeVia cannot scan it. " +
                        "Please ensure that the project compiles prior to scanning.",
                    output
                );
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.debug("Exception occurred when launching process: {}", e.getMessage());
            throw new CollectionException(
                CollectionErrorType.IO,
                "An IOException/InterruptedException occurred while trying to parse yarn.lock.",
                e.getMessage()
            ).initCause(e);
        }
    }

    private static String getJavaScriptSnippet(File yarnParseDotJSFile, File yarnLockFile) {
        // The script takes the default export of parse.js as the parser, calls it with just the
        // file text, and prints the result as a single JSON line, which is what parseHelper reads.
        // Both paths go into single-quoted literals, hence the escaping.
        String snippet = "var fs = require('fs');" +
            String.format("var parse = require('%s').default;", escapeJsString(yarnParseDotJSFile.getAbsolutePath())) +
            String.format("var contents = fs.readFileSync('%s', 'utf8');", escapeJsString(yarnLockFile.getAbsolutePath())) +
            "console.log(JSON.stringify(parse(contents)));";

        return snippet;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes must be doubled first: for the path it's, escaping the quote first gives
        // it\'s, and doubling backslashes afterwards would turn that into it\\'s, which ends the
        // literal early.
        return value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r");
    }
}
