package com.obbevia.methods;

import java.util.stream.Stream;

import org.jgrapht.Graph;

/**
 * A directed call graph: methods are vertices, call sites are edges. Several call sites between
 * the same two methods and recursive calls are all kept.
 */
public class CallGraph {

  private final Graph<MethodInfo, CallSite> graph;

  CallGraph(Graph<MethodInfo, CallSite> graph) {
    this.graph = graph;
  }

  /**
   * Adds the call site, and its caller and callee when they are new.
   */
  public void addEdge(CallSite callSite) {
    graph.addVertex(callSite.getCaller());
    graph.addVertex(callSite.getCallee());
    graph.addEdge(callSite.getCaller(), callSite.getCallee(), callSite);
  }

  public Stream<MethodInfo> vertices() {
    return graph.vertexSet().stream();
  }

  public Stream<CallSite> edges() {
    return graph.edgeSet().stream();
  }

  Graph<MethodInfo, CallSite> getGraph() {
    return graph;
  }
}
