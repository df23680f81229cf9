/*
 * Turns a yarn.lock file into a YarnLockFile keyed by each entry's declaration string. parse runs
 * which yarn, follows the printed path to its real folder, and looks for ../lib/lockfile/parse.js
 * relative to that folder. If that script exists, a node -e one-liner loads it, parses the lock
 * file and prints JSON, which parseHelper maps through YarnPackage.Builder; otherwise the file is
 * streamed to CustomYarnLockParser. Node's stdout passes through a temp file that is deleted
 * afterwards. Process, I/O and JSON failures surface as CollectionException tagged IO, PARSE or
 * SYSTEM.
 */
package com.obbevia.engine.component.yarn;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.natives.parsing.NPMPackage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YarnLockParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(YarnLockParser.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Which parser runs depends only on whether parse.js exists at the derived path. If which yarn
     * exits non-zero or its path can't be resolved, getYarnParseDotJSFile throws, and the custom
     * parser is not reached either.
     */
    public static YarnLockFile parse(File yarnLockFile) throws CollectionException {
        File yarnParseDotJSFile = getYarnParseDotJSFile();
        LOGGER.debug("yarnParseDotJSFile: {}", yarnParseDotJSFile);
        if (Files.exists(yarnParseDotJSFile.toPath())) {
            LOGGER.debug("{} exists. Using this to parse lock file.", yarnParseDotJSFile);
            String parseOutput = launchParseLockFileProcess(yarnParseDotJSFile, yarnLockFile);
            return parseHelper(parseOutput);
        } else {
            LOGGER.debug("{} does not exist. Using custom parser.", yarnParseDotJSFile);
            return parseCustom(yarnLockFile);
        }
    }

    /**
     * The stream is closed by try-with-resources on every path. Any IOException from opening or
     * reading becomes an IO CollectionException naming the absolute path.
     */
    public static YarnLockFile parseCustom(File yarnLockFile) throws CollectionException {
        try (InputStream is = new BufferedInputStream(new FileInputStream(yarnLockFile))) {
            List<YarnPackage> yarnPackages = CustomYarnLockParser.parse(is);
            Map<String, YarnPackage> packages = new HashMap<>();
            for (YarnPackage yarnPackage : yarnPackages) {
                // Declarations are the map keys, so when two entries share one, the later entry in
                // the parsed list replaces the earlier.
                packages.put(yarnPackage.getDeclaration(), yarnPackage);
            }
            return new YarnLockFile(packages);
        } catch (IOException ex) {
            throw new CollectionException(CollectionErrorType.IO, "Couldn't read " + yarnLockFile.getAbsolutePath().toString());
        }
    }

    /**
     * Expects a JSON object that maps declarations to detail objects, as the node snippet prints
     * it. E.g. {"lodash@^4.17.0": {"version": "4.17.21", "integrity": "x", "dependencies": {"a":
     * "^1.0.0"}}} gives one YarnPackage with version 4.17.21, a null resolved and dependencies
     * [NPMPackage(a, ^1.0.0)], while integrity is skipped.
     */
    static YarnLockFile parseHelper(String parseOutput) throws CollectionException {
        // Convert the parseOutput to POJOs
        try {
            JsonNode jsonNode = MAPPER.readTree(parseOutput);
            LOGGER.debug("converted parseOutput to jsonNode");
            Map<String, YarnPackage> yarnPackages = new HashMap<>();
            Iterator<Entry<String, JsonNode>> iter = jsonNode.fields();
            while (iter.hasNext()) {
                Entry<String, JsonNode> entry = iter.next();
                YarnPackage.Builder builder = new YarnPackage.Builder();

                String declaration = entry.getKey();
                builder.withDeclaration(declaration);

                JsonNode pkgDetailsNode = entry.getValue();
                for (Iterator<Entry<String, JsonNode>> iter2 = pkgDetailsNode.fields(); iter2.hasNext(); ) {
                    Entry<String, JsonNode> pkgDetailsEntry = iter2.next();

                    if (pkgDetailsEntry.getKey().equals("version")) {
                        builder.withVersion(pkgDetailsEntry.getValue().asText());
                        continue;
                    }

                    if (pkgDetailsEntry.getKey().equals("resolved")) {
                        builder.withResolved(pkgDetailsEntry.getValue().asText());
                        continue;
                    }

                    // From this point on, keys should be *dependencies
                    if (!pkgDetailsEntry.getKey().toLowerCase().endsWith("dependencies")) {
                        continue;
                    }
                    // Keys ending in dependencies in any letter case are decoded here as a
                    // name-to-version map. A value that isn't a JSON object makes readValue throw
                    // and fails the whole parse as an IO error. The four matches below are
                    // case-sensitive, so a key like bundleDependencies is decoded and then
                    // dropped.
                    Map<String, String> depsMap = MAPPER.readValue(pkgDetailsEntry.getValue().toString(), new TypeReference<Map<String, String>>(){});
                    List<NPMPackage> deps = depsMap.entrySet()
                        .stream()
                        .map(nameVersion -> new NPMPackage(nameVersion.getKey(), nameVersion.getValue()))
                        .collect(Collectors.toList());

                    if (pkgDetailsEntry.getKey().equals("dependencies")) {
                        builder.withDependencies(deps);
                        continue;
                    }
                    if (pkgDetailsEntry.getKey().equals("devDependencies")) {
                        builder.withDevDependencies(deps);
                        continue;
                    }
                    if (pkgDetailsEntry.getKey().equals("optionalDependencies")) {
                        builder.withOptionalDependencies(deps);
                        continue;
                    }
                    if (pkgDetailsEntry.getKey().equals("peerDependencies")) {
                        builder.withPeerDependencies(deps);
                    }
                }
                // Fields absent from the JSON keep the builder defaults: version and resolved stay
                // null, and the dependency lists stay empty.
                yarnPackages.put(declaration, builder.build());
            }
            return new YarnLockFile(yarnPackages);
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.IO, "Error converting parseOutput with JSON_MAPPER: " + e.getMessage()).initCause(e);
        }
    }

    /**
     * Needs node on the PATH. The command goes in as separate arguments, so the snippet reaches
     * node -e without any shell splitting it. Returns node's stdout, which should be the single
     * JSON line the snippet prints.
     */
    private static String launchParseLockFileProcess(File yarnParseDotJSFile, File yarnLockFile) throws CollectionException {
        final String snippet = getJavaScriptSnippet(yarnParseDotJSFile, yarnLockFile);
        LOGGER.debug("snippet: {}", snippet);
        List<String> commands = Arrays.asList("node", "-e", snippet);

        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command(commands);

        LOGGER.debug("Launching process: {}", Joiner.on(" ").join(commands));

        try {
            // Send the process output to a temp file instead of reading it from the stream
            final File tmpParseOutputFile = File.createTempFile("tmpParseOutput", ".yml");
            final File tmpParseErrorFile = File.createTempFile("tmpParseError", ".txt");
            try {
                // The temp file is freshly created and empty, so appending leaves exactly this run's
                // output in it. It is removed once the output has been read.
                processBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(tmpParseOutputFile));
                // stderr goes to its own file, so a warning node prints on success stays out of the
                // JSON; on a non-zero exit node's error message is added to the exception detail.
                processBuilder.redirectError(ProcessBuilder.Redirect.appendTo(tmpParseErrorFile));
                LOGGER.debug("redirecting process output to {}", tmpParseOutputFile.getAbsolutePath());

                Process process = processBuilder.start();
                // The child's stdin is not used, so close it from the parent side
                IOUtils.closeQuietly(process.getOutputStream());
                int rc = process.waitFor();

                try (InputStream inputStream = Files.newInputStream(tmpParseOutputFile.toPath())) {
                    String output = IOUtils.toString(inputStream, Charset.defaultCharset());
                    if (rc != 0) {
                        output += new String(Files.readAllBytes(tmpParseErrorFile.toPath()), Charset.defaultCharset());
                        LOGGER.debug("Parse yarn.lock error: {}", output);
                        // Any non-zero exit, such as an error thrown by the script while parsing,
                        // is reported as PARSE with the combined stdout and stderr text as detail.
                        throw new CollectionException(CollectionErrorType.PARSE, "This project does not seem to build.\nBecause of this, ObbeVia cannot scan it. Please ensure that the project compiles prior to scanning.", output);
                    }

                    return output;
                }
            } finally {
                // Runs after the output stream is closed, whether node succeeded, failed or the
                // launch threw.
                tmpParseOutputFile.delete();
                tmpParseErrorFile.delete();
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.debug("Exception occurred when launching process: {}", e.getMessage());
            throw new CollectionException(CollectionErrorType.IO, "An IOException/InterruptedException occurred while parsing yarn.lock.", e.getMessage()).initCause(e);
        }
    }

    /**
     * Locates parse.js from the yarn executable. E.g. which yarn prints /usr/local/bin/yarn, a
     * link to /usr/local/lib/node_modules/yarn/bin/yarn.js, so the folder is
     * /usr/local/lib/node_modules/yarn/bin and the result is that folder plus
     * ../lib/lockfile/parse.js. The path is returned unnormalized, and its existence is checked by
     * parse.
     */
    private static File getYarnParseDotJSFile() throws CollectionException {
        List<String> whichYarnCommand = Arrays.asList("which", "yarn");

        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command(whichYarnCommand);
        processBuilder.redirectErrorStream(true);

        LOGGER.debug("Launching process: {}", Joiner.on(" ").join(whichYarnCommand));

        final String output;
        try {
            final Process process = processBuilder.start();
            IOUtils.closeQuietly(process.getOutputStream());
            final int rc = process.waitFor();
            output = IOUtils.toString(process.getInputStream(), Charset.defaultCharset());

            // A non-zero exit, e.g. when yarn is not on the PATH, ends here as PARSE, so the
            // custom parser is never tried in that case.
            if (rc != 0) {
                LOGGER.debug("Process exited with a non-zero value. Output/Error: {}", output);
                throw new CollectionException(CollectionErrorType.PARSE, "This project does not seem to build.\nBecause of this, ObbeVia cannot scan it. Please ensure that the project compiles prior to scanning.", output);
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.debug("Exception occurred when launching process: {}", e.getMessage());
            throw new CollectionException(CollectionErrorType.IO, "An IOException/InterruptedException occurred while trying to parse yarn.lock.", e.getMessage()).initCause(e);
        }

        Path yarnBinPath = Paths.get(output.trim());
        try {
            // toRealPath follows links and throws IOException when the printed path doesn't exist;
            // the catch below reports that as SYSTEM.
            Path yarnBinRealPathFolder = yarnBinPath.toRealPath().getParent();
            LOGGER.debug("yarnBinRealPathFolder: {}", yarnBinRealPathFolder);
            Path yarnParseDotJSPath = yarnBinRealPathFolder.resolve("../lib/lockfile/parse.js");
            return yarnParseDotJSPath.toFile();
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.SYSTEM, "Unable to resolve yarn bin path.", e.getMessage()).initCause(e);
        }
    }

    /**
     * Builds one line of JavaScript: load parse.js, take its default export, read the lock file as
     * UTF-8 and print the parse result as JSON on stdout. Both paths pass through escapeJsString,
     * so C:\y\yarn.lock becomes 'C:\\y\\yarn.lock' inside the quotes.
     */
    private static String getJavaScriptSnippet(File yarnParseDotJSFile, File yarnLockFile) {
        String snippet = "var fs = require('fs');" +
                String.format("var parse = require('%s').default;", escapeJsString(yarnParseDotJSFile.getAbsolutePath())) +
                String.format("var contents = fs.readFileSync('%s', 'utf8');", escapeJsString(yarnLockFile.getAbsolutePath())) +
                "console.log(JSON.stringify(parse(contents)));";

        return snippet;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes are doubled first, so the backslashes that later replacements add aren't
        // doubled again. E.g. it's becomes it\'s, whereas doubling last would give it\\'s, and the
        // literal would end at the quote. U+2028 and U+2029 count as line terminators in older
        // JavaScript string literals.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * All members are static, so instances hold no state.
     */
    public YarnLockParser() {
    }
}
