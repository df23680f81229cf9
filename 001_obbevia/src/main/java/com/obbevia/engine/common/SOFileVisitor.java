package com.obbevia.engine.common;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Keeps the shared libraries of a walk: ELF files named "*.so" or "*.so.*" (e.g. libz.so.1.2.11).
 */
public class SOFileVisitor extends SimpleFileVisitor<Path> implements StoredFileVisitor {

    private static final Pattern SO_NAME = Pattern.compile(".+\\.so(\\..+)?");
    private static final byte[] ELF_MAGIC = {0x7F, 'E', 'L', 'F'};

    private final Set<String> ignoredDirectories;
    private final Logger logger;
    private final Set<Path> files = new LinkedHashSet<>();

    public SOFileVisitor(Set<String> ignoredDirectories, Logger logger) {
        this.ignoredDirectories = ignoredDirectories;
        this.logger = logger;
    }

    /**
     * @return true when the file starts with the ELF magic number 7F 45 4C 46
     */
    public static boolean isELF(Path path) throws IOException {
        byte[] head = new byte[ELF_MAGIC.length];
        try (InputStream in = Files.newInputStream(path)) {
            int read = in.readNBytes(head, 0, head.length);
            return read == head.length && Arrays.equals(head, ELF_MAGIC);
        }
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        Path name = dir.getFileName();
        if (name != null && ignoredDirectories.contains(name.toString())) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        if (attrs.isRegularFile() && SO_NAME.matcher(file.getFileName().toString()).matches()) {
            try {
                if (isELF(file)) {
                    files.add(file);
                }
            } catch (IOException e) {
                logger.debug("Couldn't read {}, skipping it: {}", file, e.getMessage());
            }
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
        logger.debug("Couldn't visit {}, skipping it: {}", file, exc.getMessage());
        return FileVisitResult.CONTINUE;
    }

    @Override
    public ImmutableSet<Path> getFiles() {
        return ImmutableSet.copyOf(files);
    }
}
