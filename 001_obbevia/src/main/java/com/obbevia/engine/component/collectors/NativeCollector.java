package com.obbevia.engine.component.collectors;

import com.obbevia.api.data.analytics.CollectorData;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.CollectionResult;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

public interface NativeCollector {

    /**
     * Human-readable collector name
     */
    String getName();

    /**
     * Returns true if the scanner supports the file/directory or false otherwise.
     * <p>
     * Can be either the root directory or a particular file
     */
    boolean supports(File file);

    /**
     * Returns a list of regular expressions to use when
     * searching for files of interest
     */
    Set<Pattern> patternsOfInterest();

    /**
     * Returns true if the scanner is able execute in its current
     * environment (e.g., you have maven installed) or false otherwise
     */
    boolean systemIsReady(File file);

    /**
     * Returns true if this scanner may be used to determine which methods
     * within the identified packages may be used in the project
     */
    boolean isMethodsSupported(File file);

    /**
     * Collects data for consumption by the ObbeVia backend 
     */
    @Nonnull
    LibraryGraphContainer collect(File file) throws CollectionException;

    /**
     * Returns details about how the collector came to its conclusions 
     */
    @Nonnull
    CollectorData getCollectorData();

    /**
     * Override to provide helpful advice to user if collection fails
     */
    default Optional<CollectionResult.Advice> adviseOnFailure() {
        // By default there is no advice. Collectors with nothing specific to say on failure need
        // not override this.
        return Optional.empty();
    }

}
