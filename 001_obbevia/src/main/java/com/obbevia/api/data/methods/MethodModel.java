package com.obbevia.api.data.methods;

import javax.annotation.Nullable;

/**
 * Identifies a method by its module (may be absent), class, name and descriptor.
 */
public interface MethodModel {

    @Nullable
    String getModuleName();

    String getClassName();

    String getMethodName();

    @Nullable
    String getDescriptor();
}
