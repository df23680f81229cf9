/*
 * Builds immutable UserModel values that need a long id and may carry a name, tracking the
 * still-missing required properties in an EnumSet that setId shrinks. build() accepts only an
 * empty set and copies the fields into a Value; buildPartial() accepts gaps and yields a Partial
 * whose getters throw for what is missing. Both result types can return a builder with the same
 * state, which from() prefers over reading getters through mergeFrom.
 */
package com.obbevia.api.data.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.function.LongUnaryOperator;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

abstract class UserModel_Builder {
    // ID
    private long id;

    /**
     * Copies instances made here field by field, unset markers included; any other implementation
     * is read through mergeFrom, so a getter that throws there makes this throw.
     */
    public static UserModel.Builder from(UserModel instance) {
        if (instance instanceof Rebuildable) {
            return ((Rebuildable) instance).toBuilder();
        } else {
            return new UserModel.Builder().mergeFrom(instance);
        }
    }

    /**
     * Lists required properties only; name is optional and never tracked here. toString supplies
     * the lowercase names shown by build()'s error.
     */
    private enum Property {
        ID("id"),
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
     * Null means absent; every setter either stores a non-null value or clears it back to null.
     */
    private String name = null;

    private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

    @JsonProperty("id")
    public UserModel.Builder setId(long id) {
        this.id = id;
        _unsetProperties.remove(Property.ID);
        return (UserModel.Builder) this;
    }

    public UserModel.Builder mapId(LongUnaryOperator mapper) {
        Objects.requireNonNull(mapper);
        // Reads through getId(), so it throws before setId has run; e.g. id 4 with x -> x + 1
        // becomes 5.
        return setId(mapper.applyAsLong(getId()));
    }

    public long getId() {
        Preconditions.checkState(!_unsetProperties.contains(Property.ID), "id not set");
        return id;
    }

    public UserModel.Builder setName(String name) {
        this.name = Objects.requireNonNull(name);
        return (UserModel.Builder) this;
    }

    /**
     * The JSON "name" binding goes to this overload, so an empty Optional clears a name already
     * set.
     */
    @JsonProperty("name")
    public UserModel.Builder setName(Optional<? extends String> name) {
        if (name.isPresent()) {
            return setName(name.get());
        } else {
            return clearName();
        }
    }

    public UserModel.Builder setNullableName(@Nullable String name) {
        if (name != null) {
            return setName(name);
        } else {
            return clearName();
        }
    }

    /**
     * The mapper runs only when a name is present; an absent name stays absent, and a mapper
     * returning null makes Optional.map empty, so the name is cleared.
     */
    public UserModel.Builder mapName(UnaryOperator<String> mapper) {
        return setName(getName().map(mapper));
    }

    public UserModel.Builder clearName() {
        this.name = null;
        return (UserModel.Builder) this;
    }

    public Optional<String> getName() {
        return Optional.ofNullable(this.name);
    }

    /**
     * Copies id and, when present, name; an absent name in value leaves this builder's name
     * untouched rather than clearing it.
     */
    public UserModel.Builder mergeFrom(UserModel value) {
        UserModel_Builder defaultInstance = new UserModel.Builder();

        // When a fresh builder has ID unset this clause short-circuits, so
        // defaultInstance.getId(), which would throw IllegalStateException, is never reached.
        if (defaultInstance._unsetProperties.contains(Property.ID)
                || value.getId() != defaultInstance.getId()) {
            setId(value.getId());
        }
        value.getName().ifPresent(this::setName);
        return (UserModel.Builder) this;
    }

    /**
     * Copies only what the template has set: an unset id is skipped rather than read, since
     * getId() would throw, and an absent name is skipped.
     */
    public UserModel.Builder mergeFrom(UserModel.Builder template) {
        // Upcast to access private fields.
        UserModel_Builder base = template;

        UserModel_Builder defaultInstance = new UserModel.Builder();

        if (!base._unsetProperties.contains(Property.ID)
                && (defaultInstance._unsetProperties.contains(Property.ID)
                || template.getId()
                != defaultInstance.getId())) {
            setId(template.getId());
        }
        template.getName().ifPresent(this::setName);
        return (UserModel.Builder) this;
    }

