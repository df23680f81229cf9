/*
 * Typed value holder whose kind checks each default to false unless overridden.
 */
package com.obbevia.sgl.lang.expr;

public interface Value<T> {
  T getValue();

  default boolean isString() {
    return false;
  }

  default boolean isInteger() {
    return false;
  }

  default boolean isDate() {
    return false;
  }
}
