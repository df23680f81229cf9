package com.obbevia.engine.common;

import com.google.common.collect.ImmutableSet;

import java.nio.file.FileVisitor;
import java.nio.file.Path;

/**
 * A file visitor that keeps the files it selected during a walk.
 */
public interface StoredFileVisitor extends FileVisitor<Path> {

    /**
     * @return the files selected so far
     */
    ImmutableSet<Path> getFiles();
}
