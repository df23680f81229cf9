/*
 * Expression holding a non-empty list of named steps, each step tagged with a start name and an
 * optional end name. The constructor rejects an empty list. The factory of builds a one-element
 * pattern, mapSteps rewrites each step while keeping its names, and getSteps drops the names.
 * Equality and hashing go by the list, and the expression never counts as SGDL.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.step.ImmutableNamed;
import com.obbevia.sgl.lang.step.Named;
import com.obbevia.sgl.lang.step.Step;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Patterns implements Expr {
  private final List<Named> steps;

  public Patterns(final List<Named> steps) {
    // Only emptiness is checked, and a null list throws NullPointerException from size(). The list
    // is stored as given, so later changes the caller makes to it show through here.
    if (steps.size() < 1) {
      throw new IllegalStateException("a pattern must consist of one or more named steps");
    }

    this.steps = steps;
  }

  public static Patterns of(final Step step, final String start, final String end) {
    return new Patterns(Collections.singletonList(Named.create(step, start, end)));
  }

  @Override
  public <E, T, A> E accept(final ASTVisitor<E, T, A> visitor) {
    return visitor.visitPatterns(this);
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
    final Patterns patterns = (Patterns) o;
    return Objects.equals(steps, patterns.steps);
  }

  @Override
  public int hashCode() {
    return Objects.hash(steps);
  }

  @Override
  public String toString() {
    return "Patterns{" + "steps=" + steps + '}';
  }

  public boolean isSingleton() {
    return steps.size() == 1;
  }

  public List<Named> getNamed() {
    return steps;
  }

  /**
   * from(s) copies the start and end names, then step(...) replaces only the step with f's result.
   * The new list has the same size, so the non-empty check still passes.
   */
  public Patterns mapSteps(final Function<Step, Step> f) {
    return new Patterns(steps.stream()
                             .map(s -> ImmutableNamed.builder()
                                                     .from(s)
                                                     .step(f.apply(s.step()))
                                                     .build())
                             .collect(Collectors.toList()));
  }

  /**
   * Drops the start and end names and keeps the step order, e.g. two named steps yield a
   * two-element step list.
   */
  public List<Step> getSteps() {
    return steps.stream()
                .map(Named::step)
                .collect(Collectors.toList());
  }
}
