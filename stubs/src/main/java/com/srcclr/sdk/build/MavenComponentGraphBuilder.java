/*
 * Stand-in for the SDK's Maven graph builder (the maker's library, which can't be had here).
 */
package com.srcclr.sdk.build;

import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.resolver.filter.ArtifactFilter;
import org.apache.maven.shared.dependency.graph.DependencyNode;
import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Turns a module's Maven dependency tree into a {@link LibraryGraph} of Maven coordinates. The root
 * is the module itself; a dependency the filter refuses is left out together with everything below
 * it. Every node records the module's pom path as its file name.
 */
public class MavenComponentGraphBuilder {

  /**
   * Translates the tree node by node.
   */
  public LibraryGraph buildGraph(DependencyNode root, String pomPath, ArtifactFilter filter) {
    LibraryGraph.Builder builder = new LibraryGraph.Builder()
        .withCoords(coords(root.getArtifact()))
        .withFilename(pomPath);
    for (DependencyNode child : root.getChildren()) {
      if (filter.include(child.getArtifact())) {
        builder.withDirect(buildGraph(child, pomPath, filter));
      }
    }
    return builder.build();
  }

  /**
   * Gives the same graph as {@link #buildGraph}, going through a JGraphT graph whose vertices are
   * the coordinates of the accepted artifacts.
   */
  public LibraryGraph buildGraphWithJGraphT(DependencyNode root, String pomPath, ArtifactFilter filter) {
    Graph<Coords, DefaultEdge> graph = new DefaultDirectedGraph<>(DefaultEdge.class);
    Coords rootCoords = coords(root.getArtifact());
    graph.addVertex(rootCoords);
    addChildren(graph, rootCoords, root, filter);
    return toLibraryGraph(graph, rootCoords, pomPath);
  }

  private static void addChildren(Graph<Coords, DefaultEdge> graph, Coords parent, DependencyNode node,
      ArtifactFilter filter) {
    for (DependencyNode child : node.getChildren()) {
      if (filter.include(child.getArtifact())) {
        Coords childCoords = coords(child.getArtifact());
        graph.addVertex(childCoords);
        graph.addEdge(parent, childCoords);
        addChildren(graph, childCoords, child, filter);
      }
    }
  }

  private static LibraryGraph toLibraryGraph(Graph<Coords, DefaultEdge> graph, Coords vertex, String pomPath) {
    List<LibraryGraph> directs = new ArrayList<>();
    for (DefaultEdge edge : graph.outgoingEdgesOf(vertex)) {
      directs.add(toLibraryGraph(graph, graph.getEdgeTarget(edge), pomPath));
    }
    return new LibraryGraph.Builder()
        .withCoords(vertex)
        .withFilename(pomPath)
        .withDirects(directs)
        .build();
  }

  private static Coords coords(Artifact artifact) {
    return new Coords.Builder()
        .withCoordinateType(CoordinateType.MAVEN)
        .withCoordinate1(artifact.getGroupId())
        .withCoordinate2(artifact.getArtifactId())
        .withVersion(artifact.getVersion())
        .withScope(artifact.getScope())
        .build();
  }
}
