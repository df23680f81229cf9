package com.obbevia.methods;

import java.io.IOException;
import java.util.Set;

/**
 * Builds the call graph of one body of code (a jar, a directory, a set of assemblies...). The
 * subclasses say which methods are tests and which calls enter them from a test framework.
 */
public abstract class CallGraphBuilder {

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
}
