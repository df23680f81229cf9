/*
 * Writes a LibDelta as a JSON array. Each map key coerces itself, together with its Op, into a
 * DeltaMethod, which Jackson then writes.
 */
package com.obbevia.librarydiffs.delta;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Map;

class Serializer<M extends ToDeltaMethod> extends StdSerializer<LibDelta<M>> {
    Serializer() {
        this(null);
    }

    Serializer(Class<LibDelta<M>> t) {
        super(t);
    }

    @Override
    public void serialize(LibDelta<M> value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartArray();
        for (Map.Entry<M, Op> methodEntry : value.getExplicitChanges().entrySet()) {
            // An entry whose op is UNKNOWN fails here, because the DeltaMethod constructor throws
            // on it.
            gen.writeObject(methodEntry.getKey().coerce(methodEntry.getValue()));
        }
        gen.writeEndArray();
    }
}
