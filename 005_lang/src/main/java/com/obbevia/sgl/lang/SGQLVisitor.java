/*
 * Translates a parsed SGQL query tree into a TinkerPop Gremlin traversal. It also acts as the
 * predicate visitor that turns filter expressions into Gremlin P objects. Binding sequences store
 * their expressions in env, and queries visit their step chain. visitStep sorts each step into one
 * of six kinds: a bound name, a vertex, a transitive step, a reverse edge, an edge or a special
 * step. It then visits the next step in the chain. Nested traversals for where, not, union,
 * project, state_put and match are built through withTraversal, while withContext briefly switches
 * the shared context field, which changes how edge steps end and whether bound names get labels.
 */
package com.obbevia.sgl.lang;

import com.datastax.dse.graph.api.predicates.Search;
import com.obbevia.sgl.Schema;
import com.obbevia.sgl.TinkerPop;
import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.argument.EvaluatedArgument;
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
import com.obbevia.sgl.lang.step.Step;
import com.obbevia.sgl.lang.value.SGLInteger;
import com.obbevia.sgl.lang.value.Value;
import com.obbevia.sgl.lang.predicate.And;
import com.obbevia.sgl.lang.predicate.Eq;
import com.obbevia.sgl.lang.predicate.Neg;
import com.obbevia.sgl.lang.predicate.Or;
import com.obbevia.sgl.lang.predicate.Regex;
import com.obbevia.sgl.lang.predicate.Relational;
import com.obbevia.sgl.lang.predicate.Within;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.tinkerpop.gremlin.process.traversal.Operator;
import org.apache.tinkerpop.gremlin.process.traversal.Order;
import org.apache.tinkerpop.gremlin.process.traversal.P;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversal;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.__;
import org.apache.tinkerpop.gremlin.process.traversal.step.map.ProjectStep;
import org.apache.tinkerpop.gremlin.process.traversal.step.map.SelectStep;
import org.apache.tinkerpop.gremlin.structure.Vertex;

public class SGQLVisitor extends GremlinTranslationVisitor implements PredicateVisitor<P<Object>> {
    // State for switching context in which different special steps like edge and where are used
    public enum MetaStepContext {
        /**
         * WHERE is set by translateWhere and EDGE by translateEdge; NOTHING is the starting value
         * and is set again inside not and union branches.
         */
        WHERE, EDGE, NOTHING
    }
    
    /**
     * Read when building path, transitive and edge steps: whether paths include edges, whether a
     * path is requested, and whether starting vertices are used.
     */
    private final CompileConfig config;
    // The bound names whose expressions are being visited, to catch a binding that refers to itself.
    private final Set<String> expanding = new HashSet<>();

    public SGQLVisitor(GraphTraversalSource source) {
        this(source, ImmutableCompileConfig.builder().build());
    }

    /**
     * The traversal starts from source.V(), so a query begins from every vertex unless a later
     * step narrows it.
     */
    public SGQLVisitor(GraphTraversalSource source, CompileConfig config) {
        super(source.V());
        this.config = config;
    }

    /**
     * Continues an existing traversal with a given set of bindings, using the default config.
     */
    public SGQLVisitor(GraphTraversal<Vertex, Vertex> traversal, Map<String, Step> env) {
        super(traversal, env);
        this.config = ImmutableCompileConfig.builder().build();
    }

    @Override
    public Void visitBindingSequence(BindingSequence bindingSequence) {
        // Bindings are only stored here, with a repeated name overwriting the earlier entry; each
        // expression is translated again at every use in visitStep, so an unused binding adds
        // nothing to the traversal.
        for (Binding binding : bindingSequence.getBindings()) {
            env.put(binding.getVariable(), binding.getExpr());
        }
        visit(bindingSequence.getBody());
        return null;
    }

    @Override
    public Void visitSequence(Sequence sequence) {
        // SGQL only reads, so any mutating construct is rejected outright.
        throw new RuntimeException("sequences of actions are not allowed in SGQL");
    }

    @Override
    public Void visitAddAction(AddAction action) {
        throw new RuntimeException("actions are not allowed in SGQL");
    }

    @Override
    public Void visitRemoveAction(RemoveAction action) {
        throw new RuntimeException("actions are not allowed in SGQL");
    }

