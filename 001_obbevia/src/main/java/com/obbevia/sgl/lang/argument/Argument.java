package com.obbevia.sgl.lang.argument;

import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.step.Step;
import com.obbevia.sgl.lang.value.Value;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * An argument of a step, positional or with a keyword (keyword: argument).
 */
public abstract class Argument {
    @Nullable
    private final String keyword;

    protected Argument(@Nullable String keyword) {
        this.keyword = keyword;
    }

    public static Argument of(Step step) {
        return new StepArgument(null, step);
    }

    public Optional<String> getKeyword() {
        return Optional.ofNullable(keyword);
    }

    public abstract <E, S, A> A accept(ASTVisitor<E, S, A> visitor);

    /**
     * The literal this argument stands for; only a plain value (an equality predicate) has one.
     */
    public Value asValue() {
        if (this instanceof PredicateArgument) {
            return ((PredicateArgument) this).getValueUnsafe();
        }
        throw new RuntimeException("argument " + this + " is not a value");
    }

    public StepArgument asStep() {
        if (this instanceof StepArgument) {
            return (StepArgument) this;
        }
        throw new RuntimeException("argument " + this + " is not a step");
    }
}
