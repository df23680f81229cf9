/*
 * Answers shortest-path queries from each vertex of a chosen starting set to any vertex of the
 * graph. The first query validates the graph and then runs one full Dijkstra search per starting
 * vertex, using JGraphT's closest-first iterator created through reflection. The searches fill two
 * maps keyed by (start index, target index): one holds path weights and one holds the last edge on
 * each path. getPath rebuilds a route by following those stored edges back from the sink,
 * getPathWeight reads the stored weight, and hasDirectedPath tests whether that weight is finite.
 */
package com.obbevia.methods;

import com.carrotsearch.hppc.ObjectDoubleMap;
import com.carrotsearch.hppc.ObjectDoubleScatterMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.GraphTests;
import org.jgrapht.Graphs;
import org.jgrapht.alg.util.Pair;
import org.jgrapht.graph.GraphWalk;

public class SomePairsShortestPaths<V, E> {
  private static final String GRAPH_MUST_CONTAIN_THE_SOURCE_VERTEX =
      "Graph must contain the source vertex!";
  private static final String GRAPH_MUST_CONTAIN_THE_SINK_VERTEX =
      "Graph must contain the sink vertex!";
  /**
   * Only these vertices may be query sources; rows of the distance and predecessor maps exist only
   * for them.
   */
  private final Set<V> startingVertices;
  private final Graph<V, E> graph;
  /**
   * Weight from a starting vertex to every graph vertex, set to positive infinity when the target
   * is unreachable; null until the first query.
   */
  private ObjectDoubleMap<Coord> distance;
  /**
   * Last edge on the shortest path to the target, or null for the start vertex itself and for
   * unreachable targets; also marks whether the searches have run.
   */
  private Map<Coord, E> pred;
  private Map<V, Integer> vertexIndices;

  public SomePairsShortestPaths(Graph<V, E> graph, Set<V> startingVertices) {
    this.graph = graph;
    this.startingVertices = startingVertices;
    // Rejects a starting set that holds any vertex outside the graph, so every starting vertex
    // later gets an index.
    if (!graph.vertexSet().containsAll(startingVertices)) {
      throw new IllegalArgumentException("provided starting set has to be a subset of the graph's vertices");
    }
  }

  public GraphPath<V, E> getPath(V source, V sink) {
    checkAndRun(source, sink);

    // A vertex to itself is a path with no edges and weight 0, answered before the maps are read.
    if (source.equals(sink)) {
      return GraphWalk.singletonWalk(graph, source, 0d);
    }

    int vSource = vertexIndices.get(source);
    int vSink = vertexIndices.get(sink);

    V cur = sink;
    E e = pred.get(new Coord(vSource, vSink));
    // No stored edge for a distinct sink means the search never reached it, so there is no path to
    // return.
    if (e == null) {
      return null;
    }

    LinkedList<E> edgeList = new LinkedList<>();
    // Walks back from the sink, prepending each edge so the list ends up ordered from source to
    // sink; the walk stops where no edge is stored, which on a reached path is the source.
    while (e != null) {
      edgeList.addFirst(e);
      // Taking the far endpoint of the edge from the current vertex handles both directed and
      // undirected graphs.
      cur = Graphs.getOppositeVertex(graph, e, cur);
      e = pred.get(new Coord(vSource, vertexIndices.get(cur)));
    }

    return new GraphWalk<>(
        graph, source, sink, null, edgeList, distance.get(new Coord(vSource, vSink)));
  }

  public double getPathWeight(V source, V sink) {
    checkAndRun(source, sink);

    // A sink the source's search never reached reads back as positive infinity.
    return distance.get(new Coord(vertexIndices.get(source), vertexIndices.get(sink)));
  }

  public boolean hasDirectedPath(V source, V sink) {
    return getPathWeight(source, sink) < Double.POSITIVE_INFINITY;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void runWithPositiveEdgeWeights(Graph<V, E> g) {

    // Number the vertices
    vertexIndices = computeVertexIndices(g);

    g.vertexSet().size();
    distance = new ObjectDoubleScatterMap<>();
    pred = new HashMap<>();

    // Each starting vertex gets its own independent search, so k starting vertices on n graph
    // vertices cost k searches and fill k times n entries in each map.
    for (V v : startingVertices) {
      // the iterator class is not public, so it is created reflectively
      Iterator<V> it;
      try {
        Class<?> c = Class.forName("org.jgrapht.alg.shortestpath.DijkstraClosestFirstIterator");
        Constructor<?> declaredConstructor = c.getDeclaredConstructor(Graph.class, Object.class, double.class);
        declaredConstructor.setAccessible(true);
        // An infinite radius puts no bound on how far the search may reach.
        it = (Iterator<V>) declaredConstructor.newInstance(g, v, Double.POSITIVE_INFINITY);
      } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
        throw new IllegalStateException("DijkstraClosestFirstIterator unavailable in this version of JGraphT", e);
      }

      // Draining the iterator settles every reachable vertex, so the distance and predecessor map
      // read next is complete.
      while (it.hasNext()) {
        it.next();
      }

      Map<V,Pair<Double,E>> distanceAndPredecessorMap;
      try {
        // Passing true lets the call reach the method even though the iterator class itself is not
        // public.
        distanceAndPredecessorMap = (Map<V,Pair<Double,E>>) MethodUtils.invokeMethod(it, true, "getDistanceAndPredecessorMap");
      } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
        throw new IllegalStateException(e);
      }

      for (V u : g.vertexSet()) {
        // Vertices absent from the search result get infinite weight and no edge, so every cell of
        // this row is filled.
        Pair<Double,E> pair = distanceAndPredecessorMap.getOrDefault(u, Pair.of(Double.POSITIVE_INFINITY, null));
        distance.put(new Coord(vertexIndices.get(v), vertexIndices.get(u)), pair.getFirst());
        pred.put(new Coord(vertexIndices.get(v), vertexIndices.get(u)), pair.getSecond());
      }
    }
  }

  /**
   * Gives each vertex a distinct index from 0 to n-1 in the vertex set's iteration order; for
   * three vertices the indices are 0, 1 and 2.
   */
  private Map<V, Integer> computeVertexIndices(Graph<V, E> g) {
    Map<V, Integer> numbering = new HashMap<>();

    int num = 0;
    for (V v : g.vertexSet()) {
      numbering.put(v, num++);
    }

    return numbering;
  }

  /**
   * The sink only has to be in the graph, but the source must also be a starting vertex because
   * only those rows are computed.
   */
  private void checkAndRun(V source, V sink) {
    if (graph.containsVertex(source) == false) {
      throw new IllegalArgumentException(GRAPH_MUST_CONTAIN_THE_SOURCE_VERTEX);
    }
    if (graph.containsVertex(sink) == false) {
      throw new IllegalArgumentException(GRAPH_MUST_CONTAIN_THE_SINK_VERTEX);
    }
    if (!startingVertices.contains(source)) {
      throw new IllegalArgumentException("cannot get path weight of vertex not in provided starting set");
    }

    run();
  }

  private void run() {
    // The searches run only once; later queries reuse the maps and reflect the graph as it was at
    // the first query.
    if (pred != null) {
      return;
    }
    GraphTests.requireDirectedOrUndirected(graph);
    runWithPositiveEdgeWeights(graph);
  }

  /**
   * A coordinate in a matrix.
   */
  private static class Coord {
    private final int x;
    private final int y;

    Coord(int x, int y) {
      this.x = x;
      this.y = y;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Coord coord = (Coord) o;
      return x == coord.x &&
          y == coord.y;
    }

    @Override
    public int hashCode() {
      return Objects.hash(x, y);
    }
  }

}