    @Override
    public Void visitQuery(Query query) {
        visit(query.getStep());
        return null;
    }

    /**
     * Patterns become a single match(); each named pattern is one fragment that begins with
     * as(start), holds the translated step and, if an end name is present, ends with as(end).
     */
    @Override
    public Void visitPatterns(Patterns patterns) {
        @SuppressWarnings("unchecked")
        GraphTraversal<?, Vertex>[] matchFragments = patterns.getNamed().stream().map(n -> {
            GraphTraversal<Vertex, Vertex> t = 
                withTraversal(__.as(n.start()), () -> {n.step().accept(this);});
            n.end().ifPresent(t::as);
            return t;
        }).toArray(GraphTraversal[]::new);

        // Collects the start and end names, drops those beginning with an underscore and keeps the
        // first occurrence of each; for patterns a→b and b→_x the select keys are a and b.
        String[] userVariables = patterns.getNamed().stream().flatMap(n -> Stream.concat(Stream.of(n.start()),
                                                                                         n.end().map(Stream::of).orElseGet(Stream::empty)))
            .filter(v -> !v.startsWith("_")).distinct().toArray(String[]::new);

        // A single pattern may have no user variables; it then gets no select, and the match
        // output is returned as it is.
        if ((userVariables.length == 0) && (patterns.getNamed().size() != 1)) {
            throw new RuntimeException("there need to be variables specified if there is more than one pattern");
        }

        traversal(t -> t.match(matchFragments));

        if (userVariables.length > 0) {
            applySelect(userVariables);
        }
        
        return null;
    }

    @Override
    public Void visitStep(Step step) {
        String name = step.getName();
        // A name counts as bound only when it is used without arguments, so a step with arguments
        // that shares a bound name falls through to the schema checks.
        if (isBound(step)) {
            // Set.add returns false when the name is already being expanded; for x = y and y = x,
            // visiting x adds x, then y, then meets x again and throws.
            if (!expanding.add(name)) {
                throw new RuntimeException("cyclic binding of " + expanding);
            }
            visit(env.get(name));
            // The name is removed after expansion, so the same binding can appear several times in
            // sequence, as in x.x, without being seen as a cycle.
            expanding.remove(name);
            // After the bound expression is inlined, its end is labelled with the binding name so
            // later steps can select it.
            traversal(t -> selectivelyBindName(t, name));
        } else if (Schema.isVertex(name)) {
            vertexStep(step);
        } else if (Schema.isTransitive(name)) {
            translateTransitive(step);
        } else if (Schema.isReverseEdge(name)) {
            // Reverse edges are checked before forward edges, and both end on the edge itself only
            // when running in EDGE context.
            edgeStep(false, context == MetaStepContext.EDGE, step);
        } else if (Schema.isEdge(name)) {
            edgeStep(true, context == MetaStepContext.EDGE, step);
        } else if (Schema.isSpecialStep(name)) {
            specialStep(step);
        } else {
            throw new RuntimeException("unrecognized step " + name);
        }
        // The next step is visited after the current one, so a chain such as a.b.c is emitted left
        // to right.
        step.getNext().ifPresent(this::visit);
        return null;

    }

    private void translateTransitive(Step step) {
        String name = step.getName();
        // A transitive name maps to a direct step; if that is not a forward edge it is treated as
        // a reverse one and traversed inward by its forward label.
        String direct = Schema.getDirectEdge(name);
        GraphTraversal<Vertex, Vertex> t;
        // With edges in the path, each hop passes through its edge.
        if (Schema.isEdge(direct)) {
            t = config.pathWithEdges() ? __.outE(direct).inV() : __.out(direct);
        } else {
            t = config.pathWithEdges() ? __.inE(Schema.getReverseEdge(direct)).outV() : __.in(Schema.getReverseEdge(direct));
        }

        // Only the first argument is read, as an Integer giving the maximum number of hops;
        // without arguments the closure is unbounded.
        boolean hasDepthLimit = !step.getArguments().isEmpty();
            
        if (hasDepthLimit) {
            int value = (Integer) step.getArguments().get(0).asValue().getValue();
            transitiveDepthLimitedEdgeStep(t, value);
        } else {
            transitiveEdgeStep(t);
        }
    }

