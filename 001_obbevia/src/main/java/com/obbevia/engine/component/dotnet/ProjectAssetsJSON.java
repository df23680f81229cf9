/*
 * Reads a .NET project assets JSON file into two views: the resolved library targets grouped by
 * library name, and the names of directly declared dependencies. Jackson builds the object through
 * the static mapper and sends the "targets" and "project" properties into private setters that
 * flatten the nested raw maps. Other properties are ignored. The getters hand out immutable copies
 * of the two collections.
 */
package com.obbevia.engine.component.dotnet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectAssetsJSON {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ProjectAssetsJSON fromFile(Path file) throws IOException {
        return MAPPER.readValue(file.toFile(), ProjectAssetsJSON.class);
    }

    /**
     * Keyed by library name, with one entry for each framework and version under which that name
     * was resolved.
     */
    private Map<String, Set<ProjectTarget>> targets = new HashMap<>();

    private Set<String> directs = new HashSet<>();

    @JsonProperty("targets")
    private void setTargets(Map<String, Map<String, Map<String, Object>>> rawTargetMap) {
        // The raw shape is framework -> "name/version" -> details, and it is flattened into one
        // name-keyed entry per library per framework.
        targets = rawTargetMap.entrySet().stream().flatMap(entry -> {
                    String dotNetVersion = entry.getKey();
                    Map<String, Map<String, Object>> libraryTargetMap = entry.getValue();
                    return libraryTargetMap.entrySet().stream().map(stringMapEntry -> {
                        String libraryNameAndVersion = stringMapEntry.getKey();
                        Map<String, Object> details = stringMapEntry.getValue();
                        // Keys are split at the slash, so "Foo/1.2.0" gives name Foo and version
                        // 1.2.0. Each key needs at least one slash for tokens[1] to exist.
                        String[] tokens = libraryNameAndVersion.split("/");
                        LibraryVersion libraryVersion = new LibraryVersion(tokens[0], tokens[1]);
                        String type = (String) details.get("type");
                        // Values are the lowest versions of the declared ranges; each dependency
                        // takes the version resolved in this framework, when there is one. An
                        // entry without "dependencies" gets an empty set.
                        Map<String, String> depsMap = (Map<String, String>) details.get("dependencies");
                        Set<LibraryVersion> dependencies = new HashSet<>();
                        if (depsMap != null) {
                            // Matching on the name plus "/" keeps a dependency Foo from picking up
                            // a resolved "Foo.Core/2.0.0" key.
                            dependencies.addAll(depsMap.entrySet().stream().map(nameAndVersionEntry ->
                                    new LibraryVersion(nameAndVersionEntry.getKey(), libraryTargetMap.keySet().stream()
                                            .filter(key -> key.startsWith(nameAndVersionEntry.getKey() + "/"))
                                            .map(key -> key.split("/")[1])
                                            .findFirst().orElse(nameAndVersionEntry.getValue()))
                            ).collect(Collectors.toSet()));
                        }
                        // The key holds the name alone, so Foo under two frameworks gives two
                        // entries with the same key, and the merge function below joins them.
                        return new AbstractMap.SimpleEntry<>(libraryVersion.getName(),
                            Collections.singleton(new ProjectTarget(dotNetVersion, libraryVersion, type, dependencies))
                        );
                    });
                }).collect(Collectors.toMap(
                        Map.Entry::getKey, Map.Entry::getValue, (set1, set2) -> {
                            // The sets on either side may be immutable singletons, so the union
                            // goes into a fresh set.
                            Set<ProjectTarget> combined = new HashSet<>(set1);
                            combined.addAll(set2);
                            return combined;
                        }
                ));
    }

    @JsonProperty("project")
    private void setDirects(Map<String, Object> rawProjectMap) {
        // Only names are kept. Versions and other details of direct dependencies are dropped, and
        // duplicates from the two sources collapse in the set.
        Map<String, Map<String, Object>> dependenciesMap =
                (Map<String, Map<String, Object>>) rawProjectMap.get("dependencies");
        if (dependenciesMap != null) {
            directs.addAll(dependenciesMap.entrySet().stream()
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet()));
        }
        // Unlike "dependencies", "frameworks" is expected to be present, because the forEach below
        // runs on it without a null check.
        Map<String, Object> frameworksMap = (Map<String, Object>) rawProjectMap.get("frameworks");
        frameworksMap.forEach((dotNetVersion, value) -> {
            Map<String, Object> frameworkDependenciesMap = (Map<String, Object>) value;
            Map<String, Map<String, Object>> nestedDependenciesMap =
                    (Map<String, Map<String, Object>>) frameworkDependenciesMap.get("dependencies");
            if (nestedDependenciesMap != null) {
                directs.addAll(nestedDependenciesMap.entrySet().stream()
                        .map(Map.Entry::getKey)
                        .collect(Collectors.toSet()));
            }
        });
    }

    /**
     * Copies on each call, so callers cannot alter the parsed state.
     */
    public ImmutableMap<String, Set<ProjectTarget>> getTargets() {
        return ImmutableMap.copyOf(targets);
    }

    public ImmutableSet<String> getDirects() {
        return ImmutableSet.copyOf(directs);
    }

}
