/*
 * Drives JavaCallGraphBuilder over bytecode that TestJars compiles from inline sources, through
 * each kind of input: a JarFile, a JarInputStream, class file paths and ASM ClassReaders. The
 * tests check which edges appear for static, virtual, interface and reflective calls, for a cast
 * and for an executor submit, and that broken class files are skipped. Others check how
 * VulnerablePartsDetector combines the builder, an entry point resolver and extra dynamic edges
 * into call chains. The dir field is a fresh temporary directory for each test, so TestJars output
 * does not carry over between tests.
 */
package com.obbevia.methods.java;

import static com.obbevia.methods.TestJars.m;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.methods.CallGraph;
import com.obbevia.methods.Cleaner;
import com.obbevia.methods.CallSite;
import com.obbevia.methods.EntryPointResolver;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.TestJars;
import com.obbevia.methods.VulnMethodsInput;
import com.obbevia.methods.VulnerablePartsDetector;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;

class JavaCallGraphBuilderTest {

    @TempDir
    Path dir;

    /**
     * Writes each edge as caller -> callee by class and method name without descriptors, for
     * example p/App.run -> p/App.helper, so overloads of one name become a single string.
     */
    private static Set<String> edges(CallGraph g) {
        return g.edges()
                .map(cs -> cs.getCaller().getClassName() + "." + cs.getCaller().getMethodName()
                        + " -> " + cs.getCallee().getClassName() + "." + cs.getCallee().getMethodName())
                .collect(Collectors.toSet());
    }

    /**
     * The JarFile is closed on return, so the builder must take what it needs in its constructor,
     * and the tests call build only afterwards.
     */
    private JavaCallGraphBuilder fromJar(Map<String, String> sources) throws Exception {
        try (JarFile jarFile = new JarFile(TestJars.jar(dir, sources).toFile())) {
            return new JavaCallGraphBuilder(jarFile, false);
        }
    }

    @Test
    void jarGivesHierarchyStaticAndReflectiveEdges() throws Exception {
        JavaCallGraphBuilder builder = fromJar(TestJars.SAMPLE);
        builder.build();
        Set<String> edges = edges(builder.getCallGraph());

        // The edges::toString supplier prints the whole edge set only when an assertion fails.
        assertTrue(edges.contains("p/App.run -> p/App.helper"), edges::toString);
        // the interface call reaches both instantiated implementations
        assertTrue(edges.contains("p/App.run -> p/Circle.area"), edges::toString);
        // Circle is created only in AppTest, not in run, yet it still counts as instantiated for
        // the call in run.
        assertTrue(edges.contains("p/App.run -> p/Square.area"), edges::toString);
        // The interface method Shape.area itself gets no edge; only its implementations do.
        assertFalse(edges.contains("p/App.run -> p/Shape.area"), edges::toString);
        // Method.invoke becomes a call to the reflected method; Class.forName to the initializer
        assertTrue(edges.contains("p/App.run -> p/Target.hidden"), edges::toString);
        assertFalse(edges.contains("p/App.run -> java/lang/reflect/Method.invoke"), edges::toString);
        // Together with the assertion above, the reflective call appears as an edge to the called
        // method and a separate edge to the class initializer.
        assertTrue(edges.contains("p/App.run -> p/Target.<clinit>"), edges::toString);
        assertTrue(edges.contains("p/AppTest.testRun -> p/App.run"), edges::toString);

        // getMethodsDefined holds methods declared in the jar, including the never-called
        // Square.unused, but not library methods such as Object.<init> that the classes only call.
        assertTrue(builder.getMethodsDefined().contains(m("p/Square", "unused", "()")));
        assertFalse(builder.getMethodsDefined().contains(m("java/lang/Object", "<init>", "()")));
    }

