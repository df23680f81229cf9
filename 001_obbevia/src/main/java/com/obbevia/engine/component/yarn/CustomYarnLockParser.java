/*
 * Parses yarn.lock text in one pass, holding the current entry's declarations, version, resolved
 * value, four dependency lists and the open section as local state. Indentation drives it: an
 * unindented line flushes the previous entry and starts a new one, a line indented up to two
 * characters sets a field or opens a section, and a deeper line adds a dependency to the open
 * section. A malformed line ends the parse with an IOException naming its line.
 */
package com.obbevia.engine.component.yarn;

import com.obbevia.engine.component.natives.parsing.NPMPackage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a version 1 yarn.lock without yarn. Each entry starts with its declarations on an
 * unindented line, e.g. {@code "@babel/core@^7.0.0", "@babel/core@^7.1.0":}, followed by indented
 * fields ({@code version "7.1.2"}) and dependency sections ({@code dependencies:}) whose
 * entries are indented once more ({@code lodash "^4.17.10"}). Comments and blank lines are skipped.
 */
public class CustomYarnLockParser {

    /**
     * Used with lookingAt, which anchors at the line start without matching the whole line, to
     * measure indentation as the length of the leading whitespace run; a tab counts as one
     * character.
     */
    private static final Pattern LEADING_WHITESPACE = Pattern.compile("\\s+");

    /**
     * @return one package per declaration; declarations of one entry share its fields
     */
    public static List<YarnPackage> parse(InputStream inputStream) throws IOException {
        List<YarnPackage> packages = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        List<String> declarations = null;
        String version = null;
        String resolved = null;
        List<NPMPackage> dependencies = new ArrayList<>();
        List<NPMPackage> optionalDependencies = new ArrayList<>();
        List<NPMPackage> peerDependencies = new ArrayList<>();
        List<NPMPackage> devDependencies = new ArrayList<>();
        List<NPMPackage> section = null;

        String line;
        int lineNumber = 0;
        // Blank and comment lines are counted too, so messages point at the real line.
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            Matcher leading = LEADING_WHITESPACE.matcher(line);
            int indent = leading.lookingAt() ? leading.end() : 0;

            if (indent == 0) {
                // An entry is written only when the next declaration line appears or input ends,
                // so its fields may come in any order.
                if (declarations != null) {
                    addPackages(packages, declarations, version, resolved, dependencies, optionalDependencies,
                            peerDependencies, devDependencies);
                }
                // Any unindented line without a trailing colon is rejected, e.g. version "1.0.0"
                // written flush left.
                if (!trimmed.endsWith(":")) {
                    throw new IOException(String.format("Line %d of yarn.lock: expected a declaration ending in ':' but read '%s'",
                            lineNumber, trimmed));
                }
                declarations = splitDeclarations(trimmed.substring(0, trimmed.length() - 1), lineNumber);
                version = null;
                resolved = null;
                // Resets every field so nothing of the previous entry carries over; section is
                // cleared too, so deeper lines before a section header are dropped.
                dependencies = new ArrayList<>();
                optionalDependencies = new ArrayList<>();
                peerDependencies = new ArrayList<>();
                devDependencies = new ArrayList<>();
                section = null;
                continue;
            }

            // Indented lines before the first declaration have no entry to attach to.
            if (declarations == null) {
                throw new IOException(String.format("Line %d of yarn.lock: '%s' belongs to no declaration",
                        lineNumber, trimmed));
            }

            String[] keyValue = splitKeyValue(trimmed);
            // Two spaces is the field level in the usual layout; any line at that depth or less,
            // even one setting version, closes the open section.
            if (indent <= 2) {
                section = null;
                if (keyValue[1] == null && keyValue[0].endsWith(":")) {
                    switch (keyValue[0]) {
                        case "dependencies:":
                            section = dependencies;
                            break;
                        case "optionalDependencies:":
                            section = optionalDependencies;
                            break;
                        case "peerDependencies:":
                            section = peerDependencies;
                            break;
                        case "devDependencies:":
                            section = devDependencies;
                            break;
                        default:
                            // another nested section, e.g. peerDependenciesMeta; its entries are skipped
                            section = null;
                    }
                } else if (keyValue[0].equals("version")) {
                    // A repeated version or resolved line overwrites the earlier value; other keys
                    // such as integrity are ignored.
                    version = keyValue[1];
                } else if (keyValue[0].equals("resolved")) {
                    resolved = keyValue[1];
                }
            } else if (section != null) {
                if (keyValue[1] == null) {
                    throw new IOException(String.format("Line %d of yarn.lock: dependency '%s' has no version range",
                            lineNumber, trimmed));
                }
                section.add(new NPMPackage(keyValue[0], keyValue[1]));
            }
        }
        // Flushes the last entry, which no following declaration line would write.
        if (declarations != null) {
            addPackages(packages, declarations, version, resolved, dependencies, optionalDependencies,
                    peerDependencies, devDependencies);
        }
        return packages;
    }

    private static void addPackages(List<YarnPackage> packages, List<String> declarations, String version,
            String resolved, List<NPMPackage> dependencies, List<NPMPackage> optionalDependencies,
            List<NPMPackage> peerDependencies, List<NPMPackage> devDependencies) {
        // Each declaration gets its own YarnPackage with copied lists, so "a@^1", "a@^1.2" yields
        // two packages sharing version and resolved but no list instance.
        for (String declaration : declarations) {
            packages.add(new YarnPackage.Builder()
                    .withDeclaration(declaration)
                    .withVersion(version)
                    .withResolved(resolved)
                    .withDependencies(new ArrayList<>(dependencies))
                    .withOptionalDependencies(new ArrayList<>(optionalDependencies))
                    .withPeerDependencies(new ArrayList<>(peerDependencies))
                    .withDevDependencies(new ArrayList<>(devDependencies))
                    .build());
        }
    }

    /**
     * Splits {@code "a@^1", a@^1.2} on the commas outside quotes and unquotes each part.
     */
    private static List<String> splitDeclarations(String text, int lineNumber) throws IOException {
        List<String> declarations = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                // Quotes only toggle the state and are never appended, so a comma inside quotes
                // stays part of its declaration and the parts come back unquoted.
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                declarations.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // An odd number of quotes leaves quoted set at the end and counts as malformed.
        if (quoted) {
            throw new IOException(String.format("Line %d of yarn.lock: unterminated quote in '%s'", lineNumber, text));
        }
        declarations.add(current.toString().trim());
        for (String declaration : declarations) {
            // Catches a leading, trailing or doubled comma, e.g. a@^1,, b@^2, which leaves an
            // empty part.
            if (declaration.isEmpty()) {
                throw new IOException(String.format("Line %d of yarn.lock: empty declaration in '%s'", lineNumber, text));
            }
        }
        return declarations;
    }

    /**
     * Splits {@code key value} on the first space outside quotes and unquotes both; the value is
     * null when there is none.
     */
    private static String[] splitKeyValue(String text) {
        int split = -1;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ' ' && !quoted) {
                split = i;
                break;
            }
        }
        if (split < 0) {
            return new String[] {unquote(text), null};
        }
        return new String[] {unquote(text.substring(0, split)), unquote(text.substring(split + 1).trim())};
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        // Handles a quoted key followed by its colon, e.g. "dependencies": becomes dependencies:,
        // so quoted section headers still match the switch.
        if (text.length() >= 3 && text.startsWith("\"") && text.endsWith("\":")) {
            return text.substring(1, text.length() - 2) + ":";
        }
        return text;
    }

    private CustomYarnLockParser() {
    }
}
