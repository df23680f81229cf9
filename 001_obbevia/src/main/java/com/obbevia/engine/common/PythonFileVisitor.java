package com.obbevia.engine.common;

import com.google.common.collect.ImmutableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds Python sources.
 */
public final class PythonFileVisitor {

    private static final Logger LOGGER = LoggerFactory.getLogger(PythonFileVisitor.class);

    private PythonFileVisitor() {
    }

    /**
     * @return a new visitor keeping the ".py" files of a walk
     */
    public static FileTypeVisitor getVisitor() {
        return new FileTypeVisitor(ImmutableSet.of(".py"), ImmutableSet.of(), LOGGER);
    }
}
