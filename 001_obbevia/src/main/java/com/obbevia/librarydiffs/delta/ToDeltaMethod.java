package com.obbevia.librarydiffs.delta;

/**
 * A ToDeltaMethod is a class which can be wrapped along with its delta into a DeltaMethod.
 */
public interface ToDeltaMethod {
    /**
     * Pairs this key with its op. Serializer needs delta keys of this type.
     */
    DeltaMethod coerce(Op op);
}