    private void vertexStep(Step step) {
        String name = step.getName();
            
        List<EvaluatedArgument<Object>> predicateParams = evaluateArguments(step);
            
        // Passes the vertex name, a callback that starts s.V(), and the evaluated
        // keyword/predicate pairs to the inherited vertex helper.
        vertex(name, traversal(s -> s.V(), t -> {}), predicateParams);
    }

    /**
     * Used by start to turn each vertex step into the id map passed to hasId.
     */
    private Map<String, Object> vertexIdStep(Step step) {
        String name = step.getName();
            
        List<EvaluatedArgument<Object>> predicateParams = evaluateArguments(step);
            
        return id(name, predicateParams);
    }
    
    private boolean isBound(Step step) {
        return env.containsKey(step.getName()) && step.getArguments().isEmpty();
    }

    private void specialStep(Step step) {
        // Each case returns, so reaching the end of the switch means the name is not a known
        // special step.
        switch (step.getName()) {
            case "where":
                translateWhere(step);
                return;
            case "not":
                translateNot(step);
                return;
            case "union":
                translateUnion(step);
                return;
            case "start":
                translateStart(step);
                return;
            case "limit":
                translateLimit(step);
                return;
            case "count":
                ensureNoArguments(step);
                traversal(t -> t.count());
                return;
            case "path":
                // the only argument path takes is with_edges, read beforehand into the config
                if (!step.getArguments().stream().allMatch(a -> a instanceof StepArgument
                        && ((StepArgument) a).getStep().getName().equals(PathAnalysisVisitor.WITH_EDGES))) {
                    throw new RuntimeException(step.getName() + " only takes " + PathAnalysisVisitor.WITH_EDGES);
                }
                // a path from given starting vertices begins at them, not at the vertex linking them
                traversal(t -> {
                    t.path();
                    if (config.startingVertices()) {
                        t.from(TinkerPop.STARTING_VERTICES_START);
                    }
                });
                return;
            case "identity":
                ensureNoArguments(step);
                traversal(t -> t.identity());
                return;
            case "id":
                ensureNoArguments(step);
                traversal(t -> t.id());
                return;
            case "value_map":
                ensureNoArguments(step);
                traversal(t -> t.valueMap());
                return;
            case "dedup":
                ensureNoArguments(step);
                traversal(t -> t.dedup());
                return;
            case "state_put":
                ensureExactlyOneArgument(step);
                // The single argument is translated into a child traversal whose result is
                // assigned to the traverser's sack; state_get reads it back.
                traversal(t -> t.sack(Operator.assign).by(withTraversal(__.start(), () -> { step.getArguments().get(0).asStep().getStep().accept(this);})));
                return;
            case "state_get":
                ensureNoArguments(step);
                traversal(t -> t.sack());
                return;
            case "project":
                translateProject(step);
                return;
            case "select":
                translateSelect(step);
                return;
            case "order_by":
                translateOrderBy(step);
                return;
            case "time_limit":
                // The argument is taken in seconds and multiplied by 1000 for Gremlin's
                // milliseconds, so time_limit(5) becomes timeLimit(5000).
                traversal(t -> t.timeLimit(((Integer) step.getArguments().get(0).asValue().getValue()).intValue() * 1000));
                return;
            case "edge":
                translateEdge(step);
                return;
        }

        throw new RuntimeException("unrecognized step " + step.getName());
    }

    /**
     * Translate out().order_by(a desc, b asc) into out().order().by(a, desc).by(b, asc)
     */
    private void translateOrderBy(Step step) {
        // LinkedHashMap keeps argument order, so the first argument is the primary sort key;
        // order_by(age desc, name asc) gives {age=false, name=true} and then
        // order().by(select("age"), decr).by(select("name"), incr).
        Map<String, Boolean> isAscending = step.getArguments().stream()
            .map(a -> a.asStep().getStep())
            .collect(Collectors.toMap(Step::getName, s -> {
                        if (!s.getNext().isPresent()) {
                            throw new RuntimeException("'asc' or 'desc' is required as the next step of " + s.getName());
                        }
                        // The direction is matched case-insensitively, so ASC and Desc are
                        // accepted.
                        String name = s.getNext().get().getName().toLowerCase();
                        switch (name) {
                            case "asc":
                                return true;
                            case "desc":
                                return false;
                            default:
                                throw new RuntimeException("expected either 'asc' or 'desc' as the second step of order_by");
                        }
                    }, (o, n) -> {
                        // The merge function only runs when a property name repeats, so any repeat
                        // is rejected.
                        throw new RuntimeException("the same property should not appear twice in order_by");
                    }, LinkedHashMap::new));
            
        traversal(t -> {
                t.order();
                isAscending.forEach((k, v) -> t.by(__.select(k), v ? Order.incr : Order.decr));
            });
    }

