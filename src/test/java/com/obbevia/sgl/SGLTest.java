package com.obbevia.sgl;

import static org.junit.jupiter.api.Assertions.*;

import com.obbevia.sgl.lang.expr.Expr;
import com.obbevia.sgl.lang.printer.ASTPrinter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.commons.io.IOUtils;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.tinkergraph.structure.TinkerGraph;
import org.junit.jupiter.api.Test;

class SGLTest {

    static TinkerGraph load() throws Exception {
        TinkerGraph graph = TinkerGraph.open();
        String text = IOUtils.toString(SGLTest.class.getResourceAsStream("/sgl/graph.sgl"), StandardCharsets.UTF_8);
        new TinkerGraphLoader(graph).load(SGL.parse(text));
        return graph;
    }

    static List<String> run(GraphTraversalSource g, String q) {
        return TinkerPop.toResults(SGL.compile(g, q).toList()).stream().map(Object::toString).collect(Collectors.toList());
    }

    @Test
    void explore() throws Exception {
        TinkerGraph graph = load();
        GraphTraversalSource g = graph.traversal();
        for (String q : new String[]{
            "library",
            "library(coord2: 'app') depends_on",
            "library(coord2: 'app') depends_on*",
            "let a = library(coord2: 'app') in a depends_on depends_on",
            "method(method_name: regex 'pa.*')",
            "library(coord2: within('web', 'log'))",
            "vulnerability(cwe: >= 79)",
            "method(method_name: 'main') calls* path",
            "method(method_name: 'main') calls path(with_edges)",
            "method(method_name: 'main') edge(calls)",
            "library(coord2: 'app') ?a depends_on ?b",
            "library count",
            "start(library('java', 'org.web', 'web', '2.3')) depended_on_by",
            "library value_map",
            "library(coord2: 'app') project(n: depends_on count)",
        }) {
            System.out.println(q + "\n   => " + ASTPrinter.print(SGL.parse(q)) + "\n   => " + run(g, q));
        }
    }
}
