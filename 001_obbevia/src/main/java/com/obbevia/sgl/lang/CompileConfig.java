/*
 * Immutable set of three compile flags, each defaulting to false; the Immutables annotation
 * processor generates the concrete class.
 */
package com.obbevia.sgl.lang;

import org.immutables.value.Value;

@Value.Immutable
public abstract class CompileConfig {

    @Value.Default boolean hasPath() { return false; }
    @Value.Default boolean pathWithEdges() { return false; }
    @Value.Default boolean startingVertices() { return false; }

}