    private void translateSelect(Step step) {
        // Each argument must be a lone identifier; a chained step such as a.b throws.
        String[] args = step.getArguments().stream().map(a -> {
                Step s = a.asStep().getStep();
                s.getNext().ifPresent(e -> {
                        throw new RuntimeException("select expects identifiers, not traversals");
                    });
                return s.getName();
            }).toArray(String[]::new);

        applySelect(args);
    }

    /**
     * With one key, select returns the bound value itself; with several keys it yields a map from
     * key to value.
     */
    private void applySelect(String[] args) {
        if (args.length == 0) {
            throw new RuntimeException("select requires at least one argument");
        } else if (args.length == 1) {
            traversal(t -> t.select(args[0]));
        } else {
            traversal(t -> {
                    // Adds the multi-key select step to both the bytecode and the traversal directly
                    t.asAdmin().getBytecode().addStep("select", (Object[]) args);
                    t.asAdmin().addStep(new SelectStep(t.asAdmin(), null, args));
                });
        }
    }

    private void translateProject(Step step) {
        List<Argument> args = step.getArguments().stream().map(a -> {
                // Every argument must have a keyword, because the keyword becomes the key of the
                // projected map.
                if (!a.getKeyword().isPresent()) {
                    throw new RuntimeException("project requires all keyword arguments");
                } else {
                    return a;
                }
            }).collect(Collectors.toList());

        // Collectors.toMap throws IllegalStateException when a keyword repeats.
        Map<String, Step> m = args.stream().collect(Collectors.toMap(a -> a.getKeyword().get(),
                                                                     a -> a.asStep().getStep()));
        // The map's key order is not the argument order, but the by() modulators below walk kset
        // in the same order, so each by() still pairs with its key.
        String[] kset = m.keySet().toArray(new String[m.keySet().size()]);
        // Adds the project step to both the bytecode and the traversal directly
        traversal(t -> {
                t.asAdmin().getBytecode().addStep("project", (Object[]) kset);
                t.asAdmin().addStep(new ProjectStep(t.asAdmin(), kset));
            });
        
        for (String k : kset) {
            // Each key's step is translated into its own child traversal, which becomes that key's
            // by() modulator.
            traversal(t -> t.by(withTraversal(__.start(), () -> m.get(k).accept(this))));
        }
    }

    private void translateLimit(Step step) {
        ensureExactlyOneArgument(step);
        Value value = step.getArguments().get(0).asValue();
        // Only an SGLInteger is accepted, and its value is narrowed to int for limit().
        if (! value.isInteger()) {
            throw new RuntimeException(step.getName() + " expects an integer argument");
        }
        SGLInteger integer = (SGLInteger) value;
        traversal(t -> t.limit(integer.getValue().intValue()));
    }

    private void translateNot(Step step) {
        ensureExactlyOneArgument(step);
        // The child runs in NOTHING context, so bound names inside it get their labels and edge
        // steps end at vertices.
        GraphTraversal<Vertex, Vertex> child = withContext(MetaStepContext.NOTHING,
            () -> withTraversal(__.start(), () -> visit(step.getArguments().get(0))));
        traversal(t -> t.not(child));
    }

    private void translateWhere(Step step) {
        ensureExactlyOneArgument(step);
        // In WHERE context bound names are not relabelled inside the child, per
        // selectivelyBindName.
        GraphTraversal<Vertex, Vertex> child = withContext(MetaStepContext.WHERE, 
                () -> withTraversal(__.start(), () -> visit(step.getArguments().get(0))));
        traversal(t -> t.where(child));
    }

