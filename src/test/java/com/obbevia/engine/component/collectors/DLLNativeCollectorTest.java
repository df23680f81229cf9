package com.obbevia.engine.component.collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.obbevia.analysis.dotnet.SrcDotStandIn;
import com.obbevia.engine.common.logging.NoopLogStream;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DLLNativeCollectorTest {

    @TempDir
    Path dir;

    @Test
    void dllsGetTheirHashesFromTheTool() throws Exception {
        Path project = dir.resolve("project");
        byte[] lib = {'M', 'Z', 7, 7};
        Files.createDirectories(project.resolve("lib"));
        Files.createDirectories(project.resolve("bin"));
        Files.write(project.resolve("lib/Lib.dll"), lib);
        Files.write(project.resolve("bin/Skipped.dll"), new byte[] {'M', 'Z'});

        assertFalse(new DLLNativeCollector(new NoopLogStream(), ImmutableMap.of(), false)
                .supports(project.toFile()));

        try (SrcDotStandIn standIn = new SrcDotStandIn(dir.resolve("home"))) {
            DLLNativeCollector collector = new DLLNativeCollector(new NoopLogStream(),
                    ImmutableMap.of("ENABLE_DOTNET", "true"), false);
            assertTrue(collector.supports(project.toFile()));
            LibraryGraphContainer container = collector.collect(project.toFile());

            Map<String, LibraryGraph> graphs = container.getGraphs().stream()
                    .collect(Collectors.toMap(LibraryGraph::getFilename, g -> g));
            assertEquals(1, graphs.size(), graphs::toString);
            LibraryGraph graph = graphs.get("lib/Lib.dll");
            assertEquals(DigestUtils.sha256Hex(lib), graph.getSha2());
            assertEquals(DigestUtils.sha1Hex(lib), graph.getBytecodeHash());
        }
    }
}
