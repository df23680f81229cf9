/*
 * Rebuilds a LibDelta of TaggedMethod from a JSON array. Each element is converted to a
 * DeltaMethod by a separate mapper. Its method and tag become the map key, and its op becomes the
 * value.
 */
package com.obbevia.librarydiffs.delta;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class Deserializer extends StdDeserializer<LibDelta<TaggedMethod>> {
    /**
     * Unknown properties in an element are ignored rather than failing, and Jdk8Module adds
     * support for the JDK 8 types.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper()
                    .registerModule(new Jdk8Module())
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    Deserializer() {
        this(null);
    }

    Deserializer(Class<LibDelta<TaggedMethod>> t) {
        super(t);
    }

    @Override
    public LibDelta<TaggedMethod> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

        JsonNode node = jp.getCodec().readTree(jp);
        // An object or scalar at the top level is rejected with an IOException.
        if (!node.isArray()) {
            throw new IOException("Not an array: " + node);
        }

        Map<TaggedMethod, Op> result = new HashMap<>();
        for (JsonNode child : node) {
            DeltaMethod dm = MAPPER.treeToValue(child, DeltaMethod.class);
            // Two elements with the same method and tag leave only the later op, because put
            // overwrites the earlier one.
            result.put(new TaggedMethod(dm.getMethod(), dm.getTag()), dm.getOp());
        }

        return new LibDelta<>(result);
    }
}
