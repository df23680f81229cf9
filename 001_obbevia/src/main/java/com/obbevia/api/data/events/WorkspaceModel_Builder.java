/*
 * Builds immutable WorkspaceModel values in which both id and name are required, recording
 * still-missing properties in an EnumSet that each setter shrinks. build() rejects any gap and
 * copies the fields into a Value; buildPartial() accepts gaps and yields a Partial whose getters
 * throw for what is missing. Value and Partial can each hand back a builder with identical state,
 * and from() prefers that to rebuilding through getters. Because WorkspaceModel.Builder adds
 * nothing, a new builder always starts with both properties unset, which the merge and clear
 * methods rely on.
 */
package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.LongUnaryOperator;
import java.util.function.UnaryOperator;

abstract class WorkspaceModel_Builder {
    // ID
    private long id;
    private String name;

    /**
     * Rebuilding through mergeFrom reads both getters, so a foreign instance whose getters throw
     * makes this throw as well.
     */
    public static WorkspaceModel.Builder from(WorkspaceModel instance) {
        if (instance instanceof Rebuildable) {
            return ((Rebuildable) instance).toBuilder();
        } else {
            return new WorkspaceModel.Builder().mergeFrom(instance);
        }
    }

    private enum Property {
        ID("id"),
        NAME("name"),
        ;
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
     * Holds ID and NAME at construction; build() succeeds only once both setters have run.
     */
    private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

    @JsonProperty("id")
    public WorkspaceModel.Builder setId(long id) {
        this.id = id;
        _unsetProperties.remove(Property.ID);
        return (WorkspaceModel.Builder) this;
    }

    public WorkspaceModel.Builder mapId(LongUnaryOperator mapper) {
        Objects.requireNonNull(mapper);
        // Throws IllegalStateException before setId has run; e.g. id 10 with x -> x * 2 becomes
        // 20.
        return setId(mapper.applyAsLong(getId()));
    }

    public long getId() {
        Preconditions.checkState(!_unsetProperties.contains(Property.ID), "id not set");
        return id;
    }

    @JsonProperty("name")
    public WorkspaceModel.Builder setName(String name) {
        // Rejects null with NullPointerException before marking NAME set, so a null name cannot
        // satisfy build().
        this.name = Objects.requireNonNull(name);
        _unsetProperties.remove(Property.NAME);
        return (WorkspaceModel.Builder) this;
    }

    /**
     * Replaces the value for the {@link WorkspaceModel#getName() name} attribute
     * by applying a mapping function to the attribute's current value.
     * @param mapper the mapping function to apply to the current attribute value
     * @return {@code this} builder for use in a chained invocation
     * @throws NullPointerException if the mapper is {@code null} or the mapper
     *     returns a {@code null} result.
     * @throws IllegalStateException if the name has not yet been set.
     * @see #setName(String)
     * @see #getName()
     */
    public WorkspaceModel.Builder mapName(UnaryOperator<String> mapper) {
        Objects.requireNonNull(mapper);
        return setName(mapper.apply(getName()));
    }

    /**
     * Unlike UserModel's optional name, this throws IllegalStateException when the name has not
     * been set.
     */
    public String getName() {
        Preconditions.checkState(!_unsetProperties.contains(Property.NAME), "name not set");
        return name;
    }

    /**
     * Copies both properties from a finished model; a Partial missing either makes its getter
     * throw UnsupportedOperationException here.
     */
    public WorkspaceModel.Builder mergeFrom(WorkspaceModel value) {
        WorkspaceModel_Builder defaultInstance = new WorkspaceModel.Builder();

        // A new builder always has ID unset, so this clause is true and the copy is unconditional;
        // the short-circuit keeps defaultInstance.getId(), which would throw
        // IllegalStateException, from running.
        if (defaultInstance._unsetProperties.contains(Property.ID)
                || value.getId() != defaultInstance.getId()) {
            setId(value.getId());
        }
        if (defaultInstance._unsetProperties.contains(Property.NAME)
                || !Objects.equals(value.getName(), defaultInstance.getName())) {
            setName(value.getName());
        }
        return (WorkspaceModel.Builder) this;
    }

    public WorkspaceModel.Builder mergeFrom(WorkspaceModel.Builder template) {
        // Upcast to access private fields.
        WorkspaceModel_Builder base = template;

        WorkspaceModel_Builder defaultInstance = new WorkspaceModel.Builder();

        // Skips any property the template has not set, so merging a half-filled builder never
        // overwrites this one's values; e.g. a template with only name set leaves this id
        // unchanged.
        if (!base._unsetProperties.contains(Property.ID)
                && (defaultInstance._unsetProperties.contains(Property.ID)
                || template.getId()
                != defaultInstance.getId())) {
            setId(template.getId());
        }
        if (!base._unsetProperties.contains(Property.NAME)
                && (defaultInstance._unsetProperties.contains(Property.NAME)
                || !Objects.equals(template.getName(), defaultInstance.getName()))) {
            setName(template.getName());
        }
        return (WorkspaceModel.Builder) this;
    }

