/*
 * Builds the dependency graphs for a Composer project from its parsed composer.lock, using
 * composer.json only to decide which packages are top level. The direct names are gathered first,
 * then every lock package is turned into coordinates. With no direct names, each lock package
 * becomes its own childless graph. Otherwise, graphs are built recursively from the composer.json
 * names by following the lock's require lists.
 */
package com.obbevia.engine.component.composer;

import com.obbevia.engine.component.CollectionException;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class ComposerCollectorUtils {
    
    /**
     * noDev drops both the require-dev names from composer.json and the packages-dev entries from
     * the lock. A composer.json that fails to parse throws rather than falling back to the flat
     * list.
     */
    public static Set<LibraryGraph> libraryGraphsFromLockFileAndJsonIfItExists(Logger logger, String filename, boolean noDev,
                                                ComposerLock composerLock, Path composerJsonFile) throws CollectionException {
        Set<LibraryGraph> graphs = new HashSet<>();
        Set<String> directsInComposerJson = ComposerCollectorUtils.maybeGetDirectsFromComposerJson(logger, noDev, composerJsonFile);
        Map<String, Coords> composerLockPackageCoordsMap = ComposerParser.composerLockPackagesToCoords(noDev, composerLock);

        if(directsInComposerJson.isEmpty()) {
            // A direct is any dependency specified in the composer.json file,
            // without which this method would classify everything in composer.lock as a "direct"
            // even the indirects
            logger.debug("no direct dependencies found in composer.json. Either file does not exist or file is empty. Returning all packages found in composer.lock as directs.");
            // Each coordinate becomes a graph with no children, so the result is flat.
            graphs.addAll(ComposerParser.coordsToDirects(filename, composerLockPackageCoordsMap.values()));
        } else {
            // Names from composer.json with no lock entry, such as a platform requirement like
            // php, are skipped during graph building.
            Map<String, ComposerLockPackage> composerLockPackagesMap = ComposerParser.composerLockPackagesToMap(noDev, composerLock);
            // The fresh empty set is the cycle guard shared through the whole recursion.
            graphs.addAll(ComposerParser.composerPackagesToGraphs(noDev, filename, directsInComposerJson,
                    composerLockPackageCoordsMap, composerLockPackagesMap, new HashSet<>()));
        }

        return graphs;
    }

    private static Set<String> maybeGetDirectsFromComposerJson(Logger logger, boolean noDev, Path composerJsonFile) throws CollectionException {
        Set<String> directPackageNames = new HashSet<>();
        // A missing file gives an empty set, which sends the caller down the flat branch; a file
        // with no require entries does the same.
        if(Files.exists(composerJsonFile)) {
            ComposerJson composerJson = ComposerParser.parseComposerJsonFile(composerJsonFile);
            directPackageNames.addAll(composerJson.getRequires().keySet());
            if (!noDev) {
                directPackageNames.addAll(composerJson.getRequireDevs().keySet());
            }
        } else {
            logger.debug("{} does not exist.", composerJsonFile);
        }
        return directPackageNames;
    }
}
