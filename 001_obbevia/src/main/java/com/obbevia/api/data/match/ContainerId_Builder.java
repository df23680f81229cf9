/*
 * Holds the mutable state behind ContainerId.Builder and turns it into immutable ContainerId
 * results. Each of the three string properties starts unset and is tracked in an EnumSet; a setter
 * stores a non-null value and drops its entry, and a getter throws IllegalStateException while the
 * entry remains. build() requires every property to be set and snapshots the fields into a Value,
 * while buildPartial() copies whatever is set, along with the unset set, into a Partial. Both
 * result types turn back into builders, which from() uses instead of reading each property.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

@SuppressWarnings("Guava")
abstract class ContainerId_Builder {
    /**
     * Values made by this builder convert directly through toBuilder, keeping any partial state;
     * any other ContainerId is copied with mergeFrom, which calls all three getters, so it must
     * return every property.
     */
    public static ContainerId.Builder from(ContainerId value) {
        if (value instanceof ContainerId_Builder.Rebuildable) {
            return ((ContainerId_Builder.Rebuildable) value).toBuilder();
        }

        return new ContainerId.Builder().mergeFrom(value);
    }

    /**
     * Keys for the unset-tracking set. toString gives the lower-case name, so the build error
     * reads, for example, "Not set: [tag, hash]".
     */
    private enum Property {
        NAME("name"),

        TAG("tag"),

        HASH("hash");

        private final String name;

        Property(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Starts with all three entries; setters remove them and clear() restores the full set.
     * EnumSet iterates in declaration order, so error messages list name, tag, hash in that order.
     */
    private final EnumSet<ContainerId_Builder.Property> _unsetProperties = EnumSet
            .allOf(ContainerId_Builder.Property.class);

    private String name;

    @JsonProperty("name")
    public ContainerId.Builder name(String name) {
        // Null is rejected before the unset entry is removed, so a set property never holds null
        // and a failed call leaves it unset.
        this.name = Objects.requireNonNull(name);
        _unsetProperties.remove(ContainerId_Builder.Property.NAME);
        return (ContainerId.Builder) this;
    }

    /**
     * Reads the current value through name(), so calling this before name is set throws
     * IllegalStateException instead of passing null to the mapper.
     */
    public ContainerId.Builder mapName(UnaryOperator<String> mapper) {
        Objects.requireNonNull(mapper);
        return name(mapper.apply(name()));
    }

    public String name() {
        Preconditions.checkState(!_unsetProperties.contains(ContainerId_Builder.Property.NAME), "name not set");
        return name;
    }

    private String tag;

    @JsonProperty("tag")
    public ContainerId.Builder tag(String tag) {
        this.tag = Objects.requireNonNull(tag);
        _unsetProperties.remove(ContainerId_Builder.Property.TAG);
        return (ContainerId.Builder) this;
    }

    public ContainerId.Builder mapTag(UnaryOperator<String> mapper) {
        Objects.requireNonNull(mapper);
        return tag(mapper.apply(tag()));
    }

    public String tag() {
        Preconditions.checkState(!_unsetProperties.contains(ContainerId_Builder.Property.TAG), "tag not set");
        return tag;
    }

    private String hash;

    @JsonProperty("hash")
    public ContainerId.Builder hash(String hash) {
        this.hash = Objects.requireNonNull(hash);
        _unsetProperties.remove(ContainerId_Builder.Property.HASH);
        return (ContainerId.Builder) this;
    }

    public ContainerId.Builder mapHash(UnaryOperator<String> mapper) {
        Objects.requireNonNull(mapper);
        return hash(mapper.apply(hash()));
    }

    public String hash() {
        Preconditions.checkState(!_unsetProperties.contains(ContainerId_Builder.Property.HASH), "hash not set");
        return hash;
    }

    /**
     * defaults is a fresh builder with every property unset, so each condition's first clause is
     * true and all three values are copied. Because value's getters are called, a Partial that
     * lacks a property throws UnsupportedOperationException here.
     */
    public ContainerId.Builder mergeFrom(ContainerId value) {
        ContainerId_Builder defaults = new ContainerId.Builder();

        if (defaults._unsetProperties.contains(ContainerId_Builder.Property.NAME)
                || !Objects.equals(value.name(), defaults.name())) {
            name(value.name());
        }

        if (defaults._unsetProperties.contains(ContainerId_Builder.Property.TAG)
                || !Objects.equals(value.tag(), defaults.tag())) {
            tag(value.tag());
        }

        if (defaults._unsetProperties.contains(ContainerId_Builder.Property.HASH)
                || !Objects.equals(value.hash(), defaults.hash())) {
            hash(value.hash());
        }

        return (ContainerId.Builder) this;
    }

    /**
     * Copies only the properties set on the template, so unset ones leave this builder unchanged.
     * For example, merging a template with only tag "latest" into a builder holding name "centos"
     * gives name "centos" and tag "latest".
     */
    public ContainerId.Builder mergeFrom(ContainerId.Builder template) {
        // Upcast to access the private _unsetProperties field.
        ContainerId_Builder base = template;

        ContainerId_Builder defaults = new ContainerId.Builder();

        if (!base._unsetProperties.contains(ContainerId_Builder.Property.NAME)
                && (defaults._unsetProperties.contains(ContainerId_Builder.Property.NAME)
                        || !Objects.equals(template.name(), defaults.name()))) {
            name(template.name());
        }

        if (!base._unsetProperties.contains(ContainerId_Builder.Property.TAG)
                && (defaults._unsetProperties.contains(ContainerId_Builder.Property.TAG)
                        || !Objects.equals(template.tag(), defaults.tag()))) {
            tag(template.tag());
        }

        if (!base._unsetProperties.contains(ContainerId_Builder.Property.HASH)
                && (defaults._unsetProperties.contains(ContainerId_Builder.Property.HASH)
                        || !Objects.equals(template.hash(), defaults.hash()))) {
            hash(template.hash());
        }

        return (ContainerId.Builder) this;
    }

    /**
     * Resets the fields and the unset set to those of a fresh builder, so every getter throws
     * again until it is set. The final EnumSet is refilled in place.
     */
    public ContainerId.Builder clear() {
        ContainerId_Builder defaults = new ContainerId.Builder();
        name = defaults.name;
        tag = defaults.tag;
        hash = defaults.hash;
        _unsetProperties.clear();
        _unsetProperties.addAll(defaults._unsetProperties);
        return (ContainerId.Builder) this;
    }

    /**
     * Guava fills in %s with the missing entries, e.g. "Not set: [hash]" when only name and tag
     * were set.
     */
    public ContainerId build() {
        Preconditions.checkState(_unsetProperties.isEmpty(),
                "Not set: %s", _unsetProperties);
        return new ContainerId_Builder.Value(this);
    }

    @VisibleForTesting
    public ContainerId buildPartial() {
        return new ContainerId_Builder.Partial(this);
    }

    /**
     * Common supertype of Value and Partial, so that from() detects values made by this builder
     * with one instanceof check.
     */
    private abstract static class Rebuildable extends ContainerId {
        public abstract ContainerId.Builder toBuilder();
    }

    /**
     * Complete snapshot: the fields are copied at construction, so later builder calls don't
     * change it.
     */
    private static final class Value extends ContainerId_Builder.Rebuildable {
        private final String name;
        private final String tag;
        private final String hash;

        private Value(ContainerId_Builder builder) {
            this.name = builder.name;
            this.tag = builder.tag;
            this.hash = builder.hash;
        }

        @Override
        @JsonProperty("name")
        public String name() {
            return name;
        }

        @Override
        @JsonProperty("tag")
        public String tag() {
            return tag;
        }

        @Override
        @JsonProperty("hash")
        public String hash() {
            return hash;
        }

        /**
         * Every property was set when this Value was built, so emptying the new builder's unset
         * set makes all its getters usable at once.
         */
        @Override
        public ContainerId.Builder toBuilder() {
            ContainerId_Builder builder = new ContainerId.Builder();
            builder.name = name;
            builder.tag = tag;
            builder.hash = hash;
            builder._unsetProperties.clear();
            return (ContainerId.Builder) builder;
        }

        /**
         * Only another Value can be equal, so a Partial or another ContainerId holding the same
         * three strings is never equal to a Value.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ContainerId_Builder.Value)) {
                return false;
            }

            ContainerId_Builder.Value other = (ContainerId_Builder.Value) obj;
            return Objects.equals(this.name, other.name)
                    && Objects.equals(this.tag, other.tag)
                    && Objects.equals(this.hash, other.hash);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, tag, hash);
        }

        @Override
        public String toString() {
            return "ContainerId{" + "name=" + name + ", tag=" + tag + ", hash=" + hash + "}";
        }
    }

    /**
     * Snapshot of an incomplete builder. Fields that are missing may hold null, and the cloned set
     * records which ones they are.
     */
    private static final class Partial extends ContainerId_Builder.Rebuildable {
        private final String name;
        private final String tag;
        private final String hash;
        private final EnumSet<ContainerId_Builder.Property> _unsetProperties;

        Partial(ContainerId_Builder builder) {
            this.name = builder.name;
            this.tag = builder.tag;
            this.hash = builder.hash;
            // Cloned because later setter calls on the builder change its EnumSet, which would
            // otherwise change what this Partial reports as set.
            this._unsetProperties = builder._unsetProperties.clone();
        }

        @Override
        @JsonProperty("name")
        public String name() {
            if (_unsetProperties.contains(ContainerId_Builder.Property.NAME)) {
                throw new UnsupportedOperationException("name not set");
            }

            return name;
        }

        @Override
        @JsonProperty("tag")
        public String tag() {
            if (_unsetProperties.contains(ContainerId_Builder.Property.TAG)) {
                throw new UnsupportedOperationException("tag not set");
            }

            return tag;
        }

        @Override
        @JsonProperty("hash")
        public String hash() {
            if (_unsetProperties.contains(ContainerId_Builder.Property.HASH)) {
                throw new UnsupportedOperationException("hash not set");
            }

            return hash;
        }

        /**
         * Partial.toBuilder returns this type, whose build() goes through buildPartial, so
         * rebuilding a partial value gives another Partial without the completeness check.
         */
        private static class PartialBuilder extends ContainerId.Builder {
            @Override
            public ContainerId build() {
                return buildPartial();
            }
        }

        @Override
        public ContainerId.Builder toBuilder() {
            ContainerId_Builder builder = new PartialBuilder();
            builder.name = name;
            builder.tag = tag;
            builder.hash = hash;
            builder._unsetProperties.clear();
            // Copies the recorded entries so that the new builder's getters throw for exactly the
            // same properties.
            builder._unsetProperties.addAll(_unsetProperties);
            return (ContainerId.Builder) builder;
        }

        /**
         * Includes the unset set, so two Partials with the same values but different missing
         * properties are not equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ContainerId_Builder.Partial)) {
                return false;
            }

            ContainerId_Builder.Partial other = (ContainerId_Builder.Partial) obj;
            return Objects.equals(this.name, other.name)
                    && Objects.equals(this.tag, other.tag)
                    && Objects.equals(this.hash, other.hash)
                    && Objects.equals(this._unsetProperties, other._unsetProperties);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, tag, hash, _unsetProperties);
        }

        /**
         * Lists only the set properties and adds ", " once an earlier one was written; with only
         * tag "latest" set this gives "partial ContainerId{tag=latest}".
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder("partial ContainerId{");
            String separator = "";

            if (!_unsetProperties.contains(ContainerId_Builder.Property.NAME)) {
                result.append("name=").append(name);
                separator = ", ";
            }

            if (!_unsetProperties.contains(ContainerId_Builder.Property.TAG)) {
                result.append(separator).append("tag=").append(tag);
                separator = ", ";
            }

            if (!_unsetProperties.contains(ContainerId_Builder.Property.HASH)) {
                result.append(separator).append("hash=").append(hash);
            }

            return result.append("}").toString();
        }
    }
}
