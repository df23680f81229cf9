/*
 * Argument wrapping a traversal under an optional keyword. It dispatches to the visitor's
 * traversal-argument case and prints as keyword: traversal, or as the traversal alone when there
 * is no keyword.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;

import java.util.Objects;

public class TraversalArgument
    extends Argument {
  private final Traversal traversal;

  public TraversalArgument(final String keyword, final Traversal traversal) {
    super(keyword);
    this.traversal = traversal;
  }

  @Override
  public <E, T, A> A accept(final ASTVisitor<E, T, A> visitor) {
    return visitor.visitTraversalArgument(this);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    final TraversalArgument that = (TraversalArgument) o;
    // Only the traversal is compared, and the keyword held by the parent plays no part, so two
    // arguments that differ only in keyword are equal and hash alike.
    return Objects.equals(traversal, that.traversal);
  }

  @Override
  public int hashCode() {
    return Objects.hash(traversal);
  }

  @Override
  public String toString() {
    return getKeyword()
        .map(k -> String.format("%s: %s", k, traversal.toString()))
        .orElseGet(traversal::toString);
  }

  public Traversal getTraversal() {
    return traversal;
  }
}
