package com.obbevia.engine.component.natives.parsing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.component.CollectionException;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a JSON npm dependency tree into a LibraryGraph. It works in two passes so that npm cycles
 * are cut rather than carried into the graph.
 */
public final class NPMTreeParser {

  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class NPMDependency {

    // name may not be present at this level
    @JsonProperty
    private String name;

    @JsonProperty
    private String version;

    /**
     * Defaults to false when absent. Missing nodes are recorded as dependencies, but they are
     * never descended into.
     */
    @JsonProperty
    private boolean missing;

    // filled from "requires" through setRequires
    private Map<String,String> requires = Maps.newHashMap();

    @JsonProperty // dependencies in the JSON mapped into this
    private Map<String,NPMDependency> dependencies = Maps.newHashMap();

    /**
     * "requires" may be an object of name to version, or a scalar such as true. The Deserializer
     * maps both to a Map.
     */
    @JsonProperty("requires")
    @JsonDeserialize(using = Deserializer.class)
    public void setRequires(Map<String,String> requires) {
      this.requires = requires;
    }

    private static class Deserializer extends JsonDeserializer<Map<String,String>> {

      private static final TypeReference<Map<String,String>> DEPENDENCY_VERSION_MAP =
          new TypeReference<Map<String,String>>() {};

      @Override
      public Map<String,String> deserialize(JsonParser parser,
                                            DeserializationContext context) throws IOException {
        // Only an object needs reading through to its END_OBJECT. A scalar is a single token and
        // is already consumed.
        if (JsonToken.START_OBJECT.equals(parser.getCurrentToken())) {
          return MAPPER.readValue(parser, DEPENDENCY_VERSION_MAP);
        } else { // Just get here if requires is not an object, e.g. "requires": true.
          return Maps.newHashMap();
        }
      }
    }

  }

  /**
   * Also used by the nested Deserializer for "requires" objects.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final Logger LOGGER = LoggerFactory.getLogger(NPMTreeParser.class);

  public static LibraryGraph parse(String filename, String jsonTree) throws CollectionException {
    return new NPMTreeParser().parseFile(filename, jsonTree);
  }

  private NPMTreeParser() {
  }

  private LibraryGraph parseFile(String filename, String jsonTree) throws CollectionException {
    // Any exception from parsing or graph building is rethrown as a CollectionException carrying
    // the raw tree.
    try {
      // parse the tree
      return toLibraryGraph(filename, MAPPER.readValue(jsonTree, NPMDependency.class));
    } catch (Exception ex) {
      throw new CollectionException(
              CollectionErrorType.PACKAGE_MANAGER, "Invalid NPM dependency tree", jsonTree, ex);
    }
  }

  /**
   * Builds a library graph from the NPM depenency tree.
   *
   * We separate out the process as two passes.  The first pass builds a global set of
   * transitive dependencies.  The second pass takes the resulting global set and starts
   * from the direct dependencies (those no other node depends on) to build the actual graph.
   * We need to do it in this manner because NPM allows for circular dependencies, which are a
   * no-no in the world of the LibraryGraph.  So we do our best and just cut some of the
   * edges.
   *
   * Note that in most cases, what appears to be circular is not really circular.  NPM
   * allows for graphs that look somewhat like:
   *
   *    A
   *   / \
   *  B   C
   *   \ / \
   *    D   E
   *   / \ / \
   *      F   G
   *
   * Where we may encounter A -&gt; B -&gt; D -&gt; F and then encounter A -&gt; C -&gt;
   * D -&gt; F which looks like a circular reference due to the shared node D.
   */
  private LibraryGraph toLibraryGraph(String filename, NPMDependency root) {
    // Maps each node to its direct dependencies, merged from every place it appears. The
    // transitive set collects every node that some other node lists.
    final Map<Coords,Set<Coords>> globalDependencies = Maps.newHashMap();
    final Set<Coords> transitive = Sets.newHashSet();

    // pass one build the dependency tree
    for (Map.Entry<String, NPMDependency> e : root.dependencies.entrySet()) {
      // Top-level entries that are missing or have a blank version are dropped entirely.
      if (isInstalledAndhasValidVersion(e.getValue())) {
        flatten(e.getKey(), e.getValue(), new HashSet<>(), globalDependencies, transitive);
      }
    }

    // pass two build the graph, starting only from nodes that nothing else depends on
    final Set<Coords> direct = new HashSet<>(globalDependencies.keySet());
    // Example: for A to B, direct is {A}. If A and B also require each other, both are transitive
    // and direct is empty, so neither appears.
    direct.removeAll(transitive);

    LibraryGraph.Builder builder = new LibraryGraph.Builder().withFilename(filename);

    // if we can build a root node, then do it
    if (!Strings.isNullOrEmpty(root.name) && !Strings.isNullOrEmpty(root.version)) {
      builder.withCoords(coords(root.name, root.version));
    }

    for (Coords coords : direct) {
      // Each direct node gets a fresh seen set and cache, so a subtree shared by two direct nodes
      // is built once per node.
      final Optional<LibraryGraph> subgraph =  rebuildGraph(filename,
                                                            coords,
                                                            new HashSet<>(),
                                                            globalDependencies,
                                                            new HashMap<>());
      if (subgraph.isPresent()) {
        builder.withDirect(subgraph.get());
      }
    }

    return builder.build();
  }


