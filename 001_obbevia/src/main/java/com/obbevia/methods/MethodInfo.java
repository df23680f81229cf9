package com.obbevia.methods;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A method named by its module (may be null), class, method name and descriptor. Read from JSON
 * as a {@link MethodInfoImpl}.
 */
@JsonDeserialize(as = MethodInfoImpl.class)
public interface MethodInfo {

  String getModuleName();

  String getClassName();

  String getMethodName();

  String getDesc();
}
