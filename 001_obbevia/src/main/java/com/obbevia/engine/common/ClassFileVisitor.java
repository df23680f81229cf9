package com.obbevia.engine.common;

import com.google.common.collect.ImmutableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds compiled Java classes.
 */
public final class ClassFileVisitor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClassFileVisitor.class);

    private ClassFileVisitor() {
    }

    /**
     * @return a new visitor keeping the ".class" files of a walk
     */
    public static FileTypeVisitor getVisitor() {
        return new FileTypeVisitor(ImmutableSet.of(".class"), ImmutableSet.of(), LOGGER);
    }
}
