/*
 * Writes into a graph the edges that a visitor collects while walking an expression, and returns
 * how many edges were collected.
 */
package com.obbevia.sgl;

import com.obbevia.sgl.lang.ExtractAddVisitor;
import com.obbevia.sgl.lang.StepToTP;
import com.obbevia.sgl.lang.expr.Expr;

import java.util.stream.Stream;

import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.Vertex;

public class TinkerGraphLoader {

    private final Graph graph;

    public TinkerGraphLoader(Graph graph) {
        this.graph = graph;
    }

    public int load(Expr expr) {
        ExtractAddVisitor<Vertex, Edge<Vertex>> visitor = new StepToTP(graph).visitor();

        visitor.visit(expr);

        visitor.getEdges()
                .forEach(e -> {
                    // Flattens the properties into alternating keys and values, the form addEdge
                    // takes: {at: 3} becomes ["at", 3].
                    Object[] args = e.getProperties().entrySet()
                            .stream()
                            .flatMap(p -> Stream.of(p.getKey(), p.getValue()))
                            .toArray();

                    e.getOutV().addEdge(e.getLabel(), e.getInV(), args);
                });

        return visitor.getEdges().size();
    }
}
