/*
 * Expression wrapping a single step as a query. It dispatches to the visitor's query case, never
 * counts as SGDL, and compares and hashes by that step alone.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.step.Step;

import java.util.Objects;

public class Query
    implements Expr {
  private final Step step;

  public Query(final Step step) {
    // The step is stored without a check, so a null step is accepted and Objects compares and
    // hashes it as null.
    this.step = step;
  }

  @Override
  public <E, T, A> E accept(final ASTVisitor<E, T, A> visitor) {
    return visitor.visitQuery(this);
  }

  @Override
  public boolean isSGDL() {
    return false;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    final Query query = (Query) o;
    return Objects.equals(step, query.step);
  }

  @Override
  public int hashCode() {
    return Objects.hash(step);
  }

  @Override
  public String toString() {
    return "Query{" + "step=" + step + '}';
  }

  public Step getStep() {
    return step;
  }
}
