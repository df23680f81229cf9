/*
 * Turns data-definition expressions, which add or remove single vertices or single edges, into
 * Gremlin traversals built with helpers inherited from GremlinTranslationVisitor. Bindings are
 * stored in env first. Each action then sets actionContext, and visitStep, edge and vertex read it
 * to choose between building addV/addE steps and matching elements and then dropping them. For
 * removal, matching is handed to a separate SGQLVisitor that shares the same env. Queries,
 * patterns, step or wildcard arguments, and any predicate other than equality raise a
 * RuntimeException, so only literal values reach the property writes.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.Schema;
import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.argument.EvaluatedArgument;
import com.obbevia.sgl.lang.argument.EvaluatedArguments;
import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.argument.StepArgument;
import com.obbevia.sgl.lang.argument.WildcardArgument;
import com.obbevia.sgl.lang.expr.AddAction;
import com.obbevia.sgl.lang.expr.Binding;
import com.obbevia.sgl.lang.expr.BindingSequence;
import com.obbevia.sgl.lang.expr.Patterns;
import com.obbevia.sgl.lang.expr.Query;
import com.obbevia.sgl.lang.expr.RemoveAction;
import com.obbevia.sgl.lang.expr.Sequence;
import com.obbevia.sgl.lang.predicate.And;
import com.obbevia.sgl.lang.predicate.Eq;
import com.obbevia.sgl.lang.predicate.Neg;
import com.obbevia.sgl.lang.predicate.Or;
import com.obbevia.sgl.lang.predicate.Regex;
import com.obbevia.sgl.lang.predicate.Relational;
import com.obbevia.sgl.lang.predicate.Within;
import com.obbevia.sgl.lang.printer.QueryNormalizer;
import com.obbevia.sgl.lang.step.Step;
import com.obbevia.sgl.lang.value.Value;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.DefaultGraphTraversal;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversal;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.__;
import org.apache.tinkerpop.gremlin.process.traversal.step.map.GraphStep;
import org.apache.tinkerpop.gremlin.structure.T;
import org.apache.tinkerpop.gremlin.structure.Vertex;

public class SGDLVisitor extends GremlinTranslationVisitor implements PredicateVisitor<Object> {

    /**
     * Set by the action being translated; edge and vertex switch on it.
     */
    public static enum ActionType { ADD, REMOVE }

    /**
     * Appends a V() step only when the traversal does not already end in a GraphStep (a V() or E()
     * start step). Removal paths use it so that a V() is not placed right after another GraphStep.
     */
    private static final Consumer<GraphTraversal<Vertex,Vertex>> conditionalV =
        t -> {
            if (!(t.asAdmin().getEndStep() instanceof GraphStep)) {
                t.V();
            }
        };

    /**
     * Stays null until visitAddAction or visitRemoveAction runs, so the switch in vertex or edge
     * would throw NullPointerException if either is called first.
     */
    private ActionType actionContext;

    public SGDLVisitor(GraphTraversalSource source) {
        super(source);
    }

    @Override
    public Void visitBindingSequence(BindingSequence bindingSequence) {
        // Bindings go into env before the body is visited, so resolveFreeVariables can substitute
        // them in every action of the body.
        for (Binding binding : bindingSequence.getBindings()) {
            env.put(binding.getVariable(), binding.getExpr());
        }
        visit(bindingSequence.getBody());
        return null;
    }

    @Override
    public Void visitSequence(Sequence sequence) {
        // An empty sequence passes both checks and translates to nothing. A sequence with one add
        // and one remove makes both false and throws before any action is translated.
        boolean allAdd = sequence.getActions().stream().allMatch(a -> a instanceof AddAction);
        boolean allRemove = sequence.getActions().stream().allMatch(a -> a instanceof RemoveAction);
        if (!allAdd && !allRemove) {
            throw new RuntimeException("add and remove actions cannot appear in the same query");
        }
        sequence.getActions().forEach(this::visit);
        return null;
    }

    @Override
    public Void visitAddAction(AddAction action) {
        this.actionContext = ActionType.ADD;
        visit(action.getStep());
        return null;
    }

    @Override
    public Void visitRemoveAction(RemoveAction action) {
        this.actionContext = ActionType.REMOVE;
        this.visit(action.getStep());
        return null;
    }

    /**
     * The SGQLVisitor adds its matching steps on top of parent and uses this visitor's env, so
     * bound variables resolve the same way in removal patterns as in the rest of the expression.
     */
    private GraphTraversal<Vertex,Vertex> translateAsQuery(GraphTraversal<Vertex,Vertex> parent, Step translate) {
        // translates the step as a query with a separate visitor on top of the given traversal
        SGQLVisitor visitor = new SGQLVisitor(parent, this.env);
        visitor.visit(translate);
        return visitor.getTraversal();
    }

    @Override
    public Void visitQuery(Query query) {
        throw new RuntimeException("queries are not allowed in SGDL");
    }

    @Override
    public Void visitPatterns(Patterns patterns) {
        throw new RuntimeException("patterns are not supported in SGDL");
    }

    @Override
    public Void visitStep(Step step) {
        // Variables are resolved first, so the schema check below sees the name of the bound step
        // and not the variable.
        step = resolveFreeVariables(step);

        String name = step.getName();
        if (!Schema.isVertex(name)) {
            throw new RuntimeException("unrecognized vertex type " + name);
        }


        // The chain is read as vertex, optional edge, vertex. a→e→b is an edge and a on its own is
        // a vertex. a→e with no b, or a→e→b→c, throws.
        boolean edgePresent = step.getNext().isPresent();
        if (edgePresent) {
            boolean rightPresent = step.getNext().flatMap(Step::getNext).isPresent();
            if (!rightPresent) {
                throw new RuntimeException("destination vertex required");
            } else {
                Step right = step.getNext().flatMap(Step::getNext).get();
                if (right.getNext().isPresent()) {
                    throw new RuntimeException("only one edge can be added at a time");
                }
                edge(step.only(), step.getNext().get(), right.only());
            }
        } else {
            vertex(step);
        }

        return null;
    }

    private void edge(final Step left, final Step edge, final Step right) {
        String edgeName = edge.getName();
        if (!Schema.isEdge(edgeName)) {
            throw new RuntimeException("unrecognized adjacent vertex step " + edge.getName());
        }

        switch (actionContext) {
            case ADD:
                // leftName is the fresh step label attached to the left endpoint. The addE step
                // refers back to it through from().
                final String leftName = vertex(left);
                vertex(right);
                // The right vertex is added last, so it is the current traverser and becomes the
                // edge target. Only the source is named, with from(leftName). Edge arguments
                // without a keyword are named by the schema's property list for the edge, in order.
                traversal(t -> {
                    t.addE(edge.getName());
                    t.from(leftName);
                    // Arguments are indexed by their position in the full list. For args
                    // (weight=3, "x"), "x" therefore takes schema property index 1 even though the
                    // first argument had a keyword.
                    for (int i = 0; i < edge.getArguments().size(); i++) {
                        Argument argument = edge.getArguments().get(i);
                        String kw = argument.getKeyword().isPresent() ? argument.getKeyword().get()
                                : Schema.getEdgeProperties().get(edgeName).get(i);
                        t.property(kw, argument.asValue().getValue());
                    }
                });
                break;
            case REMOVE:
                // constrain on V in case we're at the start of the traversal
                traversal(s -> s.V(), conditionalV);

                // match left vertex
                traversal(t -> this.translateAsQuery(t, left));

                // match and drop out edge with respect to right vertex
                traversal(t -> {
                    // On removal only arguments with a keyword become has() filters. Positional
                    // edge arguments are ignored here, unlike when adding.
                    t.outE(edge.getName());
                    for (Argument argument : edge.getArguments()) {
                        argument.getKeyword().ifPresent(kw -> {
                            t.has(kw, argument.asValue().getValue());
                        });
                    }
                    // Each out-edge is kept only if its in-vertex matches the right-hand step,
                    // translated as a query on an anonymous traversal. Matching edges are dropped
                    // as a side effect, so the traverser still moves on.
                    t.filter(translateAsQuery(new DefaultGraphTraversal().inV(), right)).sideEffect(__.drop());
                });

                break;
        }
    }

    /**
     * Returns the fresh step label. On ADD the new or found vertex carries it. On REMOVE a label
     * is generated but never attached.
     */
    public String vertex(Step step) {
        step = resolveFreeVariables(step);

        final String name = step.getName();

        // Each argument is evaluated by this visitor: an equality predicate yields its literal,
        // and the other argument and predicate kinds throw. A positional argument keeps a null
        // keyword.
        List<EvaluatedArgument<Object>> visitedArgs = step.getArguments().stream()
            .map(p -> new EvaluatedArgument<Object>(p.getKeyword().orElse(null), visit(p)))
            .collect(Collectors.toList());

        final String fresh = freshName();

        switch (actionContext) {
            case ADD:
                // Arity is checked only when adding. Removal may match on fewer properties.
                checkArity(name, visitedArgs);

                addVertex(name, visitedArgs, fresh);

                break;
            case REMOVE:
                // The matched vertices are dropped as a side effect, and each traverser is then
                // mapped to the constant 1L.
                vertex(name, traversal(s -> s.V(), conditionalV), visitedArgs)
                    .sideEffect(__.drop())
                    .constant(1L)
                    ;
                break;
        }

        return fresh;
    }

    @Override
    public Object visitPredicateArgument(PredicateArgument predicateArgument) {
        return visit(predicateArgument.getPredicate());
    }

    @Override
    public Object visitTraversalArgument(StepArgument stepArgument) {
        throw new RuntimeException("traversals cannot be used as arguments in SGDL");
    }

    @Override
    public Object visitWildcardArgument(WildcardArgument wildcardArgument) {
        throw new RuntimeException("wildcards cannot be used as arguments in SGDL");
    }

    @Override
    public Object visitEq(Eq eq) {
        // The raw literal becomes the property value written by addVertex.
        Value value = eq.getValue();
        return value.getValue();
    }

    @Override
    public Object visitRegex(Regex regex) {
        throw new RuntimeException("predicates are not allowed in SGDL");
    }

    @Override
    public Object visitAnd(And and) {
        throw new RuntimeException("predicates are not allowed in SGDL");
    }

    @Override
    public Object visitOr(Or or) {
        throw new RuntimeException("predicates are not allowed in SGDL");
    }

    @Override
    public Object visitNot(Neg neg) {
        throw new RuntimeException("predicates are not allowed in SGDL");
    }

    @Override
    public Object visitRelational(Relational relational) {
        throw new RuntimeException("predicates are not allowed in SGDL");
    }

    @Override
    public Object visitWithin(Within within) {
        throw new RuntimeException("predicates are not allowed in SGDL");
    }

    private void addVertex(
        String vertexType,
        List<EvaluatedArgument<Object>> visitedArgs,
        String fresh
    ) {
        // Arguments are matched against the vertex type's full property list, and args.get below
        // looks each property up by name.
        EvaluatedArguments args = new EvaluatedArguments(visitedArgs, Schema.getAllProperties(vertexType));

        // A vertex is identified by its label and partition keys, which make up its id map. Adding
        // a vertex whose id is in the graph yields that vertex rather than a second one.
        Map<String, Object> id = new LinkedHashMap<>();
        id.put("~label", vertexType);
        // Built as an anonymous traversal. It only runs as the fallback branch of the coalesce
        // below.
        GraphTraversal<Vertex, Vertex> traversal = __.<Vertex>start().addV(vertexType);

        // Ordinary properties keep their own names. Partition keys are written with a leading
        // underscore and are also copied into the id map.
        Schema.getVertexProperties(vertexType).forEach(p -> traversal.property(p, args.get(p)));
        Schema.getPartitionKeyProperties(vertexType).forEach(p -> {
            Object value = args.get(p);
            // For this type, the query key is stored in the form QueryNormalizer prints, and the
            // same form goes into the id map, so lookups by id must use that form. The cast
            // assumes the value is a String.
            if (vertexType.equals("vulnerability") && p.equals("query")) {
                value = QueryNormalizer.normalizeAndPrint((String) value);
            }
            traversal.property("_" + p, value);
            id.put("_" + p, value);
        });
        // set once complete, since the bytecode keeps a copy of it
        traversal.property(T.id, id);

        // The first lambda starts from the source and injects the id map so that coalesce has a
        // traverser to run on. The second extends a traversal already in progress. In both,
        // coalesce returns the vertex found by V(id) and runs the addV branch only when it finds
        // none.
        traversal(
            s -> (GraphTraversal<Vertex, Vertex>) (GraphTraversal) s.inject(id).coalesce(__.V(id), traversal),
            t -> t.coalesce(__.V(id), traversal));

        // Labels the vertex, new or found, so a following edge can refer to it.
        traversal(t -> t.as(fresh));
    }

    /**
     * Example: if the schema gives a vertex type arity 3 and two arguments are passed, this throws
     * with a message listing all of that type's properties.
     */
    private static void checkArity(String name, List<?> params) {
        int vertexArity = Schema.getVertexArity(name);
        if (params.size() != vertexArity) {
            throw new RuntimeException(String.format("Got %d arguments for vertex %s but expected %d: %s",
                params.size(),
                name,
                vertexArity,
                Schema.getAllProperties(name)));
        }
    }

}
