/*
 * Wraps a predicate as an AST argument with an optional keyword kept by the Argument superclass.
 * Visitors dispatch to visitPredicateArgument. Equality and hashing combine keyword and predicate,
 * so labelled and unlabelled forms of one predicate differ. getValueUnsafe pulls a value out only
 * for Eq predicates.
 */
package com.obbevia.sgl.lang.argument;

import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.predicate.Eq;
import com.obbevia.sgl.lang.predicate.Predicate;
import com.obbevia.sgl.lang.value.Value;

import java.util.Objects;

public class PredicateArgument
    extends Argument {
  private final Predicate predicate;

  public PredicateArgument(final String keyword, final Predicate predicate) {
    super(keyword);
    this.predicate = predicate;
  }

  public PredicateArgument(final Predicate predicate) {
    // Form with a null keyword.
    this(null, predicate);
  }

  @Override
  public <E, T, A> A accept(final ASTVisitor<E, T, A> visitor) {
    return visitor.visitPredicateArgument(this);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    // The exact-class check means an instance of a subclass never equals a PredicateArgument.
    if (o == null || getClass() != o.getClass())
      return false;
    final PredicateArgument that = (PredicateArgument) o;
    // Both the keyword and the predicate are compared.
    return Objects.equals(getKeyword(), that.getKeyword())
        && Objects.equals(predicate, that.predicate);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal arguments share a hash.
    return Objects.hash(getKeyword(), predicate);
  }

  @Override
  public String toString() {
    // With keyword "k" and predicate text "P" this gives "k: P"; with no keyword it gives just
    // "P".
    return getKeyword()
        .map(k -> String.format("%s: %s", k, predicate.toString()))
        .orElseGet(predicate::toString);
  }

  public Predicate getPredicate() {
    return predicate;
  }

  /**
   * Only an Eq predicate carries one value to return; any other predicate type throws here.
   */
  public Value getValueUnsafe() {
    if (predicate instanceof Eq) {
      return ((Eq) predicate).getValue();
    } else {
      throw new RuntimeException("predicate " + this + " has no concrete value");
    }
  }
}
