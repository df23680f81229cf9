package com.obbevia.util.io;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class SrcclrIo {

    /**
     * Threads are created on demand and reused while idle. They are daemon threads, so pending
     * reads never keep the JVM from exiting.
     */
    private static final ExecutorService EXECUTORS = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();
        @Override
        public Thread newThread(Runnable r) {
            final Thread t = new Thread(r);
            // Names run IO Thread 1, IO Thread 2, and so on across the life of the JVM.
            t.setName("IO Thread " + count.addAndGet(1));
            t.setDaemon(true);
            return t;
        }
    });

    static {
        // Stop the IO threads when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // shutdownNow interrupts any reads still running at shutdown.
                EXECUTORS.shutdownNow();
            }
        });
    }

    /**
     * Reads the given input stream to the end asynchronously using
     * an internal thread pool, converts it to string, closes it, and
     * returns its contents.
     *
     * @param is The input stream
     * @return A future that resolves to the strings contents
     */
    public static Future<String> readAsync(final InputStream is) {
        return EXECUTORS.submit(() -> {
            // Reads to end of stream and decodes as UTF-8. If reading throws, the stream is not
            // closed here, and the error surfaces from Future.get().
            final String text = new String(ByteStreams.toByteArray(is), Charsets.UTF_8);
            is.close();
            return text;
        });
    }

    /**
     * Runs the task on the same internal thread pool as {@link #readAsync(InputStream)}.
     */
    public static <T> Future<T> submit(final Callable<T> task) {
        return EXECUTORS.submit(task);
    }

    /**
     * Shared resolver used by both resolveExecutable and resolveExecutables.
     */
    private static ExecutableResolver EXECUTABLE_RESOLVER = new ExecutableResolver();
    
    /**
     * Convenience function for {@link ExecutableResolver#resolve(String)}.
     */
    public static String resolveExecutable(String name) {
        return EXECUTABLE_RESOLVER.resolve(name);
    }

    /**
     * Convenience function for {@link ExecutableResolver#resolve(String)}
     * that resolves {@code name} against a custom set of paths
     * {@code basedirs}.
     */
    public static Optional<String> resolveExecutableIn(String name, List<Path> basedirs) {
        // Builds a fresh resolver on each call that searches only the given directories.
        final ExecutableResolver resolver = new ExecutableResolver(
                () -> basedirs.stream().map(Path::toString).collect(Collectors.toList()));
        final String maybeExe = resolver.resolve(name);
        return Optional.ofNullable(maybeExe);
    }
    
    /**
     * Convenience function for {@link ExecutableResolver#resolve(Collection)}.
     */
    public static ImmutableMap<String, String> resolveExecutables(Collection<String> candidates) {
        // ImmutableMap.copyOf rejects null keys or values, and the returned map cannot be changed.
        return ImmutableMap.copyOf(EXECUTABLE_RESOLVER.resolve(candidates));
    }
}
