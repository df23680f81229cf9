/*
 * Pairs a Type with a numeric id, and Jackson writes and reads it as a single string such as
 * "obbevia-17". toString builds that form and valueOf parses it back; equality covers both parts.
 */
package com.obbevia.api.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class OrgIdentifier {

    public enum Type {
        OBBEVIA,
        VERACODE
    }

    private final static String DELIMITER = "-";

    private final Type type;
    private final long id;

    public static OrgIdentifier of(Type type, long id) {
        return new OrgIdentifier(type, id);
    }

    private OrgIdentifier(Type type, long id) {
        this.type = type;
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    @JsonValue
    @Override
    public String toString() {
        // The lowercased type, a dash, then the id: OBBEVIA with id 17 becomes "obbevia-17".
        return type.toString().toLowerCase() + DELIMITER + this.id;
    }

    @JsonCreator
    public static OrgIdentifier valueOf(String identifier) {
        // A limit of 2 splits only at the first dash, so "obbevia-17" gives ["obbevia", "17"] and
        // a minus sign in the id stays in the second part.
        String[] str = identifier.split(DELIMITER, 2);
        if (str.length == 2) {
            Type type = EnumUtils.getEnum(Type.class, str[0].toUpperCase());
            // -1 marks a parse failure, so an id of -1 is rejected along with non-numeric ones.
            // The type is matched case-insensitively through toUpperCase.
            long id = NumberUtils.toLong(str[1], -1);
            if (type != null && id != -1) {
                return new OrgIdentifier(type, id);
            }
        }

        // Reached by a string with no dash, an unknown type, or a bad id.
        throw new IllegalStateException("Unable to parse identifier into component parts: " + identifier);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrgIdentifier that = (OrgIdentifier) o;
        return id == that.id &&
                type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }
}
