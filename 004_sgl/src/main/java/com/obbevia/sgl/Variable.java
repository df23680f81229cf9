/*
 * A variable vertex result tagged "variable" in JSON. Nine string fields identify it: library
 * coordinates and version, then module, class, method, descriptor and variable name. Equality,
 * hashing and printing all use the same nine fields, in the same order.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A variable vertex: a named variable of one method.
 */
public class Variable implements Vertex {

    /**
     * The fixed JSON tag for this kind of vertex.
     */
    @JsonProperty
    private final String type = "variable";
    @JsonProperty
    private final String language;
    @JsonProperty
    private final String coord1;
    @JsonProperty
    private final String coord2;
    @JsonProperty
    private final String version;
    /**
     * The JSON key is snake_case, unlike the Java field name. The constructor parameter carries
     * the same key, so writing and reading the JSON agree.
     */
    @JsonProperty("module_name")
    private final String moduleName;
    /**
     * Same snake_case pairing as module_name: the constructor parameter has the identical key.
     */
    @JsonProperty("class_name")
    private final String className;
    /**
     * Same snake_case pairing as module_name: the constructor parameter has the identical key.
     */
    @JsonProperty("method_name")
    private final String methodName;
    @JsonProperty
    private final String descriptor;
    @JsonProperty
    private final String name;

    /**
     * Each parameter's JSON name matches the name its field is written under, so Jackson can
     * rebuild the object from its own output. Any field may be null.
     */
    public Variable(@JsonProperty("language") final String language,
                    @JsonProperty("coord1") final String coord1,
                    @JsonProperty("coord2") final String coord2,
                    @JsonProperty("version") final String version,
                    @JsonProperty("module_name") final String moduleName,
                    @JsonProperty("class_name") final String className,
                    @JsonProperty("method_name") final String methodName,
                    @JsonProperty("descriptor") final String descriptor,
                    @JsonProperty("name") final String name) {
        this.language = language;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.version = version;
        this.moduleName = moduleName;
        this.className = className;
        this.methodName = methodName;
        this.descriptor = descriptor;
        this.name = name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Variable that = (Variable) o;
        // All nine fields must match. The same variable name in a method with a different
        // descriptor gives a different vertex, so variables of overloaded methods stay distinct.
        return Objects.equals(language, that.language) &&
            Objects.equals(coord1, that.coord1) &&
            Objects.equals(coord2, that.coord2) &&
            Objects.equals(version, that.version) &&
            Objects.equals(moduleName, that.moduleName) &&
            Objects.equals(className, that.className) &&
            Objects.equals(methodName, that.methodName) &&
            Objects.equals(descriptor, that.descriptor) &&
            Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal variables fall into the same
        // hash bucket.
        return Objects.hash(language, coord1, coord2, version, moduleName, className, methodName, descriptor, name);
    }

    @Override
    public String toString() {
        // Prints the nine fields in a fixed order under their JSON keys, for example
        // variable(language:'java', …, descriptor:'(I)V', name:'x'). Nulls print as null without
        // quotes.
        final StringBuffer sb = new StringBuffer("variable(");
        sb.append("language:").append(Utility.quoteString(language));
        sb.append(", coord1:").append(Utility.quoteString(coord1));
        sb.append(", coord2:").append(Utility.quoteString(coord2));
        sb.append(", version:").append(Utility.quoteString(version));
        sb.append(", module_name:").append(Utility.quoteString(moduleName));
        sb.append(", class_name:").append(Utility.quoteString(className));
        sb.append(", method_name:").append(Utility.quoteString(methodName));
        sb.append(", descriptor:").append(Utility.quoteString(descriptor));
        sb.append(", name:").append(Utility.quoteString(name));
        sb.append(')');
        return sb.toString();
    }
}
