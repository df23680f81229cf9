package com.obbevia.sgl.backends;

import com.obbevia.sgl.EvalFailure;
import com.obbevia.sgl.EvalResult;
import com.obbevia.sgl.EvalSuccess;
import com.obbevia.sgl.SGL;
import com.obbevia.sgl.TinkerPop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.tinkerpop.gremlin.process.traversal.Path;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.process.traversal.step.util.MutablePath;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.util.Attachable;
import org.apache.tinkerpop.gremlin.tinkergraph.structure.TinkerGraph;

/**
 * Runs queries on an in-memory TinkerGraph, which starts empty and lives as long as the session.
 * OLAP queries run through TinkerGraph's graph computer. Results come in pages.
 */
public class TinkerGraphBackEnd implements BackEnd {

    static final int PAGE_SIZE = 20;

    private final TinkerGraph graph;
    private Iterator<?> pending = Collections.emptyIterator();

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
        pending = Collections.emptyIterator();
        try {
            GraphTraversalSource g = useOLAP ? graph.traversal().withComputer() : graph.traversal();
            pending = SGL.compile(g, sgl);
        } catch (Exception e) {
            return failure(e);
        }
        return nextPage(cancelled);
    }

    @Override
    public Optional<EvalResult> nextPage(BooleanSupplier cancelled) {
        try {
            return page(cancelled);
        } catch (Exception e) {
            return failure(e);
        }
    }

    private static Optional<EvalResult> failure(Exception e) {
        return Optional.of(new EvalFailure(e.getClass().getSimpleName() + ": " + e.getMessage()));
    }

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
     * their labels and properties can be read.
     */
    private Object attach(Object result) {
        if (result instanceof Attachable && result instanceof Element) {
            return ((Attachable<?>) result).attach(Attachable.Method.get(graph));
        } else if (result instanceof Path) {
            Path path = MutablePath.make();
            ((Path) result).forEach((object, labels) -> path.extend(attach(object), labels));
            return path;
        } else if (result instanceof List) {
            return ((List<?>) result).stream().map(this::attach).collect(Collectors.toList());
        } else if (result instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) result).forEach((k, v) -> map.put(k, attach(v)));
            return map;
        }
        return result;
    }

    @Override
    public void visualize(String arg) {
        List<Element> elements = new ArrayList<>();
        graph.vertices().forEachRemaining(elements::add);
        graph.edges().forEachRemaining(elements::add);
        elements.stream()
                .filter(e -> arg.isEmpty() || e.label().equals(arg))
                .map(TinkerPop::toResult)
                .forEach(r -> System.out.println(EvalSuccess.indent(r.toString())));
        System.out.println();
    }

    @Override
    public void shutdown() {
        graph.close();
    }
}
