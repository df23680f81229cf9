/*
 * Builds a Java call graph from compiled classes given as ClassReaders, a jar stream, class-file
 * paths or a JarFile. Every constructor gathers the readers and then at once runs two passes over
 * them, optionally in parallel. One pass collects a ClassInfo per class through
 * ClassHierarchyClassVisitor, and the other collects raw call sites through CallGraphClassVisitor.
 * build() runs the hierarchy analyzer and then the reflection analyzer over those call sites and
 * adds the results as edges, so getCallGraph holds edges only after build(). Classes that fail to
 * parse are logged and skipped by each pass on its own.
 */
package com.obbevia.methods.java;

import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.CallChainsInspector;
import com.obbevia.methods.CallGraph;
import com.obbevia.methods.CallGraphBuilder;
import com.obbevia.methods.CallSite;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodDefinition;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.analyzers.ClassHierarchyAnalyzer;
import com.obbevia.methods.analyzers.CodeAnalyzer;
import com.obbevia.methods.analyzers.ReflectedMethodsAnalyzer;
import com.veracode.security.logging.SecureLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.ClassReader;

public class JavaCallGraphBuilder extends CallGraphBuilder {

    private static final SecureLogger LOGGER = SecureLogger.getLogger(JavaCallGraphBuilder.class);

    private final CallGraph callGraph;

    private final List<ClassReader> classReaders;

    /**
     * Filled only by the path constructor, so that error messages can name the file instead of the
     * class; keyed by the reader objects themselves.
     */
    private final Map<ClassReader, Path> classReaderPathMap;

    private final boolean parallel;

    /**
     * Set by collectClassHierarchyAndCallSites during construction and read by build() and
     * getMethodsDefined.
     */
    private Set<ClassInfo> classInfos;

    private Set<CHACallSite> callSites;

    public JavaCallGraphBuilder(List<ClassReader> classReaders, boolean parallel) {
        this.callGraph = CallChainsInspector.createCallGraph();
        this.classReaderPathMap = new HashMap<>();
        this.classReaders = classReaders;
        this.parallel = parallel;
        collectClassHierarchyAndCallSites();
    }

    public JavaCallGraphBuilder(final JarInputStream jarInputStream, boolean parallel) throws IOException {
        this.callGraph = CallChainsInspector.createCallGraph();
        this.classReaderPathMap = new HashMap<>();
        this.parallel = parallel;

        ArrayList<ClassReader> classReaders = new ArrayList<>();
        // Every reader handed to the callback is collected, in order.
        Utils.readEntries(jarInputStream, classReader -> {
            classReaders.add(classReader);
            return Optional.empty();
        });

        this.classReaders = classReaders;
        collectClassHierarchyAndCallSites();
    }

    public JavaCallGraphBuilder(Collection<Path> paths, boolean parallel) throws IOException {
        this.callGraph = CallChainsInspector.createCallGraph();
        this.classReaderPathMap = new HashMap<>();
        this.parallel = parallel;

        ArrayList<ClassReader> classReaders = new ArrayList<>();
        for (Path path : paths) {
            ClassReader cr;
            // An IOException from opening or reading the file propagates out of the constructor,
            // but a RuntimeException from ClassReader rejecting the bytes only skips this path.
            try (InputStream in = Files.newInputStream(path)) {
                cr = new ClassReader(in);
                // Reading the class name here makes a malformed header fail now, inside the try,
                // rather than later in the passes.
                cr.getClassName();
            } catch (RuntimeException e) {
                handleClassFileError(e, path);
                continue;
            }
            classReaders.add(cr);
            classReaderPathMap.put(cr, path);
        }

        this.classReaders = classReaders;
        collectClassHierarchyAndCallSites();
    }

    public JavaCallGraphBuilder(JarFile jarFile, boolean parallel) {
        this.callGraph = CallChainsInspector.createCallGraph();
        this.classReaderPathMap = new HashMap<>();
        classReaders = Utils.classReaders(jarFile);
        this.parallel = parallel;
        collectClassHierarchyAndCallSites();
    }

    @Override
    public void build() {
        // Works on a copy before adding the JDK stubs, so the classInfos field, which
        // getMethodsDefined reads, keeps only the input classes.
        HashSet<ClassInfo> allClassInfos = new HashSet<>(new HashSet<>(classInfos));
        allClassInfos.addAll(Constants.JAVA_CLASSES);

        List<CodeAnalyzer> codeAnalyzers = Arrays.asList(
                new ClassHierarchyAnalyzer(
                        allClassInfos,
                        this.parallel
                ),
                new ReflectedMethodsAnalyzer(
                        allClassInfos,
                        this.parallel
                )
        );

        // pass the callsites to each analysis in list, starting with the initial list of callSites and feeding
        // analyzers in order
        Set<CHACallSite> analysisResult = callSites;
        // Order matters: ReflectedMethodsAnalyzer receives the call sites that
        // ClassHierarchyAnalyzer returned, not the raw ones.
        for (CodeAnalyzer analyzer : codeAnalyzers) {
            analysisResult = analyzer.analyzeTimed(analysisResult);
        }

        for (CHACallSite callSite : analysisResult) {
            callGraph.addEdge(callSite.toCallSite());
        }
    }

