/*
 * Holds a parsed Gemfile.lock and turns it into a library graph. The constructor flattens the
 * specs of every source into one list and indexes them by gem name. When no DEPENDENCIES entries
 * were given, it derives the roots from the specs that no other spec requires. graph then builds
 * one direct child per root through buildComponent, which recurses through requirements and
 * memoizes results in graphCache, so the instance carries mutable state after construction.
 */
package com.obbevia.engine.component.gem;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obbevia.api.data.evidence.Coordinates;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a Gemfile.lock file.
 */
public class GemfileDotLock {

  static class Builder {

    private List<Source> sources = Lists.newArrayList();
    private List<String> platforms = Lists.newArrayList();
    /**
     * Maps root coordinates to the line they appeared on. A repeated coordinate keeps the last
     * line.
     */
    private Map<Coordinates, Integer> dependencies = Maps.newHashMap();

    public Builder withSource(Source source) {
      this.sources.add(source);
      return this;
    }

    public Builder withPlatform(String platform) {
      this.platforms.add(platform);
      return this;
    }

    public Builder withDependencies(Coordinates coordinates, Integer lineNumber) {
      dependencies.put(coordinates, lineNumber);
      return this;
    }

    public GemfileDotLock build() {
      return new GemfileDotLock(this);
    }
  }

  private final ImmutableList<GemSpec> gems;
  private final ImmutableMultimap<String, GemSpec> gemMap;
  private final ImmutableList<String> platforms;
  private final ImmutableMap<Coordinates, Integer> dependencies;

  /**
   * Keyed by full coordinates, including the version text, while specs are found by name alone.
   */
  private final Map<Coordinates, LibraryGraph> graphCache = new HashMap<>();

  public GemfileDotLock(Builder builder) {
    ImmutableList.Builder<GemSpec> gemsBuilder = ImmutableList.builder();
    for (Source source : builder.sources) {
      gemsBuilder.addAll(source.getGems());
    }
    this.gems = gemsBuilder.build();
    this.platforms = ImmutableList.copyOf(builder.platforms);

    ImmutableMultimap.Builder<String, GemSpec> mapBuilder = ImmutableMultimap.builder();
    for (GemSpec gem : gems) {
      // Specs are indexed by name only, so the same gem from two sources, or at two versions,
      // lands under one key.
      mapBuilder.put(gem.getCoordinates().getCoordinate1(), gem);
    }
    this.gemMap = mapBuilder.build();

    // If no dependencies were specified, take the keys of the gemMap minus
    // any known transitives. The resulting set are the roots of our graph
    if (builder.dependencies.isEmpty() && !gemMap.isEmpty()) {
      List<String> heads = new ArrayList<>(gemMap.keySet());
      for (GemSpec gem : gems) {
        ImmutableSet<Coordinates> trans = gem.getTransitives();
        for (Coordinates tran : trans) {
          heads.remove(tran.getCoordinate1());
        }
      }

      // Example: specs rails and rack, with rack among the requirements of rails, leave heads =
      // [rails], and each spec named rails becomes a root at its own line.
      for (String coord1 : heads) {
        ImmutableCollection<GemSpec> gemSpecs = gemMap.get(coord1);
        for (GemSpec gemSpec : gemSpecs) {
          // We can safely use the head coordinates and line number to populate
          // into the builder here
          builder.dependencies.put(gemSpec.getCoordinates(), gemSpec.getLineNumber());
        }
      }
    }
    this.dependencies = ImmutableMap.copyOf(builder.dependencies);
  }

  /**
   * Builds up a graph from the given sources.
   */
  public LibraryGraph graph() {
    LibraryGraph.Builder builder = new LibraryGraph.Builder()
        .withFilename("Gemfile.lock");
    for (Map.Entry<Coordinates, Integer> entry : dependencies.entrySet()) {
      // A root whose name matches no spec returns null and is left out of the graph.
      LibraryGraph lib = buildComponent(entry.getKey(), entry.getValue());
      if (lib != null) {
        builder.withDirect(lib);
      }
    }

    return builder.build();
  }

  private LibraryGraph buildComponent(Coordinates c, Integer lineNumber) {

    // A cached graph keeps the line number of its first caller. If roots A and B both require C,
    // the child of B is the same graph built under the line of A.
    if (graphCache.containsKey(c)) {
      return graphCache.get(c);
    }

    ImmutableCollection<GemSpec> specs = gemMap.get(c.getCoordinate1());

    if (specs == null || specs.isEmpty()) {
      return null;
    }

    ImmutableList<GemSpec> gemSpecs = specs.asList();
    // Coordinates and version come from the first spec under the name, even when several exist.
    GemSpec first = gemSpecs.get(0);

    LibraryGraph.Builder builder = new LibraryGraph.Builder()
        .withLineNumber(lineNumber)
        .withFilename("Gemfile.lock")
        .withCoords(new Coords.Builder()
            .withCoordinateType(CoordinateType.GEM)
            .withCoordinate1(first.getCoordinates().getCoordinate1())
            .withVersion(first.getCoordinates().getVersion())
            .build());

    // The requirements of all specs sharing the name are combined as children, and each child
    // inherits the root's line number rather than its own.
    for (GemSpec spec : gemSpecs) {
      for (Coordinates child : spec.getTransitives()) {
        LibraryGraph lib = buildComponent(child, lineNumber);
        if (lib != null) {
          builder.withDirect(lib);
        }
      }
    }

    LibraryGraph graph = builder.build();
    graphCache.put(c, graph);
    return graph;
  }

  public ImmutableList<GemSpec> getGems() {
    return gems;
  }

  public ImmutableList<String> getPlatforms() {
    return platforms;
  }

  public ImmutableMap<Coordinates, Integer> getDependencies() {
    return dependencies;
  }
}