    private void translateUnion(Step step) {
        // Each argument becomes an independent branch, translated in NOTHING context from
        // __.start().
        List<GraphTraversal<Vertex, Vertex>> traversals = step.getArguments().stream().map(a -> withContext(MetaStepContext.NOTHING, () -> withTraversal(__.start(), () -> {
            visit(a.asStep().getStep());
        }))).collect(Collectors.toList());
        @SuppressWarnings("unchecked")
        GraphTraversal<?, Vertex>[] args = traversals.toArray(new GraphTraversal[traversals.size()]);
        traversal(t -> t.union(args));
    }

    private void translateStart(Step step) {
        // ExpandWithin.compute may turn one argument into several vertex steps, so one start
        // argument can contribute several ids.
        List<Map<String, Object>> traversals = step.getArguments().stream()
            .map(Argument::asStep)
            .map(StepArgument::getStep)
            .flatMap(ExpandWithin::compute)
            .map(this::vertexIdStep)
            .collect(Collectors.toList());

        // At least one id is required, since args[0] is always read.
        final Object[] args = traversals.toArray(new Object[traversals.size()]);

        if (args.length == 1) {
            traversal(t -> t.hasId(args[0]));
        } else {
            // hasId takes a first id plus varargs, so the array is split into its head and the
            // rest.
            traversal(t -> t.hasId(args[0], Arrays.copyOfRange(args, 1, args.length)));
        }
    }

    private void translateEdge(Step step) {
        ensureExactlyOneArgument(step);
        Step arg = step.getArguments().get(0).asStep().getStep();
        // edge accepts only a single forward edge step with nothing chained after it.
        if (arg.getNext().isPresent() || !Schema.isEdge(arg.getName())) {
            throw new RuntimeException("edge can only be used with an edge step, not " + arg.getName());
        }
        // EDGE context makes edgeStep stop on the edge itself, so later steps see edges rather
        // than vertices.
        withContext(MetaStepContext.EDGE, () -> visit(arg));
    }

    private void ensureExactlyOneArgument(Step step) {
        if (step.getArguments().size() != 1) {
            throw new RuntimeException(step.getName() + " is expecting exactly one argument");
        }
    }

    private void ensureNoArguments(Step step) {
        if (!step.getArguments().isEmpty()) {
            throw new RuntimeException(step.getName() + " is expecting no arguments");
        }
    }
    
    /**
     * out picks outgoing travel by the edge name or incoming travel by the reverse name's forward
     * label; endsWithEdge leaves the traverser on the edge.
     */
    private void edgeStep(boolean out, boolean endsWithEdge, Step step) {
        String name = step.getName();
        // Without arguments there is no edge filter, so the step goes straight to the far vertex,
        // passing through the edge only when paths must include edges.
        if (step.getArguments().isEmpty()) {
            traversal(t -> {
                    if (out) {
                        if (endsWithEdge) {
                            t.outE(name);
                        } else if (config.pathWithEdges()) {
                            t.outE(name).inV();
                        } else {
                            t.out(name);
                        }
                    } else {
                        String r = Schema.getReverseEdge(name);
                        if (endsWithEdge) {
                            t.inE(r);
                        } else if (config.pathWithEdges()) {
                            t.inE(r).outV();
                        } else {
                            t.in(r);
                        }
                    }
                });
        } else {
            // With arguments the edge is always visited so it can be filtered; an argument weight:
            // 3 on an outgoing edge gives outE(name).has("weight", 3).inV().
            traversal(t -> {
                    if (out) {
                        t.outE(name);
                    } else {
                        t.inE(Schema.getReverseEdge(name));
                    }
                    for (Argument argument : step.getArguments()) {
                        // Only keyword arguments become has() filters; positional arguments add no
                        // filter here.
                        argument.getKeyword().ifPresent(kw -> t.has(kw, argument.asValue().getValue()));
                    }
                    if (!endsWithEdge) {
                        if (out) {
                            t.inV();
                        } else {
                            t.outV();
                        }
                    }
                });
            
        }
    }


