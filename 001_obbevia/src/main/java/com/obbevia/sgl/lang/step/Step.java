/*
 * Represents a query path as a singly linked chain of named steps, each with its own arguments and
 * an optional following step. The helper methods build new nodes rather than changing existing
 * ones. Equality and hashing cover the whole remaining chain.
 */
package com.obbevia.sgl.lang.step;

import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.argument.Argument;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class Step {
    private final String name;
    private final List<Argument> arguments;
    @Nullable
    private final Step next;

    /**
     * A null next marks the last step in the chain.
     */
    public Step(String name, List<Argument> arguments, Step next) {
        this.name = name;
        this.arguments = arguments;
        this.next = next;
    }

    public Step(String name, Step next) {
        this(name, new ArrayList<>(), next);
    }

    public Step(String name, List<Argument> arguments) {
        this(name, arguments, null);
    }

    public Step(String name) {
        this(name, new ArrayList<>(), null);
    }

    /**
     * Double dispatch, so that visitors always receive the step through visitStep.
     */
    public <E, S, A> S accept(ASTVisitor<E, S, A> visitor) {
        return visitor.visitStep(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Step step = (Step) o;
        // Compares next recursively, so two steps are equal only if every step after them also
        // matches.
        return Objects.equals(name, step.name) && Objects.equals(arguments, step.arguments) && Objects.equals(next, step.next);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, arguments, next);
    }

    @Override
    public String toString() {
        return "Step{" +
                "name='" + name + '\'' +
                ", arguments=" + arguments +
                ", next=" + next +
                '}';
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
     * Rebuilds every node down to the tail and attaches with after it. For example, a→b concat c
     * gives new a→new b→c and leaves the original a→b unchanged.
     */
    public Step concat(Step with) {
        if (next == null) {
            return new Step(name, arguments, with);
        } else {
            return new Step(name, arguments, next.concat(with));
        }
    }

    /**
     * Replaces everything after this step, whereas concat keeps the existing rest and appends to
     * its end.
     */
    public Step withNext(Step with) {
        return new Step(name, arguments, with);
    }

    /**
     * Drops the rest of the chain and keeps this step's name and arguments.
     */
    public Step only() {
        return new Step(name, arguments);
    }
}
