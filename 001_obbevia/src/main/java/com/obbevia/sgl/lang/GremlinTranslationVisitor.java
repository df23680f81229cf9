package com.obbevia.sgl.lang;

import com.obbevia.sgl.Schema;
import com.obbevia.sgl.lang.argument.EvaluatedArgument;
import com.obbevia.sgl.lang.argument.EvaluatedArguments;
import com.obbevia.sgl.lang.argument.WildcardArgument;
import com.obbevia.sgl.lang.step.Step;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.tinkerpop.gremlin.process.traversal.P;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversal;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.structure.Vertex;

/**
 * Shared state of the translators into Gremlin: the traversal built so far (started from the
 * source by the first step that needs one), the bound names, and helpers for vertex filters and
 * ids.
 */
public abstract class GremlinTranslationVisitor extends ASTVisitor<Void, Void, Object> {

    private final GraphTraversalSource source;
    private GraphTraversal<Vertex, Vertex> traversal;
    protected final Map<String, Step> env;
    private int fresh = 0;

    protected GremlinTranslationVisitor(GraphTraversalSource source) {
        this.source = source;
        this.traversal = null;
        this.env = new HashMap<>();
    }

    protected GremlinTranslationVisitor(GraphTraversal<Vertex, Vertex> traversal) {
        this(traversal, new HashMap<>());
    }

    protected GremlinTranslationVisitor(GraphTraversal<Vertex, Vertex> traversal, Map<String, Step> env) {
        this.source = null;
        this.traversal = traversal;
        this.env = env;
    }

    public GraphTraversal<Vertex, Vertex> getTraversal() {
        return traversal;
    }

    /**
     * Appends to the current traversal; before any traversal exists it starts from V().
     */
    protected GraphTraversal<Vertex, Vertex> traversal(Consumer<GraphTraversal<Vertex, Vertex>> cont) {
        return traversal(GraphTraversalSource::V, cont);
    }

    /**
     * Starts the traversal with start when none exists yet, otherwise appends to it with cont.
     */
    protected GraphTraversal<Vertex, Vertex> traversal(Function<GraphTraversalSource, GraphTraversal<Vertex, Vertex>> start,
                                                       Consumer<GraphTraversal<Vertex, Vertex>> cont) {
        if (traversal == null) {
            traversal = start.apply(source);
        } else {
            cont.accept(traversal);
        }
        return traversal;
    }

    /**
     * Builds into child while body runs, then returns child, the outer traversal left as it was.
     */
    protected GraphTraversal<Vertex, Vertex> withTraversal(GraphTraversal<Vertex, Vertex> child, Runnable body) {
        GraphTraversal<Vertex, Vertex> outer = traversal;
        traversal = child;
        try {
            body.run();
            return traversal;
        } finally {
            traversal = outer;
        }
    }

    /**
     * Filters t to vertices with this label whose properties match the arguments: a predicate
     * argument filters with it, a wildcard adds no filter. Partition keys are matched under their
     * stored "_" name.
     */
    protected GraphTraversal<Vertex, Vertex> vertex(String label, GraphTraversal<Vertex, Vertex> t,
                                                    List<EvaluatedArgument<Object>> args) {
        t.hasLabel(label);
        List<String> properties = Schema.getAllProperties(label);
        List<String> keys = Schema.getPartitionKeyProperties(label);
        for (int i = 0; i < args.size(); i++) {
            EvaluatedArgument<Object> argument = args.get(i);
            Object value = argument.getValue();
            if (value instanceof WildcardArgument) {
                continue;
            }
            final int position = i;
            String property = argument.getKeyword().orElseGet(() -> {
                if (position >= properties.size()) {
                    throw new RuntimeException(String.format("too many arguments for vertex %s: %s", label, properties));
                }
                return properties.get(position);
            });
            if (!properties.contains(property)) {
                throw new RuntimeException(String.format("vertex %s has no property %s", label, property));
            }
            String name = keys.contains(property) ? "_" + property : property;
            if (value instanceof P) {
                t.has(name, (P<?>) value);
            } else {
                t.has(name, value);
            }
        }
        return t;
    }

    /**
     * The id of the vertex the arguments name: "~label" and each partition key under its "_"
     * name. Arguments must be plain values.
     */
    protected Map<String, Object> id(String label, List<EvaluatedArgument<Object>> args) {
        EvaluatedArguments values = new EvaluatedArguments(args, Schema.getAllProperties(label));
        Map<String, Object> id = new LinkedHashMap<>();
        id.put("~label", label);
        for (String key : Schema.getPartitionKeyProperties(label)) {
            Object value = values.get(key);
            if (value instanceof P) {
                value = ((P<?>) value).getValue();
            }
            if (value == null || value instanceof WildcardArgument) {
                throw new RuntimeException(String.format("the id of %s needs a value for %s", label, key));
            }
            id.put("_" + key, value);
        }
        return id;
    }

    /**
     * Replaces each bound name used without arguments by the steps bound to it.
     */
    protected Step resolveFreeVariables(Step step) {
        Step next = step.getNext().map(this::resolveFreeVariables).orElse(null);
        if (env.containsKey(step.getName()) && step.getArguments().isEmpty()) {
            Step bound = resolveFreeVariables(env.get(step.getName()));
            return next == null ? bound : bound.concat(next);
        }
        return new Step(step.getName(), step.getArguments(), next);
    }

    /**
     * A new step label, unused by queries since it starts with "_".
     */
    protected String freshName() {
        return "_v" + (fresh++);
    }
}
