/*
 * Marks every kind of value an evaluation can return and tells Jackson how to pick the concrete
 * class when it reads JSON. The value of the "type" property names the subtype, so each new result
 * kind needs its own entry below with a unique name.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The type id is written and read as a plain property named "type" inside the object itself.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        // Example: an object with type "library_hash" is read as a LibraryHash, and a type name
        // that is not listed here makes Jackson fail.
        @Type(value = Library.class, name = "library"),
        @Type(value = LibraryHash.class, name = "library_hash"),
        @Type(value = Method.class, name = "method"),
        @Type(value = SglClass.class, name = "class"),
        @Type(value = Vulnerability.class, name = "vulnerability"),
        @Type(value = Numeric.class, name = "numeric"),
        @Type(value = SglString.class, name = "string"),
        @Type(value = SglPath.class, name = "path"),
        @Type(value = File.class, name = "file"),
        @Type(value = MethodHash.class, name = "method_hash"),
        @Type(value = VersionRange.class, name = "version_range"),
        @Type(value = EdgeResult.class, name = "edge"),
        @Type(value = Hash.class, name = "hash"),
        @Type(value = SglList.class, name = "list"),
        @Type(value = License.class, name = "license"),
        @Type(value = SglDate.class, name = "date"),
        @Type(value = VulnerabilitySource.class, name = "vulnerability_source"),
        @Type(value = Variable.class, name = "variable")
})
public interface Result {}
