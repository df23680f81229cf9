/*
 * Tests turning a Maven dependency tree into library graphs with MavenComponentGraphBuilder,
 * filtered by artifact scope, and writing a LibraryGraphContainer to a JSON file through
 * HeadlessLifecycle. tree builds a fresh five-node tree on each call from node, and names flattens
 * a graph into coordinate strings so the graphs can be compared as sets. The second test reads the
 * written file back with LibraryGraphSerializer and expects an equal container.
 */
package com.obbevia.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;
import com.srcclr.sdk.LibraryGraphContainer;
import com.srcclr.sdk.LibraryGraphSerializer;
import com.srcclr.sdk.build.MavenComponentGraphBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.resolver.filter.ScopeArtifactFilter;
import org.apache.maven.shared.dependency.graph.DependencyNode;
import org.apache.maven.shared.dependency.graph.internal.DefaultDependencyNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeadlessLifecycleTest {

    /**
     * ga is split on colons into group and artifact; each test gives the root a null scope.
     */
    private static DefaultDependencyNode node(String ga, String version, String scope, DefaultDependencyNode... children) {
        String[] parts = ga.split(":");
        DefaultDependencyNode node = new DefaultDependencyNode(new DefaultArtifact(
                parts[0], parts[1], version, scope, "jar", null, new DefaultArtifactHandler("jar")));
        // setChildren takes a list of the DependencyNode interface, hence the explicit type
        // argument on asList.
        node.setChildren(Arrays.<DependencyNode>asList(children));
        return node;
    }

    /** module -> commons-text (compile) -> commons-lang3 (compile); module -> junit (test) -> hamcrest (test) */
    private static DependencyNode tree() {
        return node("com.example:core", "1.0", null,
                node("org.apache.commons:commons-text", "1.10.0", "compile",
                        node("org.apache.commons:commons-lang3", "3.12.0", "compile")),
                node("junit:junit", "4.12", "test",
                        node("org.hamcrest:hamcrest-core", "1.3", "test")));
    }

    /**
     * Walks the graph depth first through getDirects and adds artifact:version:scope@filename for
     * each node; a node reached twice adds its string only once, because into is a set.
     */
    private static Set<String> names(LibraryGraph graph, Set<String> into) {
        Coords c = graph.getCoords();
        into.add(c.getCoordinate2() + ":" + c.getVersion() + ":" + c.getScope() + "@" + graph.getFilename());
        graph.getDirects().forEach(d -> names(d, into));
        return into;
    }

    @Test
    void treeBecomesGraphOfAcceptedScopesAndBothBuildersAgree() {
        MavenComponentGraphBuilder builder = new MavenComponentGraphBuilder();
        // Maven's ScopeArtifactFilter for compile accepts compile, provided and system artifacts,
        // and for test accepts all scopes, so the first graph keeps 3 of the 5 nodes and the
        // second keeps all 5.
        LibraryGraph compile = builder.buildGraph(tree(), "core/pom.xml", new ScopeArtifactFilter("compile"));
        LibraryGraph test = builder.buildGraph(tree(), "core/pom.xml", new ScopeArtifactFilter("test"));

        // The root's null scope prints as null, and every node carries the pom path passed to
        // buildGraph as its filename.
        assertEquals(new TreeSet<>(Arrays.asList("core:1.0:null@core/pom.xml",
                "commons-text:1.10.0:compile@core/pom.xml", "commons-lang3:3.12.0:compile@core/pom.xml")),
                names(compile, new TreeSet<>()));
        // junit and hamcrest-core, both test scope, are among the five here.
        assertEquals(5, names(test, new TreeSet<>()).size());
        // buildGraphWithJGraphT must give a graph equal to buildGraph's for the same tree, path
        // and filter.
        assertEquals(compile, builder.buildGraphWithJGraphT(tree(), "core/pom.xml", new ScopeArtifactFilter("compile")));
        assertEquals(test, builder.buildGraphWithJGraphT(tree(), "core/pom.xml", new ScopeArtifactFilter("test")));
    }

    @Test
    void headlessOutputReadsBackAsTheSameContainer(@TempDir Path dir) throws Exception {
        MavenComponentGraphBuilder builder = new MavenComponentGraphBuilder();
        // One container holds two graphs, the second from a lone app node with no children.
        LibraryGraphContainer container = new LibraryGraphContainer.Builder()
                .withGraph(builder.buildGraph(tree(), "core/pom.xml", new ScopeArtifactFilter("test")))
                .withGraph(builder.buildGraph(node("com.example:app", "1.0", null), "app/pom.xml",
                        new ScopeArtifactFilter("test")))
                .build();
        File out = dir.resolve("graph.json").toFile();

        // execute writes the container to the file given to the constructor, which the read below
        // checks.
        new HeadlessLifecycle(out).execute(container);

        try (InputStream in = new FileInputStream(out)) {
            assertEquals(container, LibraryGraphSerializer.read(in));
        }
    }
}
