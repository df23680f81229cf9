/*
 * Builds a Ruby call graph at most once per instance: build() registers an anonymous
 * CallGraphVisitor with the analyzer, loads the given public methods into it, analyzes the project
 * root, then adds each call site the visitor collected as an edge. The visitor's visitMethod hook
 * fills the methods set, which getMethodsDefined returns, so both getters return empty collections
 * until build() has run.
 */
package com.obbevia.methods.ruby;

import com.obbevia.methods.CallChainsInspector;
import com.obbevia.methods.CallGraph;
import com.obbevia.methods.CallGraphBuilder;
import com.obbevia.methods.CallSite;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.VulnMethodsConfig;
import com.obbevia.rubysonar.Analyzer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jrubyparser.ast.Node;

public class RubyCallGraphBuilder extends CallGraphBuilder {

  private final Path projectRoot;
  private final Collection<MethodInfo> publicMethods;
  private final Set<MethodInfo> methods;
  private final CallGraph callGraph = CallChainsInspector.createCallGraph();
  /**
   * Set only at the end of build(), so a second call returns early and never adds duplicate edges;
   * a build that throws leaves it false.
   */
  private boolean callGraphBuilt = false;
  private final Analyzer analyzer;

  public RubyCallGraphBuilder(
      final Path projectRoot,
      final Collection<MethodInfo> publicMethods,
      final VulnMethodsConfig config)
        throws IOException {
    this.projectRoot = projectRoot;
    this.publicMethods = publicMethods;
    methods = new HashSet<>();
    analyzer = new Analyzer(config);
  }

  @Override
  public void build() throws IOException {
    if (callGraphBuilt) {
      return;
    }

    // The visitor constructor resolves projectRoot to its real path, so a missing root makes
    // build() throw IOException here.
    CallGraphVisitor visitor = new CallGraphVisitor(projectRoot) {
      @Override
      public void visitMethod(MethodInfo methodInfo, Node node) {
        // add the methods encountered to CallGraphBuilder.
        RubyCallGraphBuilder.this.methods.add(methodInfo);
      }
    };

    analyzer.addVisitor(visitor);
    loadPublicMethods(analyzer);
    analyzer.analyze(projectRoot);
    analyzer.finish();

    // Edges are copied only after analyze and finish have returned.
    for (CallSite callSite : visitor.getCallSites()) {
      callGraph.addEdge(callSite);
    }

    callGraphBuilt = true;
  }

  private void loadPublicMethods(Analyzer analyzer) {
    for (MethodInfo method : publicMethods) {
      ArrayList<String> modules = new ArrayList<>();
      if (method.getModuleName() != null) {
        // A module name such as "A::B" becomes ["A", "B"]; a null module name leaves the list
        // empty.
        Collections.addAll(modules, method.getModuleName().split("::"));
      }
      analyzer.loadMethod(
          modules,
          method.getClassName(),
          method.getMethodName()
      );
    }
  }

  @Override
  public Set<MethodInfo> getMethodsDefined() {
    return methods;
  }

  @Override
  public CallGraph getCallGraph() {
    return callGraph;
  }
}
