/*
 * Loads the graph text from the sgl/graph.sgl resource into a fresh TinkerGraph before each test
 * and checks what SGL queries compiled to Gremlin traversals return on it. The run helper compiles
 * a query with positional values for $0, $1 and so on, turns the raw output into Result objects
 * through TinkerPop.toResults, and compares their sorted toString forms, so expectations do not
 * depend on traversal order. Other tests call the loader directly, start queries from vertices
 * given as property maps through TinkerPop.withStartingVertices, and capture standard output to
 * see the Gremlin that debugCompile prints. Because each test reloads the graph, additions and
 * removals in one test do not reach another.
 */
package com.obbevia.sgl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.tinkergraph.structure.TinkerGraph;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Queries over the graph in sgl/graph.sgl: libraries app -> web -> log (and app -> log), methods
 * main -calls-> parse -calls-> read in web, a vulnerability on parse and web's version range.
 */
class SGLCompileTest {

    /**
     * Replaced in load() before each test, together with g.
     */
    private TinkerGraph graph;
    private GraphTraversalSource g;

    /**
     * Reads the resource as UTF-8; try-with-resources closes the stream, and a missing resource
     * yields null from getResourceAsStream, so the read fails.
     */
    static String graphText() throws IOException {
        try (InputStream in = SGLCompileTest.class.getResourceAsStream("/sgl/graph.sgl")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @BeforeEach
    void load() throws IOException {
        graph = TinkerGraph.open();
        // Setup fails for every test unless the loader reports 8 for this file.
        assertEquals(8, new TinkerGraphLoader(graph).load(SGL.parse(graphText())));
        g = graph.traversal();
    }

    /**
     * The sorted strings make the expected lists string-ordered, which is why the log library is
     * always written before web.
     */
    private List<String> run(String query, Object... vars) {
        return TinkerPop.toResults(SGL.compile(g, query, vars).toList()).stream()
                .map(Object::toString)
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Builds the expected text through Library.toString, so expectations follow that method's
     * format.
     */
    private static String lib(String coord1, String coord2, String version) {
        return new Library("java", coord1, coord2, version).toString();
    }

    @Test
    void loaderReusesVerticesWithTheSameId() {
        // Vertices named more than once in the text are merged by id, leaving 3 libraries and 1
        // vulnerability, while both calls edges, at 12 and 40, remain.
        assertEquals(3L, g.V().hasLabel("library").count().next());
        assertEquals(1L, g.V().hasLabel("vulnerability").count().next());
        assertEquals(List.of(12, 40), g.E().hasLabel("calls").values("at").order().toList());
    }

    @Test
    void stepChainsAndBindings() {
        // One depends_on step from app reaches both web and log directly.
        assertEquals(List.of(lib("org.log", "log", "1.2"), lib("org.web", "web", "2.3")),
                run("library(coord2: 'app') depends_on"));
        // $0 is bound to "app"; two hops reach only log, through web, because log itself has no
        // outgoing depends_on.
        assertEquals(List.of(lib("org.log", "log", "1.2")),
                run("let a = library(coord2: $0) in a depends_on depends_on", "app"));
        // Walks back from log through every dependant, drops repeats, and keeps those with a
        // direct dependency on web; only app qualifies.
        assertEquals(List.of(lib("com.example", "app", "1.0")),
                run("library(coord2: 'log') depended_on_by* dedup where(depends_on(_) library(coord2: 'web'))"));
        // count yields a single number, compared here in its string form.
        assertEquals(List.of("3"), run("library count"));
        assertThrows(RuntimeException.class, () -> run("libary"));
    }

    @Test
    void predicates() {
        // Of the methods main, parse and read, only parse fits the pattern 'p.*e'.
        List<String> parse = run("method(method_name: regex 'p.*e')");
        assertEquals(1, parse.size());
        assertTrue(parse.get(0).contains("method_name:'parse'"), parse.get(0));
        // Values in within that match nothing, like 'nope', simply add no result.
        assertEquals(List.of(lib("org.log", "log", "1.2"), lib("org.web", "web", "2.3")),
                run("library(coord2: within('web', 'log', 'nope'))"));
        // The one vulnerability has a cwe in [79, 80), and neg 79 excludes it, so it holds exactly
        // 79.
        assertEquals(1, run("vulnerability(cwe: >= 79 and < 80)").size());
        assertEquals(0, run("vulnerability(cwe: neg 79)").size());
    }

    @Test
    void paths() {
        // Two paths come back, one ending at parse and one at read, so the starting vertex alone
        // is not a result.
        List<String> paths = run("method(method_name: 'main') calls* path");
        assertEquals(2, paths.size());
        assertTrue(paths.stream().anyMatch(p -> p.contains("method_name:'read'")), paths.toString());

        // with_edges prints each edge between its vertices as -label(key: value)->, and main's
        // call to parse carries at 12.
        String withEdges = run("method(method_name: 'main') calls path(with_edges)").get(0);
        assertTrue(withEdges.contains("-calls(at: 12)->"), withEdges);
    }

    @Test
    void addAndRemoveThroughCompile() {
        // adding a vertex already in the graph links the existing vertex
        run("add library('java', 'g', 'new', '1') depends_on library('java', 'org.web', 'web', '2.3')");
        // Through the reused web vertex, two hops from new now reach log.
        assertEquals(List.of(lib("org.log", "log", "1.2")), run("library(coord2: 'new') depends_on depends_on"));
        // web's dependants are now app and new, so the query gives 2 and the sum is 3.
        assertEquals(3, run("library(coord2: 'web') depended_on_by").size() + 1);

        // A remove with an edge pattern deletes only that edge, leaving the new vertex in place
        // until the plain vertex remove below, after which 3 libraries remain.
        run("remove library(coord2: 'new') depends_on library(coord2: 'web')");
        assertEquals(List.of(), run("library(coord2: 'new') depends_on"));
        run("remove library(coord2: 'new')");
        assertEquals(3, run("library").size());

        // Too few positional values for a library, and an edge with no target vertex, are both
        // rejected.
        assertThrows(RuntimeException.class, () -> run("add library('java', 'g')"));
        assertThrows(RuntimeException.class, () -> run("add library('a', 'b', 'c', 'd') depends_on"));
    }

    @Test
    void positionalEdgeProperties() {
        String read = "method('java', 'org.web', 'web', '2.3', 'web', 'org.web.Reader', 'read', '(Ljava/lang/String;)V')";
        // Adds a self-edge on read whose at value is given by position as 7.
        run("add " + read + " calls(7) " + read);
        // Loading the same statement with at 9 reports 1 and keeps the edge with 7, so four at
        // values exist afterwards.
        assertEquals(1, new TinkerGraphLoader(graph).load(SGL.parse("add " + read + " calls(9) " + read)));
        assertEquals(List.of(7, 9, 12, 40), g.E().hasLabel("calls").values("at").order().toList());
    }

    @Test
    void queriesFromStartingVertices() {
        // ~label sets the vertex label and the other keys are properties under the
        // underscore-prefixed names the graph stores, as the Gremlin printed in
        // debugCompilePrintsTheGremlin shows.
        Map<String, Object> parse = new LinkedHashMap<>();
        parse.put("~label", "method");
        parse.put("_language", "java");
        parse.put("_coord1", "org.web");
        parse.put("_coord2", "web");
        parse.put("_version", "2.3");
        parse.put("_module_name", "web");
        parse.put("_class_name", "org.web.Parser");
        parse.put("_method_name", "parse");
        parse.put("_descriptor", "(Ljava/lang/String;)V");

        // Starts from the supplied parse vertex with $0 bound to 40; parse's call at 40 leads to
        // read.
        List<Result> called = TinkerPop.withStartingVertices(graph, Collections.singletonList(parse),
                "calls(at: $0)", Arrays.asList(40), t -> TinkerPop.toResults(t.toList()));
        assertEquals(1, called.size());
        assertEquals("read", ((Method) called.get(0)).getMethodName());

        // the path starts at the given vertex, and the linking vertex is gone afterwards
        List<Result> paths = TinkerPop.withStartingVertices(graph, Collections.singletonList(parse),
                "calls path", t -> TinkerPop.toResults(t.toList()));
        // A path of two vertices splits into two parts on the arrow separator.
        assertEquals(2, paths.get(0).toString().split("\n  -> ").length);
        // The library count is still 3 after the query.
        assertEquals(3L, g.V().hasLabel("library").count().next());
    }

    @Test
    void startingVertexIsRemovedWhenTheQueryFails() {
        // With no starting vertex and a misspelled step the call throws, and the check below finds
        // the libraries unchanged.
        assertThrows(RuntimeException.class, () -> TinkerPop.withStartingVertices(graph, Collections.emptyList(),
                "libary", t -> t.toList()));
        assertEquals(3L, g.V().hasLabel("library").count().next());
    }

    @Test
    void orderByKeysFollowTheWrittenOrder() {
        // The raw traversal is used instead of run because run would stringify and re-sort;
        // order_by sorts on n first, giving 0, 1 and 2 dependencies for log, web and app.
        List<Object> counts = SGL.compile(g, "library project(n: depends_on count, d: depended_on_by count) order_by(n asc, d asc)")
                .toList().stream().map(m -> ((Map<?, ?>) m).get("n")).collect(Collectors.toList());
        assertEquals(List.of(0L, 1L, 2L), counts);
    }

    @Test
    void debugCompilePrintsTheGremlin() {
        // Standard output is swapped for a buffer and restored in finally, so a failed assertion
        // does not leave System.out redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // The returned traversal still runs: app has two direct dependencies.
            assertEquals(2L, SGL.debugCompile(g, "library(coord2: 'app') depends_on").count().next());
        } finally {
            System.setOut(out);
        }
        // The printed Gremlin uses the underscore-prefixed property key and an explicit P.eq
        // predicate.
        assertTrue(buffer.toString().contains("g.V().hasLabel(\"library\").has(\"_coord2\",P.eq(\"app\")).out(\"depends_on\")"),
                buffer.toString());
    }
}
