package com.obbevia.sgl.lang.argument;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * An argument after translation: its keyword, if any, and what it evaluated to.
 */
public class EvaluatedArgument<T> {
    @Nullable
    private final String keyword;
    private final T value;

    public EvaluatedArgument(@Nullable String keyword, T value) {
        this.keyword = keyword;
        this.value = value;
    }

    public Optional<String> getKeyword() {
        return Optional.ofNullable(keyword);
    }

    public T getValue() {
        return value;
    }
}
