package com.obbevia.api.data.diff;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * Base for LicenseResourceModel.Builder. It tracks which properties have been set so that build()
 * can refuse an incomplete model. Every method casts this to LicenseResourceModel.Builder, so any
 * other subclass would fail with ClassCastException.
 */
abstract class LicenseResourceModel_Builder {

    /**
     * Creates a builder initialized with the given source instance.
     * 
     * @param instance
     *            The instance from which to copy values
     * @return A new LicenseResourceModel builder
     */
    public static LicenseResourceModel.Builder from(
            LicenseResourceModel instance) {
        // A fresh builder has every property unset, so mergeFrom copies both values from the
        // instance.
        return new LicenseResourceModel.Builder().mergeFrom(instance);
    }

    /**
     * Used only by Partial.toString. skipNulls drops the entries for unset properties, so they do
     * not print as "null".
     */
    private static final Joiner COMMA_JOINER = Joiner.on(", ").skipNulls();
    private String name;
    private boolean gpl;

    /**
     * toString gives the lower-case attribute name, so the build() error message reads, for
     * example, "Not set: [name, gpl]".
     */
    private enum Property {
        NAME("name"), GPL("gpl");

        private final String name;

        private Property(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Starts with every property. Each setter removes its own entry. The default false in gpl does
     * not count as set: build() still fails until setGpl is called.
     */
    private final EnumSet<Property> _unsetProperties = EnumSet
            .allOf(Property.class);

    /**
     * Sets the value for the {@link LicenseResourceModel#getName() name} attribute.
     * 
     * @param name
     *            The value for name
     * @return This builder for use in a chained invocation
     */
    @JsonProperty("name")
    public LicenseResourceModel.Builder setName(String name) {
        // A null name throws NullPointerException before the property is marked set, so a failed
        // call leaves the builder as it was.
        this.name = Preconditions.checkNotNull(name);
        this._unsetProperties.remove(Property.NAME);
        return (LicenseResourceModel.Builder) this;
    }

    /**
     * Modifies the value for the {@link LicenseResourceModel#getName() name} attribute, replacing it with
     * the value returned from the provided mapper.
     * 
     * @param mapper
     *            The mapping function must accept the current value and return the new value
     * @return This builder for use in a chained invocation
     */
    public LicenseResourceModel.Builder mapName(
            UnaryOperator<String> mapper) {
        Preconditions.checkNotNull(mapper);
        // getName throws IllegalStateException when name is unset, so name must already be set
        // before it can be mapped.
        return setName(mapper.apply(this.getName()));
    }

    /**
     * Returns the set value of the {@link LicenseResourceModel#getName() name} attribute.
     * 
     * @return The set value of the name attribute
     */
    public String getName() {
        Preconditions.checkState(!_unsetProperties.contains(Property.NAME),
                "name not set");
        return name;
    }

    /**
     * Sets the value for the {@link LicenseResourceModel#isGpl() gpl} attribute.
     * 
     * @param gpl
     *            The value for gpl
     * @return This builder for use in a chained invocation
     */
    @JsonProperty("gpl")
    public LicenseResourceModel.Builder setGpl(boolean gpl) {
        this.gpl = gpl;
        this._unsetProperties.remove(Property.GPL);
        return (LicenseResourceModel.Builder) this;
    }

    /**
     * Modifies the value for the {@link LicenseResourceModel#isGpl() gpl} attribute, replacing it with the
     * value returned from the provided mapper.
     * 
     * @param mapper
     *            The mapping function must accept the current value and return the new value
     * @return This builder for use in a chained invocation
     */
    public LicenseResourceModel.Builder mapGpl(
            UnaryOperator<Boolean> mapper) {
        Preconditions.checkNotNull(mapper);
        // The mapper's result is unboxed. If the mapper returns null, this throws
        // NullPointerException. gpl must already be set, or isGpl throws.
        return setGpl(mapper.apply(this.isGpl()));
    }

    /**
     * Returns the set value of the {@link LicenseResourceModel#isGpl() gpl} attribute.
     * 
     * @return The set value of the gpl attribute
     */
    public boolean isGpl() {
        Preconditions.checkState(!_unsetProperties.contains(Property.GPL),
                "gpl not set");
        return gpl;
    }

    /**
     * Copies the attribute values of the given {@link LicenseResourceModel licenseResourceModel} instance
     * that have no default or differ from the default into this builder.
     * 
     * @param instance
     *            The instance from which to copy values
     * @return This builder for use in a chained invocation
     */
    public LicenseResourceModel.Builder mergeFrom(
            LicenseResourceModel instance) {
        // The fresh builder supplies defaults to compare against. Because all its properties are
        // unset, each first test is true and both values are always copied. The || short-circuits
        // before the fresh builder's getters run, which would otherwise throw.
        final LicenseResourceModel_Builder _newBuilder = new LicenseResourceModel.Builder();
        if (_newBuilder._unsetProperties.contains(Property.NAME)
                || !Objects.equals(instance.getName(), _newBuilder.getName())) {
            setName(instance.getName());
        }
        if (_newBuilder._unsetProperties.contains(Property.GPL) || !Objects
                .equals(instance.isGpl(), _newBuilder.isGpl())) {
            setGpl(instance.isGpl());
        }
        return (LicenseResourceModel.Builder) this;
    }

    /**
     * Copies the attribute values set on the given {@link LicenseResourceModel.Builder builder}
     * that have no default or differ from the default into this builder.
     * 
     * @param instance
     *            The builder from which to copy values
     * @return This builder for use in a chained invocation
     */
    public LicenseResourceModel.Builder mergeFrom(
            LicenseResourceModel.Builder instance) {
        // Only properties set on the source builder are copied. Unset ones leave this builder's
        // current values in place. The source getters run only after that check, so they cannot
        // throw.
        final LicenseResourceModel_Builder base = instance;
        final LicenseResourceModel_Builder _newBuilder = new LicenseResourceModel.Builder();
        if (!base._unsetProperties.contains(Property.NAME) && (_newBuilder._unsetProperties
                .contains(Property.NAME) || !Objects.equals(instance.getName(),
                        _newBuilder.getName()))) {
            setName(instance.getName());
        }
        if (!base._unsetProperties.contains(Property.GPL) && (_newBuilder._unsetProperties
                .contains(Property.GPL) || !Objects.equals(instance.isGpl(),
                        _newBuilder.isGpl()))) {
            setGpl(instance.isGpl());
        }
        return (LicenseResourceModel.Builder) this;
    }

    /**
     * Clears the value of all attributes of the builder, setting them to the initial values.
     * 
     * @return {@code this} builder for chained calls
     */
    public LicenseResourceModel.Builder clear() {
        // Resets to a fresh builder's state. Both properties become unset again, and build() fails
        // until both are set.
        final LicenseResourceModel_Builder _newBuilder = new LicenseResourceModel.Builder();
        this.name = _newBuilder.name;
        this.gpl = _newBuilder.gpl;
        this._unsetProperties.clear();
        this._unsetProperties.addAll(_newBuilder._unsetProperties);
        return (LicenseResourceModel.Builder) this;
    }

    /**
     * Builds a new {@link LicenseResourceModel licenseResourceModel}.
     * 
     * @return An immutable instance of LicenseResourceModel
     * @throws IllegalStateException
     *             If any required attributes are missing
     */
    public LicenseResourceModel build() {
        // Lists the missing properties, e.g. "Not set: [gpl]".
        Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s",
                _unsetProperties);
        return new Value(this);
    }

