/*
 * Collects the vertices and edges that an add expression creates, building caller-defined vertex
 * and edge objects through the two functions passed in. Bindings are visited first, each variable
 * mapping to the vertex its expression resolves to, and a later step with that name and no
 * arguments reuses that vertex. visitStep resolves a step as a vertex; if the next step's name is
 * an edge in the Schema it records an edge to the vertex after it, otherwise it records the vertex
 * only inside an add action. Results build up in the two sets, read through the getters after the
 * walk.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.Schema;
import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.argument.StepArgument;
import com.obbevia.sgl.lang.argument.WildcardArgument;
import com.obbevia.sgl.lang.expr.Action;
import com.obbevia.sgl.lang.expr.AddAction;
import com.obbevia.sgl.lang.expr.Binding;
import com.obbevia.sgl.lang.expr.BindingSequence;
import com.obbevia.sgl.lang.expr.Patterns;
import com.obbevia.sgl.lang.expr.Query;
import com.obbevia.sgl.lang.expr.RemoveAction;
import com.obbevia.sgl.lang.expr.Sequence;
import com.obbevia.sgl.lang.step.Step;
import com.obbevia.sgl.lang.value.Value;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ExtractAddVisitor<V, E> extends ASTVisitor<V, V, Void> {

    private Set<E> edges = new HashSet<>();
    private Set<V> vertices = new HashSet<>();

    private Map<String, V> env = new HashMap<>();
    /**
     * True only while an add action's step is visited; vertices with no edge are recorded only
     * then.
     */
    private boolean inAdd = false;

    @FunctionalInterface
    public interface Function4<A, B, C, D, E> {
        E apply(A first, B second, C third, D fourth);
    }

    private final Function<Step, V> vertex;
    private final Function4<String, V, V, Map<String, Object>, E> edge;

    public ExtractAddVisitor(
            Function<Step, V> vertex,
            Function4<String, V, V, Map<String, Object>, E> edge) {
        this.vertex = vertex;
        this.edge = edge;
    }

    @Override
    public V visitBindingSequence(BindingSequence bindingSequence) {
        for (Binding binding : bindingSequence.getBindings()) {
            String variable = binding.getVariable();
            // The binding's expression is visited for its vertex, so a binding written as vertex,
            // edge, vertex also records that edge and binds the variable to its first vertex.
            env.put(variable, visit(binding.getExpr()));
        }
        visit(bindingSequence.getBody());
        return null;
    }

    @Override
    public V visitSequence(Sequence sequence) {
        for (Action action : sequence.getActions()) {
            visit(action);
        }
        return null;
    }

    @Override
    public V visitAddAction(AddAction action) {
        inAdd = true;
        V result = visit(action.getStep());
        // Resetting keeps later queries and bindings from recording lone vertices.
        inAdd = false;
        return result;
    }

    @Override
    public V visitRemoveAction(RemoveAction action) {
        // Remove actions contribute no vertices or edges.
        return null;
    }

    @Override
    public V visitQuery(Query query) {
        return query.getStep().accept(this);
    }

    @Override
    public V visitStep(Step step) {
        V outVertex = resolveVertex(step);
        Optional<Step> next = step.getNext();
        boolean hasEdge = next
                .map(Step::getName)
                .map(Schema::isEdge)
                .orElse(false);
        // Only one vertex, edge, vertex hop is read: for a.knows.b the edge knows runs from a to
        // b, and b and any steps after it are not added to vertices.
        if (hasEdge) {
            assert next.isPresent();
            Step edgeStep = next.get();
            Map<String, Object> edgeArgs = resolveEdgeProperties(edgeStep.getName(), edgeStep);
            if (edgeStep.getNext().isPresent()) {
                V inVertex = resolveVertex(edgeStep.getNext().get());
                edges.add(edge.apply(edgeStep.getName(), outVertex, inVertex, edgeArgs));
            } else {
                throw new RuntimeException("no vertex after edge " + edgeStep.getName());
            }
        } else if (inAdd) {
            // A vertex with no following edge is recorded only inside an add action.
            vertices.add(outVertex);
        }
        return outVertex;
    }

    @Override
    public Void visitPredicateArgument(PredicateArgument predicateArgument) {
        return null;
    }

    @Override
    public Void visitTraversalArgument(StepArgument stepArgument) {
        return null;
    }

    @Override
    public Void visitWildcardArgument(WildcardArgument wildcardArgument) {
        return null;
    }

    @Override
    public V visitPatterns(Patterns patterns) {
        // Only a single pattern is handled, and its step is treated like a query step.
        if (patterns.isSingleton()) {
            return patterns.getSteps().get(0).accept(this);
        } else {
            throw new RuntimeException("use of arbitrary patterns not supported");
        }
    }

    private V resolveVertex(Step step) {
        String name = step.getName();
        // Same reference rule as BindingExpansionVisitor: a bound name with no arguments reuses
        // the bound vertex; otherwise the vertex function builds a new one.
        if (env.containsKey(name) && step.getArguments().isEmpty()) {
            return env.get(name);
        } else {
            return vertex.apply(step);
        }
    }

    private static Map<String, Object> resolveEdgeProperties(String stepName, Step edgeStep) {
        // Arguments must be all keyword or all positional; with no arguments both flags are true
        // and the result is an empty map.
        boolean all = edgeStep.getArguments().stream().allMatch(e -> e.getKeyword().isPresent());
        boolean none = edgeStep
                .getArguments()
                .stream()
                .noneMatch(e -> e.getKeyword().isPresent());
        if (all || none) {
            List<Object> args = edgeStep
                    .getArguments()
                    .stream()
                    .map(Argument::asValue)
                    .map(Value::getValue)
                    .collect(Collectors.toList());
            Map<String, Object> result = new HashMap<>();
            if (edgeStep.getArguments().isEmpty()) {
                return result;
            } else if (none) {
                // positional arguments take their names from the schema
                // Positional values are named by the schema's property list for this edge type, in
                // order.
                List<String> argNames = Schema.getEdgeProperties().get(stepName);
                // Example: if the schema lists two properties for this edge, three positional
                // values throw, while one value fills only the first name.
                if (args.size() > argNames.size()) {
                    throw new RuntimeException("edge " + stepName + " takes at most " + argNames.size()
                            + " positional arguments, got " + args.size());
                }
                for (int i = 0; i < args.size(); i++) {
                    result.put(argNames.get(i), args.get(i));
                }
            } else {
                for (Argument argument : edgeStep.getArguments()) {
                    // A repeated keyword keeps its last value.
                    result.put(argument.getKeyword().get(), argument.asValue().getValue());
                }
            }
            return result;
        } else {
            throw new RuntimeException("All edge properties must have arguments, or none must");
        }
    }

    /**
     * Returns the live set, which later visits keep adding to.
     */
    public Set<V> getVertices() {
        return vertices;
    }

    public Set<E> getEdges() {
        return edges;
    }

}
