package com.obbevia.analysis.utils;

import java.io.IOException;
import java.util.Optional;

import org.objectweb.asm.ClassReader;

/**
 * Takes each class of a jar stream; a returned exception stops the reading and is thrown.
 */
@FunctionalInterface
public interface JarStreamConsumer {

  Optional<IOException> apply(ClassReader classReader);
}
