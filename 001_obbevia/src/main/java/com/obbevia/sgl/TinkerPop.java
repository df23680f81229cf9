/*
 * Turns TinkerPop traversal output into the schema's result types, and runs compiled queries from
 * a chosen set of start vertices. Vertices are mapped by label through a table of builders. Each
 * builder reads its fields from a vertex property or from the map-shaped vertex id, with typed
 * defaults when both are absent. toResult converts edges, numbers, strings, paths, lists and hash
 * maps recursively. withStartingVertices adds a temporary vertex linked to the chosen vertices,
 * compiles a query that starts from it, and removes it after the caller's operation has run.
 */
package com.obbevia.sgl;

import com.google.common.collect.ImmutableMap;
import com.obbevia.sgl.dsl.SGLSchema;
import com.obbevia.sgl.lang.ImmutableCompileConfig;

import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.tinkerpop.gremlin.process.traversal.Path;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversal;
import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.VertexProperty;
import org.javatuples.Pair;

public final class TinkerPop extends SGLSchema.TinkerPop {

    public static final String STARTING_VERTICES_START = "starting_vertices_start";
    public static final String STARTING_VERTICES_END = "starting_vertices_end";
    /**
     * Builders keyed by vertex label. Fields read through getKey come only from the id map under
     * an underscore name, while fields read through getPropertyOrKey use a real property first.
     */
    private static final ImmutableMap<String, Function<org.apache.tinkerpop.gremlin.structure.Vertex, Vertex>> vertexTransformers = ImmutableMap.<String, Function<org.apache.tinkerpop.gremlin.structure.Vertex, Vertex>>builder()
            .put("library", (v) -> {
                String language = getPropertyOrKey(v, "language", String.class);
                String coord1 = getPropertyOrKey(v, "coord1", String.class);
                String coord2 = getPropertyOrKey(v, "coord2", String.class);
                String version = getPropertyOrKey(v, "version", String.class);
                return new Library(language, coord1, coord2, version);
            })
            .put("library_hash", (v) -> {
                String name = getKey(v, "_hash", String.class);
                return new LibraryHash(name);
            })
            .put("method", (v) -> {
                String language = getKey(v, "_language", String.class);
                String coord1 = getKey(v, "_coord1", String.class);
                String coord2 = getKey(v, "_coord2", String.class);
                String version = getKey(v, "_version", String.class);
                String moduleName = getPropertyOrKey(v, "module_name", String.class);
                String className = getPropertyOrKey(v, "class_name", String.class);
                String methodName = getPropertyOrKey(v, "method_name", String.class);
                String descriptor = getKey(v, "_descriptor", String.class);
                return new Method(language, coord1, coord2, version, moduleName, className, methodName, descriptor);
            })
            .put("class", (v) -> {
                String language = getPropertyOrKey(v, "language", String.class);
                String coord1 = getPropertyOrKey(v, "coord1", String.class);
                String coord2 = getPropertyOrKey(v, "coord2", String.class);
                String version = getPropertyOrKey(v, "version", String.class);
                String name = getPropertyOrKey(v, "name", String.class);
                return new SglClass(language, coord1, coord2, version, name);
            })
            .put("vulnerability", (v) -> {
                // Unboxed from an Integer; a value missing both as a property and as "_cwe"
                // becomes 0, not null.
                int cwe = getPropertyOrKey(v, "cwe", Integer.class);
                String query = getPropertyOrKey(v, "query", String.class);
                return new Vulnerability(cwe, query);
            })
            .put("file", (v) -> {
                String language = getKey(v, "_language", String.class);
                String coord1 = getKey(v, "_coord1", String.class);
                String coord2 = getKey(v, "_coord2", String.class);
                String version = getKey(v, "_version", String.class);
                String name = getKey(v, "_name", String.class);
                return new File(language, coord1, coord2, version, name);
            })
            .put("method_hash", (v) -> {
                // Read from the id map only, so a property named "_length" is not consulted;
                // defaults to 0.
                int length = getKey(v, "_length", Integer.class);
                String hash = getPropertyOrKey(v, "hash", String.class);
                return new MethodHash(length, hash);
            })
            .put("version_range", (v) -> {
                String language = getKey(v, "_language", String.class);
                String coord1 = getKey(v, "_coord1", String.class);
                String coord2 = getKey(v, "_coord2", String.class);
                String from = getKey(v, "_from", String.class);
                String to = getKey(v, "_to", String.class);
                return new VersionRange(language, coord1, coord2, from, to);
            })
            .put("license", (v) -> {
                String name = getPropertyOrKey(v, "name", String.class);
                return new License(name);
            })
            .put("vulnerability_source", (v) -> {
                String type = getPropertyOrKey(v, "type", String.class);
                int identity = getPropertyOrKey(v, "identity", Integer.class);
                String desc = getPropertyOrKey(v, "description", String.class);
                Date released = getPropertyOrKey(v, "released", Date.class);
                return new VulnerabilitySource(type, identity, desc, released);
            })
            .put("variable", (v) -> {
                String language = getPropertyOrKey(v, "language", String.class);
                String coord1 = getPropertyOrKey(v, "coord1", String.class);
                String coord2 = getPropertyOrKey(v, "coord2", String.class);
                String version = getPropertyOrKey(v, "version", String.class);
                String name = getPropertyOrKey(v, "name", String.class);
                String moduleName = getPropertyOrKey(v, "module_name", String.class);
                String className = getPropertyOrKey(v, "class_name", String.class);
                String methodName = getPropertyOrKey(v, "method_name", String.class);
                String descriptor = getKey(v, "_descriptor", String.class);
                return new Variable(language, coord1, coord2, version, moduleName, className, methodName, descriptor, name);
            })
            .build();

