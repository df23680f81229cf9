package com.obbevia.analysis.utils;

import com.obbevia.util.security.SecurityUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This parser only supports `package_dir` in a very simple static string dictionary syntax such as:
 *
 *     package_dir={'pkg': 'pkg'}
 */
public class SetupPyParser {
    /**
     * This pattern doesn't include the surrounding quotes and is sufficient for the current purposes
     * of this parser (matching the end of a module path).
     */
    private static final String PY_IDENT = "[^\\d\\W](?:\\w|/[^/])*";

    private static final String PY_QUOTE = "[\"']";
    /**
     * Group 1 may be empty, as in {'': 'src'}. Group 2 must hold an identifier.
     */
    private static final String PY_MODULE_OR_EMPTY = PY_QUOTE + "((?:" + PY_IDENT + ")?)" + PY_QUOTE;
    private static final String PY_MODULE = PY_QUOTE + "(" + PY_IDENT + ")"  + PY_QUOTE;

    // Match either Dict or Assignment syntax; the LHS may be empty.
    //
    private static final Pattern PACKAGE_DIR_MAPPING = Pattern.compile(
        "(?:" +
            PY_QUOTE + "package_dir" + PY_QUOTE + "\\s*:|" +
            "package_dir\\s*=" +
        ")\\s*" +
        "\\{\\s*" + PY_MODULE_OR_EMPTY + "\\s*:\\s*" + PY_MODULE + "\\s*\\}");

    public static Path getSpecifiedRoot(Path path) throws ParseException, IOException {
        // Bytes are decoded with the platform default charset.
        return getSpecifiedRoot(new String(Files.readAllBytes(path)));
    }

    static Path getSpecifiedRoot(String text) throws ParseException {
        return new SetupPyParser().parse(text);
    }

    private SetupPyParser() {
    }

    private Path parse(String text) throws ParseException {
        Matcher m = PACKAGE_DIR_MAPPING.matcher(text);
        if (m.find()) {
            String left = m.group(1);
            String right = m.group(2);
            // A second match is an error, reported at the offset where that match starts.
            if (m.find()) {
                throw new ParseException("More than one package_dir key", m.start());
            }

            // Determine the common prefix of pkg common to both module paths.
            if (right.endsWith(left)) {
                // Removes the left module from the end of the right path. {'pkg': 'lib/pkg'} gives
                // "lib/", and {'': 'src'} gives "src".
                String commonPrefix = right.substring(0, right.length() - left.length());
                return SecurityUtils.securePathsGet(commonPrefix);
            } else {
                // The paths share no suffix, so the whole right-hand path is the root.
                return SecurityUtils.securePathsGet(right);
            }
        } else {
            // No mapping found, so the error offset is 0.
            throw new ParseException("No package_dir key", 0);
        }
    }

}
