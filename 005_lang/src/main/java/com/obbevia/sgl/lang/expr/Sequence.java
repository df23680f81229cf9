/*
 * Expression made of an ordered list of actions, built from a list or from varargs. It counts as
 * SGDL only when every action does, and it compares and hashes by the list.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Sequence implements Expr {
  private final List<Action> actions;

  public Sequence(final List<Action> actions) {
    this.actions = actions;
  }

  public Sequence(final Action... actions) {
    // Arrays.asList returns a fixed-size view, so the list from getActions on such an instance
    // cannot grow or shrink.
    this(Arrays.asList(actions));
  }

  @Override
  public <E, T, A> E accept(final ASTVisitor<E, T, A> visitor) {
    return visitor.visitSequence(this);
  }

  @Override
  public boolean isSGDL() {
    // allMatch is true for an empty stream, so a sequence with no actions counts as SGDL.
    return actions.stream().allMatch(Expr::isSGDL);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    final Sequence sequence = (Sequence) o;
    return Objects.equals(actions, sequence.actions);
  }

  @Override
  public int hashCode() {
    return Objects.hash(actions);
  }

  @Override
  public String toString() {
    return "Sequence{" + "actions=" + actions + '}';
  }

  public List<Action> getActions() {
    return actions;
  }

}