    @Override
    public Set<MethodInfo> getMethodsDefined() {
        // Covers only the classes read from input, not the JDK stubs added in build(); the methods
        // come without return types.
        return
                this.classInfos.stream()
                        .flatMap(classInfo -> classInfo.getMethods().stream())
                        .map(MethodDefinition::getMethod)
                        .collect(Collectors.toSet());
    }

    @Override
    public boolean isTestMethod(MethodInfo m) {
        // For example, com/acme/FooTest.testAdd is a test method, while com/acme/FooTest.<init>
        // and com/acme/FooTests.testAdd are not.
        return m.getClassName() != null
                && m.getClassName().endsWith("Test")
                && !Objects.equals(m.getMethodName(), "<init>")
                && !Objects.equals(m.getMethodName(), "<clinit>");
    }

    @Override
    public boolean isTestFrameworkEntryPoint(CallSite callSite) {
        // String.matches needs the whole name to match, so
        // org/junit/runners/BlockJUnit4ClassRunner counts but org/junit/runner/JUnitCore does not.
        boolean calledByJUnitRunner = callSite.getCaller().getClassName() != null
                && callSite.getCaller().getClassName().matches("org/junit/runners/.*");

        boolean calledByTestNGRunner = Objects.equals(callSite.getCaller().getClassName(), "org/testng/internal/ObjectFactoryImpl")
                && Objects.equals(callSite.getCaller().getMethodName(), "newInstance");

        // A runner calling a method of a helper class is not an entry point, because the callee
        // must also pass isTestMethod.
        return (calledByJUnitRunner || calledByTestNGRunner) && isTestMethod(callSite.getCallee());
    }

    private void collectClassHierarchyAndCallSites() {
        classInfos =
                getClassReaderStream()
                        .map(
                                cr -> {
                                    // Used in the log message if getClassName itself throws.
                                    String className = "<unknown>";
                                    try {
                                        className = cr.getClassName();
                                        ClassHierarchyClassVisitor classHierarchyVisitor =
                                                new ClassHierarchyClassVisitor(Constants.ASM_VERSION_OPCODE, className);

                                        // Each reader gets its own visitor, so a parallel stream
                                        // shares no visitor state, and Collectors.toSet merges the
                                        // per-thread results.
                                        cr.accept(classHierarchyVisitor, 0);
                                        return Optional.of(classHierarchyVisitor.getClassInfo());
                                    } catch (RuntimeException e) {
                                        handleClassFileError(e, cr, className);
                                        return Optional.<ClassInfo>empty();
                                    }
                                })
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .collect(Collectors.toSet());

        // A second, independent pass that parses every reader again; a class that fails in only
        // one pass appears in just one of classInfos and callSites.
        callSites = getClassReaderStream()
                .flatMap(cr -> {
                    String className = "<unknown>";
                    try {
                        className = cr.getClassName();
                        CallGraphClassVisitor visitor = new CallGraphClassVisitor(className, Constants.ASM_VERSION_OPCODE);
                        // Flags 0 does not skip debug info, so visitLineNumber runs and the call
                        // sites carry source lines.
                        cr.accept(visitor, 0);
                        return visitor.getCallSites().stream();
                    } catch (RuntimeException e) {
                        handleClassFileError(e, cr, className);
                        return Stream.empty();
                    }
                })
                .collect(Collectors.toSet());
    }

    private Stream<ClassReader> getClassReaderStream() {
        // Both passes go through here, so the parallel flag applies to both.
        return parallel ? classReaders.parallelStream() : classReaders.stream();
    }

    /**
     * Falls back to logging the class name when the reader did not come from a path.
     */
    private void handleClassFileError(Exception e, @NotNull ClassReader cr, String className) {
        Path path = classReaderPathMap.get(cr);
        if (path != null) {
            handleClassFileError(e, path);
        } else {
            LOGGER.debug("Error reading bytecode of class {}", className, e);
        }
    }

    private void handleClassFileError(Exception e, @NotNull Path path) {
        // Logged at debug level, with the exception attached.
        LOGGER.debug("Error reading bytecode of class at {}", path, e);
    }

    @Override
    public CallGraph getCallGraph() {
        return callGraph;
    }
}
