package com.obbevia.methods.dotnet.v2;

import com.obbevia.analysis.dotnet.SrcDotV2;
import com.obbevia.analysis.utils.TempFile;
import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.CallChainsInspector;
import com.obbevia.methods.CallGraph;
import com.obbevia.methods.CallGraphBuilder;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodDefinition;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.analyzers.ClassHierarchyAnalyzer;
import com.veracode.security.logging.SecureLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Builds a class-hierarchy call graph for .NET assemblies read through SrcDotV2. Classes, call
 * sites and defined methods are fixed at construction; edges appear only after build().
 */
public class DotNetCallGraphBuilderV2 extends CallGraphBuilder {

  private final Set<ClassInfo> classes;
  private final Set<CHACallSite> callSites;
  private final boolean parallel;

  private final CallGraph callGraph = CallChainsInspector.createCallGraph();
  private final static SecureLogger LOGGER = SecureLogger.getLogger(DotNetCallGraphBuilderV2.class);
  private final Set<MethodInfo> methodsDefined;

  /**
   * Instantiate a .NET Call Graph Builder from a given dll using SrcDotV2
   *
   * @param dll An input stream from a dll file.
   * @throws IOException If there was an error analyzing or parsing the dll.
   */
  public DotNetCallGraphBuilderV2(InputStream dll, boolean parallel) throws IOException {
    // SrcDotV2 reads from a path, so the stream is first copied to a temporary file, which
    // try-with-resources closes after both reads.
    try (final TempFile dllPath = new TempFile("dotnetcha", ".dll");) {
      Files.copy(dll, dllPath.path, StandardCopyOption.REPLACE_EXISTING);

      classes = SrcDotV2.getClasses(dllPath.path);
      callSites = SrcDotV2.getCallSites(dllPath.path);
    } catch (final Exception e) {
      throw new IOException("Unable to read dll to compute call graph", e);
    }
    this.parallel = parallel;
    // Methods from every class are collected into one set; a method listed twice appears once.
    methodsDefined = classes.stream().flatMap(i -> i.getMethods().stream()).map(MethodDefinition::getMethod).collect(Collectors.toSet());
  }

  /**
   * Instantiate a .NET Call Graph Builder from a given dll using SrcDotV2
   *
   * @param dll A local path to a dll file.
   * @throws IOException If there was an error analyzing or parsing the dll.
   */
  public DotNetCallGraphBuilderV2(Path dll, boolean parallel) throws IOException {
    try {
      classes = SrcDotV2.getClasses(dll);
      callSites = SrcDotV2.getCallSites(dll);
    } catch (final Exception e) {
      throw new IOException("Unable to read dll to compute call graph", e);
    }
    this.parallel = parallel;
    methodsDefined = classes.stream().flatMap(i -> i.getMethods().stream()).map(MethodDefinition::getMethod).collect(Collectors.toSet());
  }

  /**
   * Instantiate a .NET Call Graph Builder from a given set of dlls using the
   * SrcDotV2 API
   *
   * @param dlls A collection of local dlls
   */
  public DotNetCallGraphBuilderV2(Collection<Path> dlls, boolean parallel) {
    // HashSets merge classes and call sites repeated across dlls. An empty collection gives empty
    // sets and an empty graph.
    final HashSet<ClassInfo> classes = new HashSet<>();
    final HashSet<CHACallSite> callSites = new HashSet<>();

    // A dll that cannot be read is logged and skipped. If getClasses succeeds and getCallSites
    // then fails, that dll's classes stay without its call sites.
    for (final Path dll : dlls) {
      try {
        classes.addAll(SrcDotV2.getClasses(dll));
        callSites.addAll(SrcDotV2.getCallSites(dll));

      } catch (final Exception e) {
        LOGGER.warn("Unable to read dll to compute call graph: " + dll.toString(), e);
      }

    }

    this.classes = classes;
    this.callSites = callSites;
    this.parallel = parallel;
    methodsDefined = classes.stream().flatMap(i -> i.getMethods().stream()).map(MethodDefinition::getMethod).collect(Collectors.toSet());
  }

  /**
   * Builds the Callgraph.
   */
  @Override
  public void build() {
    // Call sites are resolved against the class hierarchy, and only the analyzer's result becomes
    // edges.
    final ClassHierarchyAnalyzer analyzer = new ClassHierarchyAnalyzer(classes, parallel);
    final Set<CHACallSite> result = analyzer.analyze(callSites);

    for (final CHACallSite callSite : result) {
      callGraph.addEdge(callSite.toCallSite());
    }
  }

  @Override
  public Set<MethodInfo> getMethodsDefined() {
    return methodsDefined;
  }

  /**
   * Returns the CallGraph object that represents the built graph. Does not
   * implicitly build; the graph stays empty until build() has been called.
   *
   * @return the graph built using this CallGraphBuilder.
   */
  @Override
  public CallGraph getCallGraph() {
    return callGraph;
  }

}
