package com.obbevia.analysis.latte.staticCG

import org.jgrapht.graph.DefaultEdge
import org.jgrapht.graph.DefaultDirectedGraph

/**
 * A directed graph representing all requires between modules in a project. Modules may require
 * each other, so it can hold cycles.
 *
 * A node of this graph is a [ModuleSource].
 *
 * An edge of this graph connecting two nodes ```nodeA``` and ```nodeB``` signifies ```nodeA``` requires ```nodeB```
 */
data class RequiresGraph(val dag: DefaultDirectedGraph<ModuleSource, DefaultEdge>) {

    /**
     * @param of [ModuleSource] to get all dependents of.
     * @return ```Collection<ModuleSource>``` of all modules dependent on [of].
     */
    fun dependents(of: ModuleSource): Collection<ModuleSource> =
            dag.incomingEdgesOf(of).map {
                // Direct dependents only, one step back along edges, not transitive. Throws
                // IllegalArgumentException if [of] is not a vertex.
                dag.getEdgeSource(it)
            }

    /**
     * @param module [ModuleSource] to get all modules that it depends on.
     * @return ```Collection<ModuleSource>``` of all modules that [module] depends on.
     */
    fun dependsOn(module: ModuleSource): Collection<ModuleSource> =
            dag.outgoingEdgesOf(module).map {
                // Direct dependencies only; an unknown module throws as in dependents.
                dag.getEdgeTarget(it)
            }
}
