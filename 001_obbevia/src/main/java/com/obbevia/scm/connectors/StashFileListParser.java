package com.obbevia.scm.connectors;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads one directory out of the flat, recursive file list Stash gives for a repository (paths
 * relative to its root, e.g. "src/main/App.java"). The directory starts with "/" ("/" is the root);
 * results are bare names in the order of the list.
 */
final class StashFileListParser {

    private StashFileListParser() {
    }

    /**
     * Names of the files directly in {@code dir}.
     */
    static List<String> listFiles(final List<String> allPaths, final String dir) {
        final String prefix = prefix(dir);
        final List<String> files = new ArrayList<>();
        for (final String path : allPaths) {
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                files.add(path.substring(prefix.length()));
            }
        }
        return files;
    }

    /**
     * Names of the folders directly in {@code dir}, each once.
     */
    static List<String> listFolders(final List<String> allPaths, final String dir) {
        final String prefix = prefix(dir);
        final Set<String> folders = new LinkedHashSet<>();
        for (final String path : allPaths) {
            final int slash = path.indexOf('/', prefix.length());
            if (path.startsWith(prefix) && slash > prefix.length()) {
                folders.add(path.substring(prefix.length(), slash));
            }
        }
        return new ArrayList<>(folders);
    }

    /**
     * "/" gives "", "/src" and "/src/" give "src/".
     */
    private static String prefix(final String dir) {
        final String trimmed = dir.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? "" : trimmed + "/";
    }
}
