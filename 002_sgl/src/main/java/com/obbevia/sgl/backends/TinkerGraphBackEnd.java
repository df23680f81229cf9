/*
 * Runs SGL queries on a TinkerGraph one query at a time and hands back their results page by page.
 * evaluate clears the state left by the previous query, compiles the text into a traversal and
 * keeps it in pending, then returns the first page. nextPage pulls later pages from that same
 * iterator. While a query runs, the removals strategy records each edge it removes, so that attach
 * can still answer such an edge. Each raw result goes through attach and is then turned into SGL
 * results by TinkerPop.toResults.
 */
package com.obbevia.sgl.backends;

import com.obbevia.sgl.EvalFailure;
import com.obbevia.sgl.EvalResult;
import com.obbevia.sgl.EvalSuccess;
import com.obbevia.sgl.SGL;
import com.obbevia.sgl.TinkerPop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.tinkerpop.gremlin.process.traversal.Path;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversal;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.process.traversal.step.branch.RepeatStep;
import org.apache.tinkerpop.gremlin.process.traversal.step.filter.DedupGlobalStep;
import org.apache.tinkerpop.gremlin.process.traversal.step.util.MutablePath;
import org.apache.tinkerpop.gremlin.process.traversal.step.util.event.MutationListener;
import org.apache.tinkerpop.gremlin.process.traversal.strategy.decoration.EventStrategy;
import org.apache.tinkerpop.gremlin.process.traversal.util.TraversalHelper;
import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Property;
import org.apache.tinkerpop.gremlin.structure.Vertex;
import org.apache.tinkerpop.gremlin.structure.VertexProperty;
import org.apache.tinkerpop.gremlin.structure.util.Attachable;
import org.apache.tinkerpop.gremlin.tinkergraph.structure.TinkerGraph;

/**
 * Runs queries on an in-memory TinkerGraph, which starts empty and lives as long as the session.
 * OLAP queries run through TinkerGraph's graph computer, except those with a dedup inside a
 * repeat: the computer splits what follows such a repeat into partial answers (as a count of 2 and
 * 1 for 3), so they run as OLTP queries. Results come in pages.
 */
public class TinkerGraphBackEnd implements BackEnd {

    /**
     * A page holds at most this many results. A query with exactly 20 answers fits on one page
     * that is already marked last, because the loop in page stops at 20 and hasNext is then false.
     */
    static final int PAGE_SIZE = 20;

    private final TinkerGraph graph;
    /**
     * Iterator of the current query's answers. It is shared by evaluate, nextPage and page, and it
     * is emptied when a query is cancelled or fails to compile.
     */
    private Iterator<?> pending = Collections.emptyIterator();
    /**
     * Edges removed by the current query, by id, copied with their properties as they were removed.
     */
    private final Map<Object, Edge> removedEdges = new HashMap<>();
    /**
     * Built once and attached to every traversal source in evaluate. Only edgeRemoved records
     * anything; the other callbacks are required by MutationListener and do nothing.
     */
    private final EventStrategy removals = EventStrategy.build().addListener(new MutationListener() {
        @Override public void edgeRemoved(Edge edge) { removedEdges.put(edge.id(), edge); }
        @Override public void vertexAdded(Vertex vertex) { }
        @Override public void vertexRemoved(Vertex vertex) { }
        @Override public void vertexPropertyChanged(Vertex vertex, VertexProperty p, Object old, Object... values) { }
        @Override public void vertexPropertyRemoved(VertexProperty p) { }
        @Override public void edgeAdded(Edge edge) { }
        @Override public void edgePropertyChanged(Edge edge, Property p, Object old) { }
        @Override public void edgePropertyRemoved(Edge edge, Property p) { }
        @Override public void vertexPropertyPropertyChanged(VertexProperty vp, Property p, Object old) { }
        @Override public void vertexPropertyPropertyRemoved(VertexProperty vp, Property p) { }
    }).create();

    public TinkerGraphBackEnd() {
        this(TinkerGraph.open());
    }

    public TinkerGraphBackEnd(TinkerGraph graph) {
        this.graph = graph;
    }

    @Override
    public String shortName() {
        return "tinkergraph";
    }

