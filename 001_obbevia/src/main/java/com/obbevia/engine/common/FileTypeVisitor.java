/*
 * Collects files during a Files.walkFileTree walk: preVisitDirectory prunes directories with
 * ignored names, visitFile passes each regular file to keeps, and the matches build up in an
 * insertion-ordered set that getFiles copies out after the walk. Subclasses change the choice by
 * overriding keeps, which sees only regular files. Entries that can't be visited are logged and
 * skipped, so one of them doesn't stop the walk.
 */
package com.obbevia.engine.common;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Keeps the regular files whose names end with one of the given extensions (e.g. ".jar"), and
 * skips directories whose names are in the ignored set.
 */
public class FileTypeVisitor extends SimpleFileVisitor<Path> implements StoredFileVisitor {

    private final Set<String> extensions;
    private final Set<String> ignoredDirectories;
    protected final Logger logger;
    /**
     * Kept in walk order, with a path reached twice kept once.
     */
    private final Set<Path> files = new LinkedHashSet<>();

    public FileTypeVisitor(Set<String> extensions, Set<String> ignoredDirectories, Logger logger) {
        this.extensions = extensions;
        this.ignoredDirectories = ignoredDirectories;
        this.logger = logger;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        // getFileName is null for a root such as "/", which is then never skipped; the start
        // directory itself is skipped when its name is in the ignored set.
        Path name = dir.getFileName();
        if (name != null && ignoredDirectories.contains(name.toString())) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        if (attrs.isRegularFile() && keeps(file)) {
            files.add(file);
        }
        return FileVisitResult.CONTINUE;
    }

    /**
     * @return whether a regular file of the walk is kept
     */
    protected boolean keeps(Path file) {
        String name = file.getFileName().toString();
        return extensions.stream().anyMatch(name::endsWith);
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
