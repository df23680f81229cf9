package com.obbevia.sgl.backends;

import com.obbevia.sgl.EvalResult;

import java.util.Optional;
import java.util.function.BooleanSupplier;

/**
 * Where the session's queries run. The session hands over SGL text (the printed, binding-expanded
 * query), never an AST.
 */
public interface BackEnd {

    /**
     * Put in front of the prompt.
     */
    String shortName();

    /**
     * Runs the query and returns its first page of results; empty when cancelled is raised first.
     */
    Optional<EvalResult> evaluate(BooleanSupplier cancelled, String sgl, boolean useOLAP);

    /**
     * The next page of the last query's results; empty when cancelled is raised first.
     */
    Optional<EvalResult> nextPage(BooleanSupplier cancelled);

    /**
     * Prints the graph, or only the vertices and edges with the label given as arg.
     */
    void visualize(String arg);

    void shutdown();
}
