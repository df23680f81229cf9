package com.obbevia.engine.component;

import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * One instance must not run collect from several threads at the same time. The annotation only
 * documents this and does not enforce it.
 */
@NotThreadSafe
public interface ComponentEngine {
    /**
     * Get the name of this {@link ComponentEngine}.
     */
    String getName();

    /**
     * Perform the collection.
     * @return The result of this collection.
     */
    CollectionResult collect() throws CollectionException;

    List<String> getCollectorsList();

}