    /**
     * Only "calls" edges carry properties, copying "at"; edges with other labels get an empty map
     * in toResult. value() on an absent property throws NoSuchElementException under TinkerPop's
     * Property contract.
     */
    private static final ImmutableMap<String, Function<org.apache.tinkerpop.gremlin.structure.Edge, Map<String, Object>>> edgeTransformers = ImmutableMap.<String, Function<org.apache.tinkerpop.gremlin.structure.Edge, Map<String, Object>>>builder()
            .put("calls", (v) -> {
                Map<String, Object> result = new HashMap<>();
                result.put("at", v.property("at").value());
                return result;
            })
            .build();


    /**
     * Converts each element with toResult and keeps list order.
     */
    public static List<Result> toResults(List<?> node) {
        return node.stream()
                .map(TinkerPop::toResult)
                .collect(Collectors.toList());
    }

    /**
     * Converts recursively, so nested containers convert their members in turn; a type not listed
     * throws IllegalStateException naming its class.
     */
    public static Result toResult(Object object) {
        if (object instanceof org.apache.tinkerpop.gremlin.structure.Vertex) {
            org.apache.tinkerpop.gremlin.structure.Vertex vertex = (org.apache.tinkerpop.gremlin.structure.Vertex) object;

            String label = vertex.label();
            if (label.isEmpty()) {
                // fall back to the label stored in the id map
                label = getKey(vertex, "~label", String.class);
            }

            // The label, direct or from "~label", must be a key of vertexTransformers.
            return vertexTransformers.get(label).apply(vertex);
        } else if (object instanceof org.apache.tinkerpop.gremlin.structure.Edge) {
            org.apache.tinkerpop.gremlin.structure.Edge edge = (org.apache.tinkerpop.gremlin.structure.Edge) object;
            String label = edge.label();
            // Both endpoints are converted as full vertex results, so their labels must also be in
            // the vertex table.
            Map<String, Object> properties = Optional.ofNullable(edgeTransformers.get(label))
                    .map(l -> l.apply(edge))
                    .orElseGet(HashMap::new);

            Result from = toResult(edge.outVertex());
            Result to = toResult(edge.inVertex());

            return new EdgeResult(label, from, to, properties);
        } else if (object instanceof Integer) {
            // Integer is tested before Long, and each becomes Numeric through its own constructor.
            return new Numeric((int) object);
        } else if (object instanceof Long) {
            return new Numeric((Long) object);
        } else if (object instanceof String) {
            return new SglString((String) object);
        } else if (object instanceof Path) {
            Path path = ((Path) object);

            // A Path streams pairs of object and step labels; only the objects are kept and
            // converted.
            return new SglPath(path.stream()
                    .map(Pair::getValue0)
                    .map(TinkerPop::toResult)
                    .collect(Collectors.toList()));

        } else if (object instanceof List) {
            List<Object> properties = (List<Object>) object;
            return new SglList(properties.stream()
                    .map(TinkerPop::toResult)
                    .collect(Collectors.toList()));
        } else if (object instanceof HashMap) {
            // Any HashMap, including a LinkedHashMap, matches here, and its values are converted;
            // other Map types fall to the error branch.
            HashMap<String, Object> properties = (HashMap<String, Object>) object;
            Map<String, Result> data = properties.entrySet()
                    .stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, p -> toResult(p.getValue())));
            return new Hash(data);
        } else {
            throw new IllegalStateException(String.format("type %s not accounted for", object.getClass().getName()));
        }
    }


    /**
     * Holds the key/value array passed to Graph.addVertex together with the id map of a vertex.
     */
    public static class VertexArgs {
        public final Object[] args;
        public final Map<String, Object> id;

        public VertexArgs(Object[] args, Map<String, Object> id) {
            this.args = args;
            this.id = id;
        }

    }

    /**
     * Same as the five-argument form with no query arguments.
     */
    public static <S, E, T> T withStartingVertices(Graph graph, Iterable<Map<String, Object>> ids, String sglQuery, Function<GraphTraversal<S, E>, T> operation) {
        return withStartingVertices(graph, ids, sglQuery, Collections.emptyList(), operation);
    }

    /**
     * The random UUID is the temporary library vertex's language, so the compiled query finds only
     * that vertex. The operation must finish with the traversal before it returns, because the
     * vertex and its incident edges are removed in finally.
     */
    public static <S, E, T> T withStartingVertices(Graph graph, Iterable<Map<String, Object>> ids, String sglQuery, List<Object> args, Function<GraphTraversal<S, E>, T> operation) {
        String uuid = UUID.randomUUID().toString();
        VertexArgs aux = library(uuid, "null", "null", "null");

        org.apache.tinkerpop.gremlin.structure.Vertex auxVertex = graph.addVertex(aux.args);
        try {

        // Ids with no matching vertex are skipped silently; each vertex that is found gets one
        // depends_on edge from the temporary vertex.
        ids.forEach(id -> {
            GraphTraversal<org.apache.tinkerpop.gremlin.structure.Vertex, org.apache.tinkerpop.gremlin.structure.Vertex> v = graph.traversal().V(id);
            if(v.hasNext()) {
                org.apache.tinkerpop.gremlin.structure.Vertex methodV = v.next();
                auxVertex.addEdge("depends_on", methodV);
            }
        });

        // For the query "calls" this builds "let starting_vertices_start = library(language: …)
        // depends_on in starting_vertices_start calls" with the UUID quoted as the language. It
        // binds the linked vertices to that name and runs the query from them.
        GraphTraversal<S, E> compile = SGL.compile(graph.traversal(), String.format("let %1$s = library(language: '%2$s') depends_on in %1$s %3$s",
                                                                                    STARTING_VERTICES_START,
                                                                                    uuid,
                                                                                    sglQuery),
                                                   args,
                                                   ImmutableCompileConfig.builder().startingVertices(true));

        T result = operation.apply(compile);

        return result;
        } finally {
            auxVertex.remove();
        }
    }

    /**
     * Reads a field from the vertex id, which must be a LinkedHashMap; a missing key gives the
     * type's default, and a value of another type throws IllegalArgumentException.
     */
    private static <T> T getKey(org.apache.tinkerpop.gremlin.structure.Vertex v, String property, Class<T> c) {
        Object temp = ((LinkedHashMap) v.id()).get(property);
        if (temp == null) {
            return getDefaultValue(c);
        }
        checkBeforeCast(property, c, temp);
        return c.cast(temp);
    }

    /**
     * Uses the vertex property of that name if there is one, otherwise the id-map key with a
     * leading underscore, so "language" falls back to "_language".
     */
    private static <T> T getPropertyOrKey(org.apache.tinkerpop.gremlin.structure.Vertex v, String property, Class<T> c) {
        v.property(property);
        VertexProperty<Object> result = v.property(property);
        final Object temp;
        if (!result.isPresent()) {
            temp = getKey(v, "_" + property, c);
        } else {
            temp = result.value();
        }
        if (temp == null) {
            return getDefaultValue(c);
        }
        checkBeforeCast(property, c, temp);
        return c.cast(temp);
    }

    /**
     * Throws an IllegalArgumentException that names the property and both types, before cast could
     * throw a ClassCastException.
     */
    private static <T> void checkBeforeCast(String property, Class<T> c, Object temp) {
        if (!c.isInstance(temp)) {
            throw new IllegalArgumentException(String.format("could not cast property %s from %s to %s", property, temp.getClass(), c));
        }
    }

    /**
     * isAssignableFrom picks the first branch whose value c can hold. Integer, Number or Object
     * gives 0, because the Integer test comes first; String or CharSequence gives ""; Instant
     * gives the current time. Any other type throws.
     */
    private static <T> T getDefaultValue(Class<T> c) {

        if (c.isAssignableFrom(Integer.class)) {
            return (T) Integer.valueOf(0);
        } else if (c.isAssignableFrom(String.class)) {
            return (T) "";
        } else if(c.isAssignableFrom(Instant.class)) {
            return (T) Instant.now();
        } else {
            throw new IllegalStateException("no default value for class " + c.getName());
        }
    }
}
