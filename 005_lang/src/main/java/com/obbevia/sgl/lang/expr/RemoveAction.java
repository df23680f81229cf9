/*
 * Action that removes its step. It dispatches to the visitor's remove case and mixes the constant
 * string remove into the parent's hash code.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.step.Step;

import java.util.Objects;

public class RemoveAction
    extends Action {

  public RemoveAction(final Step step) {
    super(step);
  }

  @Override
  public <E, T, A> E accept(final ASTVisitor<E, T, A> visitor) {
    return visitor.visitRemoveAction(this);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), "remove");
  }

  @Override
  public String toString() {
    return "RemoveAction{" + "step=" + step + '}';
  }

}
