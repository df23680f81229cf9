/*
 * Identifies one vulnerable method as an immutable MethodModel, built through the nested Builder,
 * which Jackson also uses for JSON. The builder's setters and mergeFrom store values as given.
 * Only build() enforces that the class and method names are present; module name and descriptor
 * may stay null, and buildPartial() skips every check. equals and hashCode compare all four
 * fields, the nullable ones too. So the same method with and without a descriptor makes two
 * unequal values.
 */
package com.obbevia.api.data.methods;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A vulnerable method found in a library instance, one element of an
 * {@link InstanceVulnMethodUpload}. Jackson builds instances through Builder.
 */
@JsonDeserialize(builder = InstanceVulnMethod.Builder.class)
@Immutable
public final class InstanceVulnMethod implements MethodModel {

    /**
     * Null when the method has no module; equals treats two nulls as equal.
     */
    private final String moduleName;

    private final String className;

    private final String methodName;

    /**
     * Optional; when null, equals can still match another value only if its descriptor is null
     * too.
     */
    private final String descriptor;

    /**
     * build() needs a class and a method name; buildPartial() does not.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private String moduleName;
        private String className;
        private String methodName;
        private String descriptor;

        public Builder withModuleName(@Nullable String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder withClassName(String className) {
            this.className = className;
            return this;
        }

        public Builder withMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public Builder withDescriptor(@Nullable String descriptor) {
            this.descriptor = descriptor;
            return this;
        }

        /**
         * Overwrites all four fields, nulls included, rather than keeping values already set.
         */
        public Builder mergeFrom(InstanceVulnMethod value) {
            moduleName = value.moduleName;
            className = value.className;
            methodName = value.methodName;
            descriptor = value.descriptor;
            return this;
        }

        /**
         * Copies the other builder's current values; later changes to either builder do not affect
         * the other.
         */
        public Builder mergeFrom(Builder builder) {
            moduleName = builder.moduleName;
            className = builder.className;
            methodName = builder.methodName;
            descriptor = builder.descriptor;
            return this;
        }

        /**
         * Throws a NullPointerException whose message names the first missing field, checking the
         * class name before the method name.
         */
        public InstanceVulnMethod build() {
            Objects.requireNonNull(className, "className");
            Objects.requireNonNull(methodName, "methodName");
            return new InstanceVulnMethod(this);
        }

        public InstanceVulnMethod buildPartial() {
            return new InstanceVulnMethod(this);
        }
    }

    private InstanceVulnMethod(Builder builder) {
        this.moduleName = builder.moduleName;
        this.className = builder.className;
        this.methodName = builder.methodName;
        this.descriptor = builder.descriptor;
    }

    @Override
    @Nullable
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getMethodName() {
        return methodName;
    }

    @Override
    @Nullable
    public String getDescriptor() {
        return descriptor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so this instanceof check accepts exactly this class.
        if (!(o instanceof InstanceVulnMethod)) {
            return false;
        }
        final InstanceVulnMethod that = (InstanceVulnMethod) o;
        return Objects.equals(moduleName, that.moduleName) &&
                Objects.equals(className, that.className) &&
                Objects.equals(methodName, that.methodName) &&
                Objects.equals(descriptor, that.descriptor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(moduleName, className, methodName, descriptor);
    }

    @Override
    public String toString() {
        // Joins the fields with colons and prints a missing one as "null", for example
        // InstanceVulnMethod{null:Foo:bar:null} for a method with no module or descriptor.
        return "InstanceVulnMethod{" + moduleName + ":" + className + ":" + methodName + ":" + descriptor + "}";
    }
}
