/*
 * Collects QueryPair entries for a LibDeltaQuery and builds immutable results from them. The set
 * field starts as the shared empty ImmutableSet and is swapped for a LinkedHashSet the first time
 * it must change, which keeps insertion order. Single, varargs, Iterable, Stream and Spliterator
 * adds all end in addQueryPairs(element), which rejects null. build() and buildPartial() copy into
 * an ImmutableSet, and their results turn back into builders by sharing that set.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.BaseStream;

@SuppressWarnings("Guava")
abstract class LibDeltaQuery_Builder {
    public static LibDeltaQuery.Builder from(LibDeltaQuery value) {
        if (value instanceof LibDeltaQuery_Builder.Rebuildable) {
            return ((LibDeltaQuery_Builder.Rebuildable) value).toBuilder();
        }

        return new LibDeltaQuery.Builder().mergeFrom(value);
    }

    /**
     * An ImmutableSet can't change, so each mutating method first checks for it and copies into a
     * LinkedHashSet.
     */
    private Set<LibDeltaQuery.QueryPair> queryPairs = ImmutableSet.of();

    public LibDeltaQuery.Builder addQueryPairs(LibDeltaQuery.QueryPair element) {
        if (queryPairs instanceof ImmutableSet) {
            queryPairs = new LinkedHashSet<>(queryPairs);
        }

        // The set ignores an element equal to one already present. A null throws
        // NullPointerException, and the elements a bulk add placed before it stay.
        queryPairs.add(Objects.requireNonNull(element));
        return (LibDeltaQuery.Builder) this;
    }

    public LibDeltaQuery.Builder addQueryPairs(LibDeltaQuery.QueryPair... elements) {
        return addAllQueryPairs(Arrays.asList(elements));
    }

    public LibDeltaQuery.Builder addAllQueryPairs(Spliterator<? extends LibDeltaQuery.QueryPair> elements) {
        elements.forEachRemaining(this::addQueryPairs);
        return (LibDeltaQuery.Builder) this;
    }

    public LibDeltaQuery.Builder addAllQueryPairs(BaseStream<? extends LibDeltaQuery.QueryPair, ?> elements) {
        return addAllQueryPairs(elements.spliterator());
    }

    /**
     * Jackson passes the "queryPairs" JSON array here, so each element gets the same null check
     * and de-duplication.
     */
    @JsonProperty("queryPairs")
    public LibDeltaQuery.Builder addAllQueryPairs(Iterable<? extends LibDeltaQuery.QueryPair> elements) {
        elements.forEach(this::addQueryPairs);
        return (LibDeltaQuery.Builder) this;
    }

    public LibDeltaQuery.Builder removeQueryPairs(LibDeltaQuery.QueryPair element) {
        if (queryPairs instanceof ImmutableSet) {
            queryPairs = new LinkedHashSet<>(queryPairs);
        }

        queryPairs.remove(Objects.requireNonNull(element));
        return (LibDeltaQuery.Builder) this;
    }

    /**
     * The mutator gets the live LinkedHashSet, so whatever it adds, null included, skips the
     * checks in addQueryPairs.
     */
    public LibDeltaQuery.Builder mutateQueryPairs(Consumer<? super Set<LibDeltaQuery.QueryPair>> mutator) {
        if (queryPairs instanceof ImmutableSet) {
            queryPairs = new LinkedHashSet<>(queryPairs);
        }

        mutator.accept(queryPairs);
        return (LibDeltaQuery.Builder) this;
    }

    /**
     * An immutable set is replaced by the empty singleton rather than cleared, which keeps the
     * identity test in mergeFrom able to take its fast path.
     */
    public LibDeltaQuery.Builder clearQueryPairs() {
        if (queryPairs instanceof ImmutableSet) {
            queryPairs = ImmutableSet.of();
        } else {
            queryPairs.clear();
        }
        return (LibDeltaQuery.Builder) this;
    }

    /**
     * Forces the mutable copy and returns a read-only view of it, so the view shows later
     * additions to this builder.
     */
    public Set<LibDeltaQuery.QueryPair> getQueryPairs() {
        if (queryPairs instanceof ImmutableSet) {
            queryPairs = new LinkedHashSet<>(queryPairs);
        }
        return Collections.unmodifiableSet(queryPairs);
    }

    public LibDeltaQuery.Builder mergeFrom(LibDeltaQuery value) {
        // When this builder still holds the empty singleton (compared by identity) and the source
        // is a Value, the source's set is copied whole. Otherwise each pair is added, merging with
        // existing entries.
        if (value instanceof LibDeltaQuery_Builder.Value && queryPairs == ImmutableSet.<LibDeltaQuery.QueryPair>of()) {
            queryPairs = ImmutableSet.copyOf(value.getQueryPairs());
        } else {
            addAllQueryPairs(value.getQueryPairs());
        }

        return (LibDeltaQuery.Builder) this;
    }

    public LibDeltaQuery.Builder mergeFrom(LibDeltaQuery.Builder template) {
        // Upcast to access the private queryPairs field.
        LibDeltaQuery_Builder base = template;
        // Reads the template's field rather than calling getQueryPairs, so the template's set is
        // not converted to a mutable copy.
        addAllQueryPairs(base.queryPairs);

        return (LibDeltaQuery.Builder) this;
    }

    public LibDeltaQuery.Builder clear() {
        clearQueryPairs();
        return (LibDeltaQuery.Builder) this;
    }

    /**
     * No property is required, so build never fails; a builder with no pairs gives a query with an
     * empty set.
     */
    public LibDeltaQuery build() {
        return new LibDeltaQuery_Builder.Value(this);
    }

    @VisibleForTesting
    public LibDeltaQuery buildPartial() {
        return new LibDeltaQuery_Builder.Partial(this);
    }

    private abstract static class Rebuildable implements LibDeltaQuery {
        public abstract LibDeltaQuery.Builder toBuilder();
    }

    private static final class Value extends LibDeltaQuery_Builder.Rebuildable {
        private final ImmutableSet<LibDeltaQuery.QueryPair> queryPairs;

        private Value(LibDeltaQuery_Builder builder) {
            this.queryPairs = ImmutableSet.copyOf(builder.queryPairs);
        }

        @Override
        @JsonProperty("queryPairs")
        public Set<LibDeltaQuery.QueryPair> getQueryPairs() {
            return queryPairs;
        }

        /**
         * The new builder shares this immutable set, and its first change copies the set, so the
         * Value is left as it is.
         */
        @Override
        public LibDeltaQuery.Builder toBuilder() {
            LibDeltaQuery_Builder builder = new LibDeltaQuery.Builder();
            builder.queryPairs = queryPairs;
            return (LibDeltaQuery.Builder) builder;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof LibDeltaQuery_Builder.Value)) {
                return false;
            }

            LibDeltaQuery_Builder.Value other = (LibDeltaQuery_Builder.Value) obj;
            return Objects.equals(this.queryPairs, other.queryPairs);
        }

        @Override
        public int hashCode() {
            return Objects.hash(queryPairs);
        }

        @Override
        public String toString() {
            return "LibDeltaQuery{" + "queryPairs=" + queryPairs + "}";
        }
    }

    private static final class Partial extends LibDeltaQuery_Builder.Rebuildable {
        private final ImmutableSet<LibDeltaQuery.QueryPair> queryPairs;

        Partial(LibDeltaQuery_Builder builder) {
            this.queryPairs = ImmutableSet.copyOf(builder.queryPairs);
        }

        @Override
        @JsonProperty("queryPairs")
        public Set<LibDeltaQuery.QueryPair> getQueryPairs() {
            return queryPairs;
        }

        /**
         * Partial.toBuilder returns this type; its build() goes through buildPartial, so round
         * trips keep producing Partial values.
         */
        private static class PartialBuilder extends LibDeltaQuery.Builder {
            @Override
            public LibDeltaQuery build() {
                return buildPartial();
            }
        }

        @Override
        public LibDeltaQuery.Builder toBuilder() {
            LibDeltaQuery_Builder builder = new PartialBuilder();
            builder.queryPairs = queryPairs;
            return (LibDeltaQuery.Builder) builder;
        }

        /**
         * Value and Partial are never equal to each other, even when they hold the same pairs.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof LibDeltaQuery_Builder.Partial)) {
                return false;
            }

            LibDeltaQuery_Builder.Partial other = (LibDeltaQuery_Builder.Partial) obj;
            return Objects.equals(this.queryPairs, other.queryPairs);
        }

        @Override
        public int hashCode() {
            return Objects.hash(queryPairs);
        }

        @Override
        public String toString() {
            return "partial LibDeltaQuery{" + "queryPairs=" + queryPairs + "}";
        }
    }
}
