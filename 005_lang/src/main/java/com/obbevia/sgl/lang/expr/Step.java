/*
 * Traversal step in a singly linked chain, where each step has a name, an argument list and an
 * optional next step. No method mutates a step. concat appends a chain at the end by rebuilding
 * every step on the way, withNext replaces whatever follows, and only cuts the chain after this
 * step. Equality, hashing and printing recurse through the whole chain.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class Step
    implements Traversal {
  private final String name;
  private final List<Argument> arguments;
  /**
   * Null marks the end of the chain, and getNext wraps it in an Optional.
   */
  private final @Nullable Step next;

  public Step(final String name, final List<Argument> arguments, final Step next) {
    this.name = name;
    this.arguments = arguments;
    this.next = next;

  }

  public Step(final String name, final Step next) {
    this(name, new ArrayList<>(), next);
  }

  public Step(final String name, final List<Argument> arguments) {
    this(name, arguments, null);
  }

  public Step(final String name) {
    this(name, new ArrayList<>(), null);
  }

  @Override
  public <E, T, A> T accept(final ASTVisitor<E, T, A> visitor) {
    return visitor.visitStep(this);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    final Step step = (Step) o;
    return Objects.equals(name, step.name) &&
           Objects.equals(arguments, step.arguments) &&
           Objects.equals(next, step.next);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, arguments, next);
  }

  @Override
  public String toString() {
    return "Step{" + "name='" + name + '\'' + ", arguments=" + arguments + ", next=" + next + '}';
  }

  public String getName() {
    return name;
  }

  public List<Argument> getArguments() {
    return arguments;
  }

  public Optional<Step> getNext() {
    return Optional.ofNullable(next);
  }

  /**
   * Recurses to the last step and rebuilds each step on the way back with the same argument list,
   * e.g. a→b concat c gives a→b→c, while withNext(c) on a→b gives a→c.
   */
  public Step concat(final Step with) {
    if (next == null) {
      return new Step(name, arguments, with);
    } else {
      return new Step(name, arguments, next.concat(with));
    }
  }

  public Step withNext(final Step with) {
    return new Step(name, arguments, with);
  }

  public Step only() {
    return new Step(name, arguments);
  }
}
