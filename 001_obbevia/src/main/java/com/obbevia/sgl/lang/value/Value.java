/*
 * Contract for generic value wrappers. of() picks the implementation from the runtime type
 * (String, Integer or Date), and each is-check defaults to false so an implementation overrides
 * only its own.
 */
package com.obbevia.sgl.lang.value;

import java.util.Date;

public interface Value<T> {

    public static Value<?> of(Object obj) {
        if (obj instanceof String) {
            return SGLString.of((String) obj);
        } else if (obj instanceof Integer) {
            return SGLInteger.of((Integer) obj);
        } else if (obj instanceof Date) {
            return SGLDate.of((Date) obj);
        } else {
            // Any other type ends here, and so does null, because it fails every instanceof test.
            throw new RuntimeException("invalid value " + obj);
        }
    }

    default boolean isString() {
        return false;
    }

    default boolean isInteger() {
        return false;
    }

    default boolean isDate() {
        return false;
    }

    T getValue();
}
