package com.obbevia.sgl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The graph's vocabulary: vertex labels with their properties, edge labels, the reverse and
 * transitive forms of edge steps, and the special steps the query translator knows.
 *
 * A vertex's partition-key properties identify it: they make up its id and are stored with a
 * leading "_" (language is stored as _language); its other properties are stored under their own
 * names. The order of getAllProperties is the order of positional arguments.
 */
public final class Schema {

    private Schema() {
    }

    private static final ImmutableMap<String, List<String>> PARTITION_KEYS = ImmutableMap.<String, List<String>>builder()
            .put("library", ImmutableList.of("language", "coord1", "coord2", "version"))
            .put("library_hash", ImmutableList.of("hash"))
            .put("method", ImmutableList.of("language", "coord1", "coord2", "version", "module_name", "class_name",
                    "method_name", "descriptor"))
            .put("class", ImmutableList.of("language", "coord1", "coord2", "version", "name"))
            .put("vulnerability", ImmutableList.of("query"))
            .put("file", ImmutableList.of("language", "coord1", "coord2", "version", "name"))
            .put("method_hash", ImmutableList.of("length", "hash"))
            .put("version_range", ImmutableList.of("language", "coord1", "coord2", "from", "to"))
            .put("license", ImmutableList.of("name"))
            .put("vulnerability_source", ImmutableList.of("type", "identity"))
            .put("variable", ImmutableList.of("language", "coord1", "coord2", "version", "module_name", "class_name",
                    "method_name", "descriptor", "name"))
            .build();

    private static final ImmutableMap<String, List<String>> ALL_PROPERTIES = ImmutableMap.<String, List<String>>builder()
            .put("library", ImmutableList.of("language", "coord1", "coord2", "version"))
            .put("library_hash", ImmutableList.of("hash"))
            .put("method", ImmutableList.of("language", "coord1", "coord2", "version", "module_name", "class_name",
                    "method_name", "descriptor"))
            .put("class", ImmutableList.of("language", "coord1", "coord2", "version", "name"))
            .put("vulnerability", ImmutableList.of("cwe", "query"))
            .put("file", ImmutableList.of("language", "coord1", "coord2", "version", "name"))
            .put("method_hash", ImmutableList.of("length", "hash"))
            .put("version_range", ImmutableList.of("language", "coord1", "coord2", "from", "to"))
            .put("license", ImmutableList.of("name"))
            .put("vulnerability_source", ImmutableList.of("type", "identity", "description", "released"))
            .put("variable", ImmutableList.of("language", "coord1", "coord2", "version", "module_name", "class_name",
                    "method_name", "descriptor", "name"))
            .build();

    /**
     * Edge labels; only edges with properties have an entry in EDGE_PROPERTIES.
     */
    private static final ImmutableSet<String> EDGES = ImmutableSet.of(
            "depends_on", "calls", "has_version_range", "has_library", "has_vulnerable_method");

    private static final ImmutableMap<String, List<String>> EDGE_PROPERTIES = ImmutableMap.of(
            "calls", ImmutableList.of("at"));

    /**
     * Reverse step name to the edge it walks against.
     */
    private static final ImmutableMap<String, String> REVERSE_EDGES = ImmutableMap.of(
            "depended_on_by", "depends_on",
            "called_by", "calls",
            "version_range_of", "has_version_range",
            "library_of", "has_library",
            "vulnerable_method_of", "has_vulnerable_method");

    /**
     * Transitive step name to the edge or reverse step it repeats.
     */
    private static final ImmutableMap<String, String> TRANSITIVE = ImmutableMap.of(
            "depends_on*", "depends_on",
            "depended_on_by*", "depended_on_by",
            "calls*", "calls",
            "called_by*", "called_by");

    private static final ImmutableSet<String> SPECIAL_STEPS = ImmutableSet.of(
            "where", "not", "union", "start", "limit", "count", "path", "identity", "id", "value_map", "dedup",
            "state_put", "state_get", "project", "select", "order_by", "time_limit", "edge");

    public static boolean isVertex(String name) {
        return ALL_PROPERTIES.containsKey(name);
    }

    public static boolean isEdge(String name) {
        return EDGES.contains(name);
    }

    public static boolean isReverseEdge(String name) {
        return REVERSE_EDGES.containsKey(name);
    }

    public static boolean isTransitive(String name) {
        return TRANSITIVE.containsKey(name);
    }

    public static boolean isSpecialStep(String name) {
        return SPECIAL_STEPS.contains(name);
    }

    /**
     * The edge or reverse step that a transitive step repeats.
     */
    public static String getDirectEdge(String transitive) {
        return TRANSITIVE.get(transitive);
    }

    /**
     * The edge label a reverse step walks against.
     */
    public static String getReverseEdge(String reverse) {
        return REVERSE_EDGES.get(reverse);
    }

    public static Map<String, List<String>> getEdgeProperties() {
        return EDGE_PROPERTIES;
    }

    public static List<String> getAllProperties(String vertex) {
        return ALL_PROPERTIES.get(vertex);
    }

    public static List<String> getPartitionKeyProperties(String vertex) {
        return PARTITION_KEYS.get(vertex);
    }

    public static List<String> getVertexProperties(String vertex) {
        List<String> result = new ArrayList<>(ALL_PROPERTIES.get(vertex));
        result.removeAll(PARTITION_KEYS.get(vertex));
        return result;
    }

    public static int getVertexArity(String vertex) {
        return ALL_PROPERTIES.get(vertex).size();
    }

    /**
     * Every name a query can use: vertex labels, their properties, edge and step names.
     */
    public static Set<String> allStrings() {
        Set<String> result = new LinkedHashSet<>(ALL_PROPERTIES.keySet());
        ALL_PROPERTIES.values().forEach(result::addAll);
        result.addAll(EDGES);
        EDGE_PROPERTIES.values().forEach(result::addAll);
        result.addAll(REVERSE_EDGES.keySet());
        result.addAll(TRANSITIVE.keySet());
        result.addAll(SPECIAL_STEPS);
        return result;
    }
}
