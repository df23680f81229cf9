package com.obbevia.engine.common;

import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Keeps the shared libraries of a walk: ELF files named "*.so" or "*.so.*" (e.g. libz.so.1.2.11).
 */
public class SOFileVisitor extends FileTypeVisitor {

    private static final Pattern SO_NAME = Pattern.compile(".+\\.so(\\..+)?");
    private static final byte[] ELF_MAGIC = {0x7F, 'E', 'L', 'F'};

    public SOFileVisitor(Set<String> ignoredDirectories, Logger logger) {
        super(ImmutableSet.of(), ignoredDirectories, logger);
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
    protected boolean keeps(Path file) {
        if (!SO_NAME.matcher(file.getFileName().toString()).matches()) {
            return false;
        }
        try {
            return isELF(file);
        } catch (IOException e) {
            logger.debug("Couldn't read {}, skipping it: {}", file, e.getMessage());
            return false;
        }
    }
}
