package com.obbevia.analysis.dotnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;

/**
 * Helpers for the output streams of child processes.
 */
final class Processes {

    private Processes() {
    }

    /**
     * Reads the whole stream as UTF-8 on another thread, so a child process never blocks on a
     * full pipe while its other stream is read.
     */
    static Future<String> readAsync(final InputStream stream) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return IOUtils.toString(stream, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