    // Rewriting for transitive steps
    private void transitiveEdgeStep(GraphTraversal<Vertex, Vertex> repeated) {
        // emit() after repeat() yields the vertices reached on each iteration but not the start
        // vertex. The outer dedup drops vertices reached along several paths.
        // Under a path, every simple path is kept rather than one per vertex.
        if (config.hasPath()) {
            // simplePath drops a traverser that comes back to a vertex already in its own path,
            // which ends the loop on cycles.
            traversal(t -> t.repeat(repeated.simplePath()).emit());
            return;
        }
        // dedup inside repeat drops traversers at vertices the repeat has already reached, so each
        // vertex is expanded once.
        traversal(t -> t.repeat(repeated.dedup()).emit().dedup());
    }
    
    /**
     * times(limit) caps the number of iterations while emit() still yields each level; with a
     * limit of 2, vertices one and two hops away are returned.
     */
    private void transitiveDepthLimitedEdgeStep(GraphTraversal<Vertex, Vertex> repeated, int limit) {
        if (config.hasPath()) {
            traversal(t -> t.repeat(repeated.simplePath()).emit().times(limit));
            return;
        }
        traversal(t -> t.repeat(repeated.dedup()).emit().times(limit).dedup());
    }


    @Override
    public P<Object> visitEq(Eq eq) {
        // Unwraps the SGQL value so Gremlin compares against the plain Java object.
        return P.eq(eq.getValue().getValue());
    }

    @Override
    public P<Object> visitAnd(And and) {
        // Both sides are translated recursively and joined with P's own and/or, so nested
        // predicates keep their structure.
        return visit(and.getLeft()).and(visit(and.getRight()));
    }

    @Override
    public P<Object> visitOr(Or or) {
        return visit(or.getLeft()).or(visit(or.getRight()));
    }

    @Override
    public P<Object> visitNot(Neg neg) {
        return P.not(visit(neg.getPred()));
    }

    @Override
    public P<Object> visitRelational(Relational relational) {
        Object value = relational.getValue().getValue();
        switch (relational.getOp()) {
        case LESS_THAN:
            return P.lt(value);
        case LESS_THAN_EQUAL:
            return P.lte(value);
        case MORE_THAN:
            return P.gt(value);
        case MORE_THAN_EQUAL:
            return P.gte(value);
        default:
            // Only the four comparison operators are expected here; any other operator throws.
            throw new AssertionError(relational.getOp() + " is not a valid operator");
        }
    }

    @Override
    public P<Object> visitRegex(Regex regex) {
        // Uses the DataStax graph search regex predicate instead of a TinkerPop one.
        return Search.regex(regex.getRegex());
    }

    @Override 
    public P<Object> visitWithin(Within within) {
        // Every listed value is unwrapped, and the plain objects are passed to P.within as one
        // list.
        return P.within(within.getValues().stream().map(Value::getValue).collect(Collectors.toList()));
    }

    @Override
    public Object visitPredicateArgument(PredicateArgument predicateArgument) {
        return visit(predicateArgument.getPredicate());
    }

    @Override
    public Object visitTraversalArgument(StepArgument stepArgument) {
        return visit(stepArgument.getStep());
    }

    @Override
    public Object visitWildcardArgument(WildcardArgument wildcardArgument) {
        // The wildcard is returned unchanged, so the vertex helper can tell it apart from a
        // predicate.
        return wildcardArgument;
    }

    private List<EvaluatedArgument<Object>> evaluateArguments(Step step) {
        List<Argument> params = step.getArguments();
        // Positional arguments get a null keyword; each argument is visited to produce its
        // predicate, step result or wildcard.
        return params.stream().map(p -> new EvaluatedArgument<Object>(p.getKeyword().orElse(null),
                                                                    visit(p)))
                .collect(Collectors.toList());
    }

    // Labels the current step with the bound name, except inside a where
    private void selectivelyBindName(GraphTraversal<Vertex, Vertex> t, String name) {
        // Inside a where the bound name is left unlabelled; every other context adds as(name).
        switch (context) {
            case WHERE:
                break;
            default:
                t.as(name);
                break;
        }
    }
    // Runs f in the given context and restores the previous context afterwards
    private MetaStepContext context = MetaStepContext.NOTHING;
    /**
     * Saves the current context, runs f under the new one and restores the old value, so a not
     * nested in a where returns to WHERE afterwards.
     */
    private <T> T withContext(MetaStepContext context, Supplier<T> f) {
        MetaStepContext temp = this.context;
        this.context = context;
        T result = f.get();
        this.context = temp;
        return result;
    }
}