    /**
     * Restores a fresh builder's state in place, since _unsetProperties is final: name null and ID
     * marked unset, so build() fails until setId runs again.
     */
    public UserModel.Builder clear() {
        UserModel_Builder defaultInstance = new UserModel.Builder();
        this.id = defaultInstance.id;
        this.name = defaultInstance.name;
        this._unsetProperties.clear();
        this._unsetProperties.addAll(defaultInstance._unsetProperties);
        return (UserModel.Builder) this;
    }

    /**
     * Fails with IllegalStateException naming the gaps, e.g. "Not set: [id]" when setId never ran.
     */
    public UserModel build() {
        Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
        return new Value(this);
    }

    /**
     * Exposed for testing only.
     */
    @VisibleForTesting
    public UserModel buildPartial() {
        return new Partial(this);
    }

    /**
     * Base type for instances that we can safely deconstruct into their builders.
     */
    private static abstract class Rebuildable implements UserModel {
        public abstract UserModel.Builder toBuilder();
    }

    private static final class Value extends Rebuildable {
        // ID
        private final long id;
        private final String name;

        private Value(UserModel_Builder builder) {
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
        public Optional<String> getName() {
            return Optional.ofNullable(name);
        }

        /**
         * Marks every property set because a Value always carries id, so the returned builder can
         * build() at once.
         */
        @Override
        public UserModel.Builder toBuilder() {
            UserModel_Builder builder = new UserModel.Builder();
            builder.id = this.id;
            builder.name = this.name;
            builder._unsetProperties.clear();
            return (UserModel.Builder) builder;
        }

        @Override
        public boolean equals(Object obj) {
            // A Partial never equals a Value, even with the same id and name.
            if (!(obj instanceof Value)) {
                return false;
            } else {
                Value other = (Value) obj;
                return (this.id == other.id)
                        && Objects.equals(this.name, other.name);
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    id,
                    name);
        }

        /**
         * Prints the immutable value {@code UserModel} with field values.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder("UserModel{");
            result.append("id=").append(this.id);
            // An absent name is omitted: id 7 prints UserModel{id=7}, or UserModel{id=7, name=a}
            // with name a.
            if (this.name != null) {
                result.append(", name=").append(this.name);
            }
            return result.append("}").toString();
        }
    }

    /**
     * Reading its missing id throws UnsupportedOperationException, not the builder's
     * IllegalStateException.
     */
    private static final class Partial extends Rebuildable {
        // ID
        private final long id;
        private final String name;
        private final EnumSet<Property> _unsetProperties;

        Partial(UserModel_Builder builder) {
            this.id = builder.id;
            this.name = builder.name;
            // Cloned so later setters or clear() on the builder cannot change what this instance
            // reports missing.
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
        public Optional<String> getName() {
            return Optional.ofNullable(name);
        }

        /**
         * Returned by Partial.toBuilder(); its build() delegates to buildPartial(), so rebuilding
         * a partial value yields another Partial instead of failing on missing properties.
         */
        private static class PartialBuilder extends UserModel.Builder {
            @Override
            public UserModel build() {
                return buildPartial();
            }
        }

        @Override
        public UserModel.Builder toBuilder() {
            UserModel_Builder builder = new PartialBuilder();
            builder.id = this.id;
            builder.name = this.name;
            builder._unsetProperties.clear();
            builder._unsetProperties.addAll(this._unsetProperties);
            return (UserModel.Builder) builder;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Partial)) {
                return false;
            } else {
                Partial other = (Partial) obj;
                return (this.id == other.id)
                        && Objects.equals(this.name, other.name)
                        && Objects.equals(this._unsetProperties, other._unsetProperties);
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    id,
                    name,
                    _unsetProperties);
        }

        /**
         * Prints the immutable value {@code UserModel} with field values,
         * generated by a builder that is {@linkplain Builder#buildPartial() partial}.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder("partial UserModel{");
            String separator = "";
            // The separator is set only after id is printed, so with id unset and name a this
            // prints partial UserModel{name=a}.
            if (!_unsetProperties.contains(Property.ID)) {
                result.append("id=").append(this.id);
                separator = ", ";
            }
            if (this.name != null) {
                result.append(separator).append("name=").append(this.name);
            }
            return result.append("}").toString();
        }
    }
}
