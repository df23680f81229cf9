/*
 * Walks a directory tree with Files.walkFileTree and sums, over regular files whose extension is
 * in SOURCE_EXTENSIONS, the lines holding more than whitespace. Below the root, dot-directories
 * and those named in SKIPPED_DIRECTORIES are pruned whole. The visitor adds into one AtomicLong
 * that countLOC returns when the walk ends.
 */
package com.obbevia.engine.component.linecount;

import com.google.common.collect.ImmutableSet;
import com.obbevia.api.client.Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the lines of source code of a project: the non-blank lines of its source files. Hidden
 * directories and the folders package managers install dependencies into are left out.
 */
public final class LineCounter {

    private static final ImmutableSet<String> SOURCE_EXTENSIONS = ImmutableSet.of(
            "java", "kt", "kts", "scala", "groovy", "clj", "js", "jsx", "mjs", "ts", "tsx", "py", "rb", "php",
            "go", "c", "h", "cc", "cpp", "cxx", "hpp", "m", "mm", "swift", "cs", "fs", "vb");

    private static final ImmutableSet<String> SKIPPED_DIRECTORIES = ImmutableSet.of(
            "node_modules", "bower_components", "vendor");

    private LineCounter() {
    }

    /**
     * @param root the project directory
     * @param client the API client of the scan; counting needs no server
     * @return the number of non-blank lines in the source files under root
     */
    public static long countLOC(File root, Client client) throws IOException {
        AtomicLong lines = new AtomicLong();
        Files.walkFileTree(root.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                String name = dir.getFileName() == null ? "" : dir.getFileName().toString();
                // The root is exempt, so counting still works when the project directory itself is
                // hidden or named like a skipped folder, e.g. a root called vendor.
                if (!dir.equals(root.toPath()) && (name.startsWith(".") || SKIPPED_DIRECTORIES.contains(name))) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if (attrs.isRegularFile() && isSource(file)) {
                    lines.addAndGet(countLines(file));
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                // Keeps the walk going past an entry whose attributes could not be read instead of
                // failing the whole count.
                return FileVisitResult.CONTINUE;
            }
        });
        return lines.get();
    }

    private static boolean isSource(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves out names without a dot and dotfiles such as .js; Foo.JAVA counts because
        // the extension is lowercased.
        return dot > 0 && SOURCE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static long countLines(Path file) throws IOException {
        long count = 0;
        // ISO-8859-1 maps every byte to a character, so a file in any encoding reads without a
        // decoding error; only line breaks and blanks matter for the count.
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.ISO_8859_1)) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    count++;
                }
            }
        }
        return count;
    }
}
