/*
 * Describes a step together with a required start name and an optional end name. Both factories
 * build it through the generated ImmutableNamed builder, which rejects null values.
 */
package com.obbevia.sgl.lang.step;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
public interface Named {
    Step step();
    String start();
    Optional<String> end();

    /**
     * Leaves end absent, so end() returns an empty Optional.
     */
    static Named create(Step step, String start) {
        return ImmutableNamed.builder()
                .step(step)
                .start(start)
                .build();
    }

    static Named create(Step step, String start, String end) {
        return ImmutableNamed.builder()
                .step(step)
                .start(start)
                .end(end)
                .build();
    }
}