    /**
     * Creates an immutable copy of a {@link LicenseResourceModel licenseResourceModel} using the
     * current state of this builder. Missing attributes are allowed; their accessors throw
     * {@link UnsupportedOperationException}.
     * 
     * @return A new LicenseResourceModel instance using the current state of this builder
     */
    @VisibleForTesting
    public LicenseResourceModel buildPartial() {
        // Partial getters throw UnsupportedOperationException for unset properties, not the
        // IllegalStateException that the builder getters throw.
        return new Partial(this);
    }

    private static final class Value implements LicenseResourceModel {
        private final String name;
        private final boolean gpl;

        private Value(LicenseResourceModel_Builder from) {
            this.name = from.name;
            this.gpl = from.gpl;
        }

        /**
         * Returns the value of the {@link LicenseResourceModel#getName() name} attribute.
         * 
         * @return The value of the name attribute
         */
        @Override
        @JsonProperty("name")
        public String getName() {
            return name;
        }

        /**
         * Returns the value of the {@link LicenseResourceModel#isGpl() gpl} attribute.
         * 
         * @return The value of the gpl attribute
         */
        @Override
        @JsonProperty("gpl")
        public boolean isGpl() {
            return gpl;
        }

        @Override
        public boolean equals(Object obj) {
            // A Value is never equal to a Partial or to any other implementation of the interface,
            // even one with the same name and gpl.
            if (!(obj instanceof Value)) {
                return false;
            }
            Value other = (Value) obj;
            return Objects.equals(this.name, other.name)
                    && Objects.equals(this.gpl, other.gpl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, gpl);
        }

        @Override
        public String toString() {
            return "LicenseResourceModel{" + "name=" + name + ", gpl=" + gpl
                    + "}";
        }

    }

    private static final class Partial implements LicenseResourceModel {
        private final String name;
        private final boolean gpl;
        private final EnumSet<Property> _unsetProperties;

        Partial(LicenseResourceModel_Builder from) {
            this.name = from.name;
            this.gpl = from.gpl;
            // Cloned so that later setter calls on the builder do not change which properties this
            // instance reports as set.
            this._unsetProperties = from._unsetProperties.clone();
        }

        /**
         * Returns the value of the {@link LicenseResourceModel#getName() name} attribute.
         * 
         * @return The value of the name attribute
         * @throws UnsupportedOperationException
         *             if name is not set
         */
        @Override
        @JsonProperty("name")
        public String getName() {
            if (_unsetProperties.contains(Property.NAME)) {
                throw new UnsupportedOperationException("name not set");
            }
            return name;
        }

        /**
         * Returns the value of the {@link LicenseResourceModel#isGpl() gpl} attribute.
         * 
         * @return The value of the gpl attribute
         * @throws UnsupportedOperationException
         *             if gpl is not set
         */
        @Override
        @JsonProperty("gpl")
        public boolean isGpl() {
            if (_unsetProperties.contains(Property.GPL)) {
                throw new UnsupportedOperationException("gpl not set");
            }
            return gpl;
        }

        @Override
        public boolean equals(Object obj) {
            // The unset sets are compared too. Unset fields still hold their raw values (null or
            // false), and those values also take part in the comparison.
            if (!(obj instanceof Partial)) {
                return false;
            }
            Partial other = (Partial) obj;
            return Objects.equals(this.name, other.name)
                    && Objects.equals(this.gpl, other.gpl)
                    && Objects.equals(this._unsetProperties,
                            other._unsetProperties);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, gpl, _unsetProperties);
        }

        @Override
        public String toString() {
            // For example, with only gpl set to true this gives "partial
            // LicenseResourceModel{gpl=true}".
            return "partial LicenseResourceModel{" + COMMA_JOINER.join(
                    !_unsetProperties.contains(Property.NAME) ? ("name=" + name)
                            : null,
                    !_unsetProperties.contains(Property.GPL) ? ("gpl=" + gpl)
                            : null)
                    + "}";
        }

    }

}