    @Override
    public Optional<EvalResult> evaluate(BooleanSupplier cancelled, String sgl, boolean useOLAP) {
        // Both resets come before compiling, so a query that fails to compile leaves no pages or
        // removed edges from the query before it.
        pending = Collections.emptyIterator();
        removedEdges.clear();
        try {
            GraphTraversalSource g = graph.traversal().withStrategies(removals);
            // With useOLAP the source is switched to TinkerGraph's graph computer before
            // compiling. This traversal is then only inspected by hasDedupInRepeat.
            GraphTraversal<?, ?> traversal = SGL.compile(useOLAP ? g.withComputer() : g, sgl);
            // When a dedup sits inside a repeat, the same text is compiled a second time on the
            // plain source, and that second traversal is the one that gets run.
            pending = useOLAP && hasDedupInRepeat(traversal) ? SGL.compile(g, sgl) : traversal;
        } catch (Exception e) {
            // Compile errors are returned as an EvalFailure result rather than thrown.
            return failure(e);
        }
        // The first page is read at once, so evaluate already returns the first results or a
        // cancellation.
        return nextPage(cancelled);
    }

    @Override
    public Optional<EvalResult> nextPage(BooleanSupplier cancelled) {
        try {
            // The traversal only runs while it is iterated, so errors from running a query show up
            // here and in page rather than in evaluate.
            return page(cancelled);
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Finds every RepeatStep at any depth and checks only its repeated body, including nested
     * traversals, for a global dedup. A dedup placed after the repeat does not count.
     */
    private static boolean hasDedupInRepeat(GraphTraversal<?, ?> traversal) {
        return TraversalHelper.getStepsOfAssignableClassRecursively(RepeatStep.class, traversal.asAdmin()).stream()
                .anyMatch(r -> TraversalHelper.hasStepOfAssignableClassRecursively(DedupGlobalStep.class,
                        r.getRepeatTraversal()));
    }

    private static Optional<EvalResult> failure(Exception e) {
        // The message is the exception's simple class name, then a colon and the message, for
        // example "IllegalStateException: bad step". A null message prints as "null".
        return Optional.of(new EvalFailure(e.getClass().getSimpleName() + ": " + e.getMessage()));
    }

    /**
     * Cancellation is checked before each result is taken. On cancel the rest of the query is
     * dropped, so a later nextPage returns an empty page marked last.
     */
    private Optional<EvalResult> page(BooleanSupplier cancelled) {
        List<Object> results = new ArrayList<>();
        while (results.size() < PAGE_SIZE && pending.hasNext()) {
            if (cancelled.getAsBoolean()) {
                pending = Collections.emptyIterator();
                return Optional.empty();
            }
            results.add(attach(pending.next()));
        }
        return Optional.of(new EvalSuccess(TinkerPop.toResults(results), !pending.hasNext()));
    }

    /**
     * A graph computer returns references holding ids only; they are looked up in the graph so that
     * their labels and properties can be read. A removed edge is answered as it was.
     */
    private Object attach(Object result) {
        // Checked first because a removed edge can no longer be looked up in the graph by its id.
        if (result instanceof Edge && removedEdges.containsKey(((Edge) result).id())) {
            return removedEdges.get(((Edge) result).id());
        } else if (result instanceof Attachable && result instanceof Element) {
            // Attachable.Method.get looks the element up in this graph by id, so that its labels
            // and properties become readable.
            return ((Attachable<?>) result).attach(Attachable.Method.get(graph));
        } else if (result instanceof Path) {
            // The path is rebuilt step by step, with each object attached and its labels kept.
            Path path = MutablePath.make();
            ((Path) result).forEach((object, labels) -> path.extend(attach(object), labels));
            return path;
        } else if (result instanceof List) {
            // Lists and maps are handled recursively, so that elements nested inside them are
            // attached too.
            return ((List<?>) result).stream().map(this::attach).collect(Collectors.toList());
        } else if (result instanceof Map) {
            // Only the values are attached; keys are copied as they are. LinkedHashMap keeps the
            // order of the result's entries.
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) result).forEach((k, v) -> map.put(k, attach(v)));
            return map;
        }
        return result;
    }

    @Override
    public void visualize(String arg) {
        // Vertices are printed before edges. An empty arg prints every element; otherwise only
        // elements whose label equals arg exactly are printed.
        List<Element> elements = new ArrayList<>();
        graph.vertices().forEachRemaining(elements::add);
        graph.edges().forEachRemaining(elements::add);
        elements.stream()
                .filter(e -> arg.isEmpty() || e.label().equals(arg))
                .map(TinkerPop::toResult)
                .forEach(r -> System.out.println(EvalSuccess.indent(r.toString())));
        // A blank line ends the listing.
        System.out.println();
    }

    @Override
    public void shutdown() {
        // Closes the graph, which ends the session; the backend is not meant to be used
        // afterwards.
        graph.close();
    }
}
