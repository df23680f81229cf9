/*
 * Node that accepts a visitor and returns the visitor's T result.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;

public interface Traversal {
  <E, T, A> T accept(final ASTVisitor<E, T, A> visitor);
}
