package com.obbevia.methods;

import com.obbevia.analysis.latte.frameworks.Frameworks;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

/**
 * Builds the call graph of one body of code (a jar, a directory, a set of assemblies...). The
 * subclasses say which methods are tests and which calls enter them from a test framework.
 */
public abstract class CallGraphBuilder {

  /**
   * Summaries of framework modules the analysis may use; set from the scan input before
   * {@link #build()}.
   */
  protected Set<Frameworks.Module> frameworkMethods = Collections.emptySet();

  /**
   * Fills the graph returned by {@link #getCallGraph()}.
   */
  public abstract void build() throws IOException;

  public abstract CallGraph getCallGraph();

  /**
   * The methods the analysed code itself defines.
   */
  public abstract Set<MethodInfo> getMethodsDefined();

  public boolean isTestMethod(MethodInfo m) {
    return false;
  }

  /**
   * Whether the call site is a test framework calling into a test method.
   */
  public boolean isTestFrameworkEntryPoint(CallSite callSite) {
    return false;
  }

  /**
   * Adds to callGraph, a graph that already holds this builder's edges and the input's, the edges
   * only this language can infer from the input. Adds none by default.
   */
  protected void augmentCallGraph(VulnMethodsInput input, CallGraph callGraph) {
  }
}