    /**
     * Rebuilds the fresh-builder state in place: id 0, name null, both properties marked unset, so
     * build() fails until both setters run again.
     */
    public WorkspaceModel.Builder clear() {
        WorkspaceModel_Builder defaultInstance = new WorkspaceModel.Builder();
        this.id = defaultInstance.id;
        this.name = defaultInstance.name;
        this._unsetProperties.clear();
        this._unsetProperties.addAll(defaultInstance._unsetProperties);
        return (WorkspaceModel.Builder) this;
    }

    /**
     * The error names the missing properties, e.g. after only setId(3) it fails with "Not set:
     * [name]".
     */
    public WorkspaceModel build() {
        Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
        return new Value(this);
    }

    /**
     * Exposed for testing only.
     */
    @VisibleForTesting
    public WorkspaceModel buildPartial() {
        // Skips the completeness check; gaps surface only when the result's getters are called.
        return new Partial(this);
    }

    /**
     * Base type for instances that we can safely deconstruct into their builders.
     */
    private static abstract class Rebuildable implements WorkspaceModel {
        public abstract WorkspaceModel.Builder toBuilder();
    }

    /**
     * Created only by build(), so both fields are present.
     */
    private static final class Value extends Rebuildable {
        // ID
        private final long id;
        private final String name;

        private Value(WorkspaceModel_Builder builder) {
            this.id = builder.id;
            this.name = builder.name;
        }

        @Override
        @JsonProperty("id")
        public long getId() {
            return id;
        }

        @Override
        @JsonProperty("name")
        public String getName() {
            return name;
        }

        @Override
        public WorkspaceModel.Builder toBuilder() {
            WorkspaceModel_Builder builder = new WorkspaceModel.Builder();
            builder.id = this.id;
            builder.name = this.name;
            // Marks every property set, since a Value always carries both; the returned builder
            // can build() immediately.
            builder._unsetProperties.clear();
            return (WorkspaceModel.Builder) builder;
        }

        @Override
        public boolean equals(Object obj) {
            // Partial instances never equal Value instances, even with identical id and name.
            if (!(obj instanceof Value)) {
                return false;
            } else {
                Value other = (Value) obj;
                return (this.id == other.id)
                        && java.util.Objects.equals(this.name, other.name);
            }
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(
                    id,
                    name);
        }

        /**
         * Prints the immutable value {@code WorkspaceModel} with field values.
         */
        @Override
        public String toString() {
            // Prints both fields unconditionally, e.g. WorkspaceModel{id=3, name=ops}.
            return "WorkspaceModel{"
                    + "id=" + this.id
                    + ", name=" + this.name
                    + "}";
        }
    }

    private static final class Partial extends Rebuildable {
        // ID
        private final long id;
        private final String name;
        private final EnumSet<Property> _unsetProperties;

        Partial(WorkspaceModel_Builder builder) {
            this.id = builder.id;
            this.name = builder.name;
            // Cloned so later setters or clear() on the builder cannot change what this instance
            // reports as missing.
            this._unsetProperties = builder._unsetProperties.clone();
        }

        @Override
        @JsonProperty("id")
        public long getId() {
            if (_unsetProperties.contains(Property.ID)) {
                throw new UnsupportedOperationException("id not set");
            }
            return id;
        }

        @Override
        @JsonProperty("name")
        public String getName() {
            // Throws UnsupportedOperationException, not the builder's IllegalStateException, for a
            // property buildPartial() saw unset.
            if (_unsetProperties.contains(Property.NAME)) {
                throw new UnsupportedOperationException("name not set");
            }
            return name;
        }

        /**
         * Its build() returns buildPartial(), so a builder obtained from a Partial keeps yielding
         * Partials instead of failing the completeness check.
         */
        private static class PartialBuilder extends WorkspaceModel.Builder {
            @Override
            public WorkspaceModel build() {
                return buildPartial();
            }
        }

        @Override
        public WorkspaceModel.Builder toBuilder() {
            WorkspaceModel_Builder builder = new PartialBuilder();
            builder.id = this.id;
            builder.name = this.name;
            builder._unsetProperties.clear();
            // Carries the missing markers over so the new builder treats the same properties as
            // unset.
            builder._unsetProperties.addAll(this._unsetProperties);
            return (WorkspaceModel.Builder) builder;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Partial)) {
                return false;
            } else {
                Partial other = (Partial) obj;
                return (this.id == other.id)
                        && java.util.Objects.equals(this.name, other.name)
                        && java.util.Objects.equals(this._unsetProperties, other._unsetProperties);
            }
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(
                    id,
                    name,
                    _unsetProperties);
        }

        /**
         * Prints the immutable value {@code WorkspaceModel} with field values,
         * generated by a builder that is {@linkplain Builder#buildPartial() partial}.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder("partial WorkspaceModel{");
            String separator = "";
            // Unset properties are left out and the separator appears only after id: with only
            // name ops set it prints partial WorkspaceModel{name=ops}.
            if (!_unsetProperties.contains(Property.ID)) {
                result.append("id=").append(this.id);
                separator = ", ";
            }
            if (!_unsetProperties.contains(Property.NAME)) {
                result.append(separator).append("name=").append(this.name);
            }
            return result.append("}").toString();
        }
    }
}
