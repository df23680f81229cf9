/*
 * Loads yarn.lock through YarnLockParser and package.json through JsonFileParser for the yarn
 * collectors, turning read failures into CollectionException. buildGraph takes the direct
 * declarations from package.json, looks each up in yarn.lock by its full name and range
 * declaration, and recursively attaches the locked dependencies, reusing finished subgraphs
 * through a memo map.
 */
package com.obbevia.engine.component.yarn;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.collectors.NPMNativeCollector;
import com.obbevia.engine.component.natives.parsing.JsonFileParser;
import com.obbevia.engine.component.natives.parsing.NPMPackage;
import com.obbevia.engine.component.natives.parsing.PackageDotJson;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the yarn collectors share: reading yarn.lock and package.json, and building the graph of
 * the packages package.json declares, with the versions yarn.lock locks them to.
 */
public abstract class AbstractYarnCollector {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractYarnCollector.class);
    private static final String YARN_LOCK = "yarn.lock";
    private static final String PACKAGE_JSON = "package.json";

    protected YarnLockFile getYarnLockFile(File projectRoot) throws CollectionException {
        return YarnLockParser.parse(new File(projectRoot, YARN_LOCK));
    }

    protected PackageDotJson getPackageDotJson(File directory) throws CollectionException {
        File packageJson = new File(directory, PACKAGE_JSON);
        try (InputStream in = Files.newInputStream(packageJson.toPath())) {
            return JsonFileParser.parsePackageDotJson(in);
        } catch (FileNotFoundException | NoSuchFileException e) {
            throw new CollectionException(CollectionErrorType.IO, "Cannot find " + packageJson).initCause(e);
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.PARSE,
                    "Couldn't parse " + packageJson + ": " + e.getMessage()).initCause(e);
        }
    }

    /**
     * Adds to the root the packages package.json declares (development ones too, unless SCOPE
     * asks for production only), each with the packages it depends on in turn. A declaration
     * yarn.lock has no entry for is skipped, and a dependency cycle is cut where it closes.
     */
    protected LibraryGraphContainer buildGraph(ImmutableMap<String, Object> attributes, LibraryGraph.Builder root,
            PackageDotJson packageDotJson, YarnLockFile yarnLockFile) throws CollectionException {
        // Copies the list so adding optional and development packages leaves the PackageDotJson
        // unchanged; peer dependencies are not added as direct packages.
        List<NPMPackage> directs = new ArrayList<>(packageDotJson.getDependencies());
        directs.addAll(packageDotJson.getOptionalDependencies());
        // Any scope value other than PRODUCTION brings in devDependencies.
        if (NPMNativeCollector.scope(attributes) != NPMNativeCollector.Scope.PRODUCTION) {
            directs.addAll(packageDotJson.getDevDependencies());
        }

        // built memoizes finished subgraphs by declaration, so a package required from many places
        // is built once and its LibraryGraph reused; inProgress holds the declarations on the
        // current recursion path.
        Map<String, LibraryGraph> built = new HashMap<>();
        Set<String> inProgress = new HashSet<>();
        for (NPMPackage direct : directs) {
            LibraryGraph graph = toGraph(direct, yarnLockFile.getYarnPackages(), built, inProgress);
            if (graph != null) {
                root.withDirect(graph);
            }
        }
        return new LibraryGraphContainer.Builder().withGraph(root.build()).build();
    }

    private static LibraryGraph toGraph(NPMPackage npmPackage, Map<String, YarnPackage> lockedPackages,
            Map<String, LibraryGraph> built, Set<String> inProgress) {
        String declaration = YarnPackage.getFullDeclaration(npmPackage.getName(), npmPackage.getVersionDeclared());
        // Memo hits return before the lock lookup; e.g. two parents that both require
        // lodash@^4.17.10 get the same graph object.
        if (built.containsKey(declaration)) {
            return built.get(declaration);
        }
        YarnPackage locked = lockedPackages.get(declaration);
        if (locked == null) {
            LOGGER.debug("{} has no entry in {}, skipping it", declaration, YARN_LOCK);
            return null;
        }
        // add returns false when the declaration is already on the path: with a requiring b
        // requiring a, the inner a returns null, so b is built without the edge back to a.
        if (!inProgress.add(declaration)) {
            return null;
        }

        LibraryGraph.Builder builder = new LibraryGraph.Builder()
                .withFilename(YARN_LOCK)
                .withCoords(new Coords.Builder()
                        .withCoordinateType(CoordinateType.NPM)
                        .withCoordinate1(npmPackage.getName())
                        .withVersion(locked.getVersion())
                        .build());
        // Regular and optional locked dependencies become children; the lock's peer and
        // development entries are not followed.
        List<NPMPackage> dependencies = new ArrayList<>(locked.getDependencies());
        dependencies.addAll(locked.getOptionalDependencies());
        for (NPMPackage dependency : dependencies) {
            LibraryGraph graph = toGraph(dependency, lockedPackages, built, inProgress);
            if (graph != null) {
                builder.withDirect(graph);
            }
        }

        // Removing it before memoizing lets a later, unrelated path reach this declaration through
        // the memo instead of being taken for a cycle.
        inProgress.remove(declaration);
        LibraryGraph graph = builder.build();
        built.put(declaration, graph);
        return graph;
    }
}
