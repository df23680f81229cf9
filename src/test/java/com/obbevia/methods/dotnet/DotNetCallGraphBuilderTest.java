/*
 * Exercises the first and V2 .NET call-graph builders and scanner factories, with the
 * SrcDotStandIn object opened on a home directory before any test and closed after all of them.
 * install writes two tiny files, Alpha.dll and Beta.dll, once, and every test shares them.
 * Builders are made from a list of paths, a single path or a stream, and edges runs build and then
 * reads getCallGraph. The tests expect each file to yield one caller, the .ctor of a class named
 * after the file.
 */
package com.obbevia.methods.dotnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.analysis.dotnet.SrcDotStandIn;
import com.obbevia.methods.CallGraph;
import com.obbevia.methods.CallGraphBuilder;
import com.obbevia.methods.CallSite;
import com.obbevia.methods.EntryPointResolver;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;
import com.obbevia.methods.dotnet.v2.DotNetCallGraphBuilderV2;
import com.obbevia.methods.dotnet.v2.DotNetMethodScannerFactoryV2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DotNetCallGraphBuilderTest {

    @TempDir
    static Path dir;

    private static SrcDotStandIn standIn;
    private static Path alpha;
    private static Path beta;

    @BeforeAll
    static void install() throws Exception {
        // Opened before the files are written and closed in uninstall once all tests have run.
        standIn = new SrcDotStandIn(dir.resolve("home"));
        // The two files differ only in their last byte.
        alpha = Files.write(dir.resolve("Alpha.dll"), new byte[] {'M', 'Z', 1});
        beta = Files.write(dir.resolve("Beta.dll"), new byte[] {'M', 'Z', 2});
    }

    @AfterAll
    static void uninstall() {
        standIn.close();
    }

    /**
     * Builds the graph and keeps only caller names as class plus dot plus method, so class Alpha
     * with method .ctor gives Alpha..ctor; callees are dropped and duplicates merge in the set.
     */
    private static Set<String> edges(CallGraphBuilder builder) throws IOException {
        builder.build();
        CallGraph graph = builder.getCallGraph();
        return graph.edges().map(CallSite::getCaller).map(m -> m.getClassName() + "." + m.getMethodName())
                .collect(Collectors.toSet());
    }

    @Test
    void buildersGraphWhatTheToolReports() throws Exception {
        Set<String> both = Set.of("Alpha..ctor", "Beta..ctor");
        // a missing dll among several is skipped
        List<Path> dlls = List.of(alpha, beta, dir.resolve("Missing.dll"));
        // The list form skips Missing.dll, while the single-path form fails on it, as
        // unreadableSingleDllFailsTheBuilder checks.
        assertEquals(both, edges(new DotNetCallGraphBuilder(dlls, false)));
        assertEquals(both, edges(new DotNetCallGraphBuilderV2(dlls, true)));
        assertEquals(Set.of("Alpha..ctor"), edges(new DotNetCallGraphBuilder(alpha, false)));
        assertEquals(Set.of("Beta..ctor"), edges(new DotNetCallGraphBuilderV2(beta, false)));

        // The stream is closed before edges calls build, so the test expects the constructor
        // itself to read everything the build needs.
        DotNetCallGraphBuilder fromStream;
        try (InputStream in = Files.newInputStream(alpha)) {
            fromStream = new DotNetCallGraphBuilder(in, false);
        }
        assertEquals(1, edges(fromStream).size());
        try (InputStream in = Files.newInputStream(beta)) {
            assertEquals(1, edges(new DotNetCallGraphBuilderV2(in, false)).size());
        }

        // getMethodsDefined is read here without any call to build.
        assertTrue(new DotNetCallGraphBuilder(dlls, false).getMethodsDefined()
                .contains(new MethodInfoImpl("Beta", ".ctor", "()")));
    }

    @Test
    void scannerFactoriesFindChainsInDllsOfADirectory() throws Exception {
        MethodInfo entry = new MethodInfoImpl("Alpha", ".ctor", "()");
        MethodInfo objectCtor = new MethodInfoImpl("System.Object", ".ctor", "()");
        // The resolver ignores both arguments and always returns Alpha's constructor as the only
        // entry point.
        EntryPointResolver alphaCtor = (builder, graph) -> Set.of(entry);
        // One chain holding one call site, Alpha..ctor calling System.Object..ctor, with file name
        // Alpha.dll and 0 as the last field.
        List<CallSite> expected = List.of(new CallSite(entry, objectCtor, "Alpha.dll", 0));

        // forDirectory scans dir and forFiles scans the two listed files; both must give exactly
        // that one chain, so Beta.dll contributes none.
        assertEquals(List.of(expected), new DotNetMethodScannerFactory()
                .forDirectory(dir, List.of(objectCtor), alphaCtor).scan());
        assertEquals(List.of(expected), new DotNetMethodScannerFactoryV2()
                .forFiles(List.of(alpha, beta), List.of(objectCtor), alphaCtor).scan());
    }

    @Test
    void unreadableSingleDllFailsTheBuilder() {
        Path missing = dir.resolve("Missing.dll");
        // The single-path constructor throws at once, before any build, with this exact message;
        // for V2 any IOException is enough.
        IOException e = assertThrows(IOException.class, () -> new DotNetCallGraphBuilder(missing, false));
        assertEquals("Unable to read dll to compute call graph", e.getMessage());
        assertThrows(IOException.class, () -> new DotNetCallGraphBuilderV2(missing, false));
    }
}
