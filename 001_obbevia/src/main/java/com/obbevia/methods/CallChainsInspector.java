package com.obbevia.methods;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jgrapht.GraphPath;
import org.jgrapht.graph.DirectedPseudograph;

/**
 * Finds call chains over a {@link CallGraph}: for a target method, the shortest chain of call
 * sites leading to it from any of the entry points.
 */
public class CallChainsInspector {

  private final CallGraph callGraph;
  private final Set<MethodInfo> entryPoints;
  private SomePairsShortestPaths<MethodInfo, CallSite> paths;

  /**
   * @param entryPoints the methods chains may start from; those not in the graph are ignored
   */
  public CallChainsInspector(CallGraph callGraph, Set<MethodInfo> entryPoints) {
    this.callGraph = callGraph;
    this.entryPoints = entryPoints.stream()
        .filter(callGraph.getGraph()::containsVertex)
        .collect(Collectors.toSet());
  }

  /**
   * An empty graph that keeps parallel call sites and recursive calls.
   */
  public static CallGraph createCallGraph() {
    return new CallGraph(new DirectedPseudograph<>(CallSite.class));
  }

  /**
   * The shortest chain from an entry point to the target, first call first. An entry point that
   * is itself the target gives an empty chain; a target no entry point reaches gives none.
   */
  public Optional<List<CallSite>> shortestChainTo(MethodInfo target) {
    if (!callGraph.getGraph().containsVertex(target) || entryPoints.isEmpty()) {
      return Optional.empty();
    }
    if (paths == null) {
      paths = new SomePairsShortestPaths<>(callGraph.getGraph(), entryPoints);
    }
    GraphPath<MethodInfo, CallSite> best = null;
    for (MethodInfo entryPoint : entryPoints) {
      GraphPath<MethodInfo, CallSite> path = paths.getPath(entryPoint, target);
      if (path != null && (best == null || path.getLength() < best.getLength())) {
        best = path;
      }
    }
    return best == null ? Optional.empty() : Optional.of(new ArrayList<>(best.getEdgeList()));
  }
}
