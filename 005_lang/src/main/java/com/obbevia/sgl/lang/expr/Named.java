/*
 * Immutable value that ties a step to a start name and an optional end name, built through the
 * ImmutableNamed builder by the two factories.
 */
package com.obbevia.sgl.lang.expr;

import java.util.Optional;

@org.immutables.value.Value.Immutable
public interface Named {
  Step step();

  String start();

  Optional<String> end();

  /**
   * No end is set here, so end() returns an empty Optional.
   */
  public static Named create(final Step step, final String start) {
    return ImmutableNamed.builder()
                         .step(step)
                         .start(start)
                         .build();
  }

  public static Named create(final Step step, final String start, final String end) {
    return ImmutableNamed.builder()
                         .step(step)
                         .start(start)
                         .end(end)
                         .build();
  }
}
