/*
 * Resolves each vertex step of an add action into a vertex of a TinkerPop graph. The vertex step's
 * arguments are mapped to property names, SGLSchema turns them into an id and vertex arguments,
 * and the graph is searched by that id before anything is added. Repeated adds of the same vertex
 * therefore return the existing one.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.Edge;
import com.obbevia.sgl.Schema;
import com.obbevia.sgl.TinkerPop;
import com.obbevia.sgl.dsl.SGLSchema;
import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.step.Step;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.Vertex;

/**
 * Turns the vertex steps of add actions into vertices of a TinkerPop graph. A vertex whose id (its
 * label and partition keys) is already in the graph is reused, otherwise it is added.
 */
public class StepToTP {

    private final Graph graph;

    public StepToTP(Graph graph) {
        this.graph = graph;
    }

    public ExtractAddVisitor<Vertex, Edge<Vertex>> visitor() {
        // vertex is supplied as the way to turn a step into a vertex, and Edge's constructor as
        // the way to join two of them.
        return new ExtractAddVisitor<>(this::vertex, Edge::new);
    }

    private Vertex vertex(Step step) {
        String label = step.getName();
        if (!Schema.isVertex(label)) {
            throw new RuntimeException("unrecognized vertex type " + label);
        }
        List<String> properties = Schema.getAllProperties(label);
        Map<String, Object> values = new LinkedHashMap<>();
        List<Argument> arguments = step.getArguments();
        // A keyword argument names its property directly, wherever it stands. A positional one
        // takes the schema property at its index. For example, with properties [name, version],
        // the arguments ('a', version: 2, 3) throw at index 2, since there is no third property.
        for (int i = 0; i < arguments.size(); i++) {
            Argument argument = arguments.get(i);
            if (!argument.getKeyword().isPresent() && i >= properties.size()) {
                throw new RuntimeException(String.format("too many arguments for vertex %s: %s", label, properties));
            }
            String property = argument.getKeyword().isPresent() ? argument.getKeyword().get() : properties.get(i);
            // asValue throws unless the argument is a predicate argument. A later argument for the
            // same property overwrites an earlier one in the map.
            values.put(property, argument.asValue().getValue());
        }
        TinkerPop.VertexArgs vertexArgs = SGLSchema.TinkerPop.vertex(label, values);
        Iterator<Vertex> existing = graph.vertices(vertexArgs.id);
        // An id already present reuses that vertex, and only otherwise is a new one added with the
        // schema-built arguments.
        return existing.hasNext() ? existing.next() : graph.addVertex(vertexArgs.args);
    }
}
