/*
 * Keeps a running composition of library deltas and the errors found while composing them. compose
 * hands the held delta and the next one to LibDelta.compose, stores the resulting delta and merges
 * that result's errors into the held set. Calling it again with each later delta folds them in
 * order. summarizeErrors reports the count and one sample error.
 */
package com.obbevia.librarydiffs;

import com.obbevia.librarydiffs.delta.LibDelta;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DeltaComposition<M> {
    private final Set<Error> errors;
    private LibDelta<M> delta;

    /**
     * The given set is kept as is, and later compose calls add to it.
     */
    public DeltaComposition(LibDelta<M> delta, Set<Error> errors) {
        this.errors = errors;
        this.delta = delta;
    }

    public DeltaComposition() {
        this(new LibDelta<>(), new HashSet<>());
    }

    public void compose(LibDelta<M> other) {
        // The held delta acts as the earlier one and other as the later one, so the order of calls
        // sets the meaning.
        DeltaComposition<M> composition = delta.compose(other);
        this.delta = composition.getDelta();
        // Error defines equals, so the same method and message reported by two steps counts once.
        this.errors.addAll(composition.getErrors());
    }

    public String summarizeErrors() {
        if (this.errors.isEmpty()) {
            return "no errors";
        }

        // With three errors this gives "3 errors, with one being: …"; which error is shown depends
        // on the set's iteration order.
        return String.format(
                "%d errors, with one being: %s",
                this.errors.size(),
                this.errors.iterator().next());
    }

    public static class Error<M> {
        private final M method;
        private final String message;

        public Error(M method, String message) {
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return String.format("Could not compose diffs for method %s: %s", method, message);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Error error = (Error) o;
            return Objects.equals(method, error.method)
                    && Objects.equals(message, error.message);
        }

        @Override
        public int hashCode() {
            return Objects.hash(method, message);
        }
    }

    public Set<Error> getErrors() {
        return this.errors;
    }

    public LibDelta<M> getDelta() {
        return this.delta;
    }
}
