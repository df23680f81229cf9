package com.obbevia.sgl.dsl;

import com.obbevia.sgl.Schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tinkerpop.gremlin.structure.T;

/**
 * Vertex factories per graph back end, following the Schema.
 */
public class SGLSchema {

    /**
     * addVertex arguments for a TinkerPop graph. The id is a map of "~label" and the partition
     * keys, each under "_" plus its name, and every property is also stored on the vertex
     * (partition keys with the same "_" name), so both id lookups and has() filters find it.
     */
    public static class TinkerPop {

        public static com.obbevia.sgl.TinkerPop.VertexArgs library(String language, String coord1, String coord2,
                                                                   String version) {
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("language", language);
            values.put("coord1", coord1);
            values.put("coord2", coord2);
            values.put("version", version);
            return vertex("library", values);
        }

        /**
         * Properties missing from values are left out.
         */
        public static com.obbevia.sgl.TinkerPop.VertexArgs vertex(String label, Map<String, Object> values) {
            Map<String, Object> id = new LinkedHashMap<>();
            id.put("~label", label);
            List<Object> args = new ArrayList<>();
            args.add(T.label);
            args.add(label);
            args.add(T.id);
            args.add(id);
            List<String> keys = Schema.getPartitionKeyProperties(label);
            for (String property : Schema.getAllProperties(label)) {
                Object value = values.get(property);
                if (value == null) {
                    continue;
                }
                String name = keys.contains(property) ? "_" + property : property;
                if (keys.contains(property)) {
                    id.put(name, value);
                }
                args.add(name);
                args.add(value);
            }
            return new com.obbevia.sgl.TinkerPop.VertexArgs(args.toArray(), id);
        }
    }
}
