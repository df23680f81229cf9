/*
 * Computes identifying hashes for one DLL and wraps them in a library graph named after the given
 * relative path. The SHA-256 of the raw file bytes is optional: if reading fails, the failure is
 * logged and the graph is built without it. The bytecode hash from the injected executable is
 * required: if it or the build throws, the result is an empty set rather than an exception.
 */
package com.obbevia.engine.component.dllutils;

import com.obbevia.analysis.dotnet.Executable;
import com.srcclr.sdk.LibraryGraph;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DLLAnalyzer {

    private static final Logger LOGGER = LoggerFactory.getLogger(DLLAnalyzer.class);

    private final Executable srcdotExecutable;

    public DLLAnalyzer(Executable srcdotExecutable) {
        this.srcdotExecutable = srcdotExecutable;
    }

    public Set<LibraryGraph> analyze(Path dll, String relativeFileName) {
        final Set<LibraryGraph> graphs = new HashSet<>();

        try {
            LibraryGraph.Builder builder = new LibraryGraph.Builder().withFilename(relativeFileName);
            // The stream is closed here, before the path is handed to the bytecode hasher.
            try (InputStream dllInputStream = Files.newInputStream(dll)) {
                builder.withSha2(DigestUtils.sha256Hex(dllInputStream));
            }
            catch (Exception ex) {
                LOGGER.info("Could not compute sha2 for {}: ", relativeFileName, ex);
            }
            builder.withBytecodeHash(srcdotExecutable.hash(dll));
            LibraryGraph graph = builder.build();
            graphs.add(graph);
            LOGGER.debug("Analyzed {} (sha2={}, bytecode={})",
                relativeFileName, graph.getSha2(), graph.getBytecodeHash());
        }
        catch (Exception ex) {
            LOGGER.info("Could not compute bytecode hash for {}: ", relativeFileName, ex);
        }
        return graphs;
    }

}
