package com.obbevia.sgl;

/**
 * A result that is a graph vertex.
 */
public interface Vertex extends Result {
}
