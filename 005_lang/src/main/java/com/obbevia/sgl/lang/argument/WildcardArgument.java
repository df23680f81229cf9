/*
 * Placeholder argument, written as an underscore with an optional keyword label, which is sent to
 * the visitor's wildcard case.
 */
package com.obbevia.sgl.lang.argument;

import com.obbevia.sgl.lang.ASTVisitor;

public class WildcardArgument
    extends Argument {

  public WildcardArgument(final String keyword) {
    super(keyword);
  }

  @Override
  public <E, T, A> A accept(final ASTVisitor<E, T, A> visitor) {
    return visitor.visitWildcardArgument(this);
  }

  @Override
  public String toString() {
    // With a keyword k it prints as k: _, otherwise as a bare _.
    return getKeyword().map(k -> String.format("%s: _", k)).orElse("_");
  }
}