  /**
   * Just builds the globalDependencies sets used for the second pass.  What is built here
   * has the potential for cycles, but that's okay.
   *
   * @param name describes the node in a dependencies
   * @param node describes the node without its name in dependencies
   * @param seen the set of nodes being processed in the path to this node
   * @param globalDependencies will be updated with the transitive dependencies of this node
   * @param transitive updated to mark any node has a transitive dependency
   */
  private void flatten(String name,
                       NPMDependency node,
                       Set<Coords> seen,
                       Map<Coords,Set<Coords>> globalDependencies,
                       Set<Coords> transitive) {
    // Identity is name plus version, so two installed versions of a package are separate nodes.
    final Coords c = coords(name, node.version);

    // already on the current path, so this is a cycle
    if (seen.contains(c)) {
      return;
    }

    // mark this node as part of the current path
    seen.add(c);

    // the direct dependencies of this node
    Set<Coords> deps;

    // If we have established the direct dependencies of this package for a previously
    // established root, then re-use those
    if (globalDependencies.containsKey(c)) {
      // Reusing the stored set means this visit adds to what earlier visits recorded.
      deps = globalDependencies.get(c);
    }

    // otherwise we need to create our own set of unique
    // references to all of our (direct) dependencies
    else {
      deps = Sets.newHashSet();
    }

    // record everything this node requires
    for (Map.Entry<String, String> e : node.requires.entrySet()) {
      // These versions are whatever string "requires" holds. If one does not equal an installed
      // version, the node has no entry of its own and is rebuilt as a leaf.
      deps.add(coords(e.getKey(), e.getValue()));
    }

    // and every nested dependency, whether installed or not
    for (Map.Entry<String, NPMDependency> e : node.dependencies.entrySet()) {
      // A missing nested dependency may have a null version here. rebuildGraph skips it later.
      deps.add(coords(e.getKey(), e.getValue().version));
    }

    // establish us in the global dependency map
    globalDependencies.put(c, deps);

    // mark every node we know we depend on as a transitive
    transitive.addAll(deps);

    // and then process the installed nested dependencies
    for (Map.Entry<String, NPMDependency> e : node.dependencies.entrySet()) {
      if (isInstalledAndhasValidVersion(e.getValue())) {
        flatten(e.getKey(), e.getValue(), seen, globalDependencies, transitive);
      }
    }

    // and leave the current path
    seen.remove(c);
  }

  /**
   * Returns an optionally present library graph.  A cycle will result in
   * an absent node.  Due to the structure of the NPM dependency tree, there
   * will be many cases where the second occurence will be listed as a cycle here
   * and contain no children.
   */
  private Optional<LibraryGraph> rebuildGraph(String filename,
                                              Coords coords,
                                              Set<Coords> seen,
                                              Map<Coords,Set<Coords>> globalDependencies,
                                              Map<Coords,LibraryGraph> cache) {

    // this should only occur when we encounter a true cycle
    if (seen.contains(coords)) {
      return Optional.absent();
    }
    seen.add(coords);

    // if we've created it already, then we reuse it
    final LibraryGraph result;

    if (cache.containsKey(coords)) {
      // A cached subgraph is reused as is. Children cut as a cycle on its first build stay absent
      // wherever it is reused.
      result = cache.get(coords);
    }

    // otherwise we need to establish the graph ourselves
    else {
      final LibraryGraph.Builder builder = new LibraryGraph.Builder()
            .withFilename(filename)
            .withCoords(coords);

      // and the graph build
      final Set<Coords> deps = globalDependencies.getOrDefault(coords, Collections.emptySet());
      for (Coords dep : deps) {
        // likely dependencies which were not installed
        if (!hasValidVersion(dep)) {
          continue;
        }

        // only build what we could actually build
        final Optional<LibraryGraph> child = rebuildGraph(filename,
                                                          dep,
                                                          seen,
                                                          globalDependencies,
                                                          cache);
        if (child.isPresent()) {
          builder.withDirect(child.get());
        }
      }
      // we now have a graph to return ...
      result = builder.build();

      // and cache the graph for later use
      cache.put(coords, result);
    }

    // when we unwind, we mark ourselves as not being
    // processed
    seen.remove(coords);

    return Optional.of(result);
  }

  private static boolean hasValidVersion(Coords coords) {
      return coords.getVersion() != null;
  }

  private static boolean isInstalledAndhasValidVersion(NPMDependency npmDependency) {
    // A node is descended only when it is not marked missing and its version is non-blank.
    return !npmDependency.missing && StringUtils.isNotBlank(npmDependency.version);
  }

  private static Coords coords(String name, String version) {
    return new Coords.Builder()
        .withCoordinateType(CoordinateType.NPM)
        .withCoordinate1(name).withVersion(version).build();
  }

}
