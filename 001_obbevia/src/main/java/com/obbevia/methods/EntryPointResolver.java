package com.obbevia.methods;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Chooses the methods call chains start from, once the call graph is built.
 */
@FunctionalInterface
public interface EntryPointResolver {

  /**
   * The test methods of the analysed code, and the methods a test framework calls into.
   */
  EntryPointResolver TESTS = (builder, callGraph) -> {
    Set<MethodInfo> entryPoints = callGraph.vertices()
        .filter(builder::isTestMethod)
        .collect(Collectors.toCollection(HashSet::new));
    callGraph.edges()
        .filter(builder::isTestFrameworkEntryPoint)
        .forEach(callSite -> entryPoints.add(callSite.getCallee()));
    return entryPoints;
  };

  Set<MethodInfo> resolve(CallGraphBuilder builder, CallGraph callGraph);
}
