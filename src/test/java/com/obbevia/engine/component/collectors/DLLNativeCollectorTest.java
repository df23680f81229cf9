package com.obbevia.engine.component.collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.common.collect.ImmutableMap;
import com.obbevia.analysis.dotnet.SrcDotStandIn;
import com.obbevia.engine.common.logging.NoopLogStream;
import com.obbevia.engine.component.ComponentEngineBuilder;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.LibraryGraphSerializer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DLL collector through the engine start, with the srcdot stand-in installed in a home of its
 * own.
 */
class DLLNativeCollectorTest {

    @TempDir
    Path dir;

    @Test
    void engineGraphsEachDllWithTheToolsHash() throws Exception {
        Path project = dir.resolve("project");
        // These exact bytes are hashed again in the test to give the values the graph must report.
        byte[] lib = {'M', 'Z', 7, 7};
        Files.createDirectories(project.resolve("lib"));
        Files.createDirectories(project.resolve("bin"));
        Files.write(project.resolve("lib/Lib.dll"), lib);
        // A second DLL under bin/, which the assertion on the graph keys expects to be left out of
        // the output.
        Files.write(project.resolve("bin/Skipped.dll"), new byte[] {'M', 'Z'});

        // without the flag the collector declines the project
        assertFalse(new DLLNativeCollector(new NoopLogStream(), ImmutableMap.of(), false)
                .supports(project.toFile()));

        Path home = dir.resolve("home");
        new SrcDotStandIn(home).close();
        // Uses the same Java installation and classpath as the test, so the child runs the engine
        // code under test.
        ProcessBuilder pb = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                ComponentEngineBuilder.class.getName(), project.toString());
        pb.environment().put("SRCCLR_ENABLE_DOTNET", "true");
        pb.environment().put("SRCCLR_API_BASE_URI", "http://127.0.0.1:9/");
        Path errors = dir.resolve("engine.err");
        // Stderr goes to a file rather than a pipe, so only stdout needs draining, and the file's
        // text becomes the failure message for a non-zero exit.
        pb.redirectError(errors.toFile());
        Process process = pb.start();
        // Reads stdout to the end before waiting, so the child can't block on a full pipe while
        // the test waits for it.
        byte[] out = IOUtils.toByteArray(process.getInputStream());
        process.waitFor(2, TimeUnit.MINUTES);
        assertEquals(0, process.exitValue(), FileUtils.readFileToString(errors.toFile(), StandardCharsets.UTF_8));

        LibraryGraphContainer container = LibraryGraphSerializer.read(new ByteArrayInputStream(out));
        // Collectors.toMap throws on a repeated filename, so two graphs for one file fail the test
        // here.
        Map<String, LibraryGraph> graphs = container.getGraphs().stream()
                .collect(Collectors.toMap(LibraryGraph::getFilename, g -> g));
        assertEquals(List.of("lib/Lib.dll"), List.copyOf(graphs.keySet()));
        LibraryGraph graph = graphs.get("lib/Lib.dll");
        assertEquals(DigestUtils.sha256Hex(lib), graph.getSha2());
        assertEquals(DigestUtils.sha1Hex(lib), graph.getBytecodeHash());
    }
}