    @Test
    void streamAndPathsGiveTheSameGraph() throws Exception {
        Path jar = TestJars.jar(dir, TestJars.SAMPLE);
        JavaCallGraphBuilder fromStream;
        try (InputStream in = Files.newInputStream(jar)) {
            // The JarInputStream is closed straight after construction, and this builder is built
            // only later.
            fromStream = new JavaCallGraphBuilder(new JarInputStream(in), false);
        }
        List<Path> classFiles;
        try (var files = Files.walk(dir.resolve("classes"))) {
            classFiles = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        // a broken class file is skipped
        Path broken = Files.write(dir.resolve("Broken.class"), new byte[] {1, 2, 3});
        // Broken.class lies directly in dir, outside dir/classes, so only the path-based builder
        // sees it; its edges must still equal those of the stream-based builder.
        classFiles.add(broken);
        // The second constructor argument also differs from the stream builder's, and the edges
        // are expected to match regardless.
        JavaCallGraphBuilder fromPaths = new JavaCallGraphBuilder(classFiles, true);
        fromStream.build();
        fromPaths.build();
        assertEquals(edges(fromStream.getCallGraph()), edges(fromPaths.getCallGraph()));
    }

    @Test
    void detectorFindsChainsFromTestMethodsToVulnerableMethods() throws Exception {
        JavaCallGraphBuilder builder = fromJar(TestJars.SAMPLE);
        MethodInfo area = m("p/Circle", "area", "()");
        MethodInfo unused = m("p/Square", "unused", "()");
        AtomicBoolean cleaned = new AtomicBoolean();
        // EntryPointResolver.TESTS supplies the entry points; the cleaner lambda only records that
        // scan called it.
        List<List<CallSite>> chains = new VulnerablePartsDetector(List.of(area, unused), EntryPointResolver.TESTS,
                builder, new VulnMethodsInput.Builder().build(), () -> cleaned.set(true)).scan();

        assertTrue(cleaned.get());
        // Only area yields a chain, since unused has no caller: AppTest.testRun calls App.run,
        // which calls Circle.area, two call sites in all.
        assertEquals(1, chains.size(), chains::toString);
        List<CallSite> chain = chains.get(0);
        assertEquals(List.of(m("p/AppTest", "testRun", "()"), m("p/App", "run", "(Lp/Shape;)")),
                chain.stream().map(CallSite::getCaller).collect(Collectors.toList()));
        assertEquals(area, chain.get(1).getCallee());
    }

    @Test
    void dynamicEdgesOfTheInputJoinTheGraph() throws Exception {
        JavaCallGraphBuilder builder = fromJar(TestJars.SAMPLE);
        MethodInfo unused = m("p/Square", "unused", "()");
        // The added edge, Circle.area calling Square.unused, appears in no bytecode and is given
        // as a CallSite with file name Circle.class and 1.
        VulnMethodsInput input = new VulnMethodsInput.Builder()
                .addDynamicEdges(new CallSite(m("p/Circle", "area", "()"), unused, "Circle.class", 1))
                .build();
        List<List<CallSite>> chains = new VulnerablePartsDetector(List.of(unused), EntryPointResolver.TESTS,
                builder, input, Cleaner.DO_NOTHING).scan();
        assertEquals(1, chains.size(), chains::toString);
        // Three call sites: testRun to run, run to Circle.area, and the added Circle.area to
        // unused.
        assertEquals(3, chains.get(0).size());
        // the builder's own graph keeps only what it found
        assertFalse(builder.getCallGraph().vertices().anyMatch(unused::equals));
    }

    @Test
    void classWithBrokenHeaderIsSkippedByBothPasses() throws Exception {
        Path good = TestJars.compile(dir, Map.of("p/Target.java", "package p; public class Target { }")).get(0);
        byte[] bytes = Files.readAllBytes(good);
        // ClassReader.header is the offset of the access flags just after the constant pool, so
        // header + 2 and header + 3 hold the two bytes of the this_class index.
        int header = new ClassReader(bytes).header;
        // this_class points past the constant pool
        bytes[header + 2] = (byte) 0xFF;
        bytes[header + 3] = (byte) 0xFF;
        // The first reader comes from a fresh read of the file, so only the second copy carries
        // the changed bytes, and the good copy's methods must still be defined after build.
        JavaCallGraphBuilder builder = new JavaCallGraphBuilder(
                List.of(new ClassReader(Files.readAllBytes(good)), new ClassReader(bytes)), false);
        builder.build();
        assertTrue(builder.getMethodsDefined().contains(m("p/Target", "<init>", "()")));
    }

    @Test
    void submitOnExecutorCompletionServiceReachesTheCallable() throws Exception {
        JavaCallGraphBuilder builder = fromJar(Map.of(
                "p/Job.java", "package p; public class Job implements java.util.concurrent.Callable<String> {"
                        + " public String call() { return \"\"; } }",
                "p/Runner.java", "package p; import java.util.concurrent.*; public class Runner {"
                        + " void go(Executor e) { new ExecutorCompletionService<String>(e).submit(new Job()); } }"));
        builder.build();
        Set<String> edges = edges(builder.getCallGraph());
        // Runner never calls call itself; the test expects submit on ExecutorCompletionService to
        // produce an edge from go directly to Job.call.
        assertTrue(edges.contains("p/Runner.go -> p/Job.call"), edges::toString);
    }

    @Test
    void castTypeIsNotInstantiated() throws Exception {
        JavaCallGraphBuilder builder = fromJar(Map.of(
                "p/Shape.java", "package p; public interface Shape { double area(); }",
                "p/Circle.java", "package p; public class Circle implements Shape { public double area() { return 3; } }",
                "p/Square.java", "package p; public class Square implements Shape { public double area() { return 4; } }",
                "p/App.java", "package p; public class App { double run(Object o) { Shape s = new Circle();"
                        + " return s.area() + ((Square) o).hashCode(); } }"));
        builder.build();
        Set<String> edges = edges(builder.getCallGraph());
        assertTrue(edges.contains("p/App.run -> p/Circle.area"), edges::toString);
        // Square appears only as a cast target and is never created with new, so no edge to
        // Square.area is expected, while Circle, created in run, gets one.
        assertFalse(edges.contains("p/App.run -> p/Square.area"), edges::toString);
    }

    @Test
    void testFrameworkEntryPointNeedsRunnerAndTestMethod() {
        // An empty list of readers is enough here, as build is never called.
        JavaCallGraphBuilder builder = new JavaCallGraphBuilder(List.<org.objectweb.asm.ClassReader>of(), false);
        MethodInfo runner = m("org/junit/runners/BlockJUnit4ClassRunner", "methodInvoker", "()");
        // Both sides matter: the runner's methodInvoker as caller and a test method as callee give
        // true, while a constructor callee or a different caller each give false.
        assertTrue(builder.isTestFrameworkEntryPoint(new CallSite(runner, m("p/AppTest", "testRun", "()"), "f", 1)));
        assertFalse(builder.isTestFrameworkEntryPoint(new CallSite(runner, m("p/AppTest", "<init>", "()"), "f", 1)));
        assertFalse(builder.isTestFrameworkEntryPoint(
                new CallSite(m("p/Other", "x", "()"), m("p/AppTest", "testRun", "()"), "f", 1)));
    }
}
