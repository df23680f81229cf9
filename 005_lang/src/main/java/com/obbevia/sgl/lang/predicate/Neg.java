/*
 * Predicate negating an inner predicate. It dispatches to the visitor's visitNot case, prints as
 * neg followed by the inner predicate, and compares and hashes by that inner predicate.
 */
package com.obbevia.sgl.lang.predicate;

import com.obbevia.sgl.lang.PredicateVisitor;

import java.util.Objects;

public class Neg
    implements Predicate {
  private final Predicate pred;

  public Neg(final Predicate pred) {
    this.pred = pred;
  }

  @Override
  public <R> R accept(final PredicateVisitor<R> visitor) {
    return visitor.visitNot(this);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    final Neg neg = (Neg) o;
    return Objects.equals(pred, neg.pred);
  }

  @Override
  public int hashCode() {
    return Objects.hash(pred);
  }

  @Override
  public String toString() {
    // Nesting prints recursively, e.g. Neg(Neg(p)) prints as neg neg p.
    return String.format("neg %s", pred);
  }

  public Predicate getPred() {
    return pred;
  }

}
