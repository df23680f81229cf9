package com.obbevia.methods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Finds the call chains from entry points to given (vulnerable) methods. It builds the call
 * graph, adds to a copy of it the input's dynamic edges and known static chains and lets the
 * builder augment that copy, resolves the entry points and keeps, for each vulnerable method
 * reached, the shortest chain to it.
 */
public class VulnerablePartsDetector implements MethodScanner {

  private final Collection<MethodInfo> vulnerableMethods;
  private final EntryPointResolver entryPointResolver;
  private final CallGraphBuilder callGraphBuilder;
  private final VulnMethodsInput input;
  private final Cleaner cleaner;

  public VulnerablePartsDetector(
      Collection<MethodInfo> vulnerableMethods,
      EntryPointResolver entryPointResolver,
      CallGraphBuilder callGraphBuilder,
      VulnMethodsInput input,
      Cleaner cleaner) {
    this.vulnerableMethods = vulnerableMethods;
    this.entryPointResolver = entryPointResolver;
    this.callGraphBuilder = callGraphBuilder;
    this.input = input;
    this.cleaner = cleaner;
  }

  /**
   * Runs the cleaner once the graph is built, whether or not building succeeded.
   */
  @Override
  public List<List<CallSite>> scan() throws IOException {
    try {
      callGraphBuilder.frameworkMethods = input.frameworkMethods();
      callGraphBuilder.build();
    } finally {
      cleaner.clean();
    }

    CallGraph callGraph = CallChainsInspector.createCallGraph();
    callGraphBuilder.getCallGraph().edges().forEach(callGraph::addEdge);
    input.dynamicEdges().forEach(callGraph::addEdge);
    input.staticCallChains().forEach(chain -> chain.forEach(callGraph::addEdge));
    callGraphBuilder.augmentCallGraph(input, callGraph);

    Set<MethodInfo> entryPoints = entryPointResolver.resolve(callGraphBuilder, callGraph);
    CallChainsInspector inspector = new CallChainsInspector(callGraph, entryPoints);

    List<List<CallSite>> chains = new ArrayList<>();
    for (MethodInfo vulnerableMethod : vulnerableMethods) {
      inspector.shortestChainTo(vulnerableMethod)
          .filter(chain -> !chain.isEmpty())
          .ifPresent(chains::add);
    }
    return chains;
  }
}
