/*
 * Collects dependencies for projects managed by dep, marked by Gopkg.toml or Gopkg.lock. The
 * dependency tree comes from running "dep status -dot" in the project root, with its output
 * written to a temporary DOT file. That file is parsed with GraphStream and turned into a
 * GoDependencyGraph rooted at the first node, with cycles cut. The file is then deleted. The
 * packages and revisions themselves come from Gopkg.lock, which must already exist.
 */
package com.obbevia.engine.component.collectors;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.evidence.CollectionErrorType;
import com.obbevia.engine.common.logging.LogStream;
import com.obbevia.engine.component.CollectionException;
import com.obbevia.engine.component.golang.GoDependencyGraph;
import com.obbevia.engine.component.golang.GoPackage;
import com.obbevia.engine.component.golang.GopkgLockFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.graphstream.graph.Edge;
import org.graphstream.graph.Graph;
import org.graphstream.graph.Node;
import org.graphstream.graph.implementations.DefaultGraph;
import org.graphstream.stream.file.FileSourceDOT;

public class GolangDepNativeCollector extends GoPackageManagerCollector {

    public static final String GOPKG_TOML = "Gopkg.toml";
    public static final String GOPKG_LOCK = "Gopkg.lock";
    public static final String DEP = "dep";


    /**
     * Every IOException, including a missing file, is wrapped as an IO CollectionException that
     * names the lock file and keeps the cause.
     */
    public static GopkgLockFile readLockFile(Path lockfile) throws CollectionException {
        try (InputStream inputStream = Files.newInputStream(lockfile)) {
            return GopkgLockFile.parse(inputStream);
        } catch (IOException ex) {
            throw new CollectionException(
                    CollectionErrorType.IO,
                    String.format("An IOException occurred while parsing %s.", lockfile)
            ).initCause(ex);
        }
    }

    static GoDependencyGraph dotFileToGoDependencyGraph(File dotFile)
            throws CollectionException {
        final String GRAPH_NAME = "g";
        final Graph graph = new DefaultGraph(GRAPH_NAME);
        final FileSourceDOT fileSource = new FileSourceDOT();
        // The graph is attached as a sink so that readAll fills it with the parsed nodes and
        // edges. The finally block detaches it even when reading fails.
        fileSource.addSink(graph);
        try (InputStream inputStream = Files.newInputStream(dotFile.toPath())) {
            fileSource.readAll(inputStream);
        } catch (IOException e) {
            throw new CollectionException(CollectionErrorType.IO,
                    "An IOException occurred while parsing the dependency tree from dep", e.getMessage());
        } finally {
            fileSource.removeSink(graph);
        }
        // Nodes are keyed by the first line of their label, so two nodes with the same project
        // name collapse into whichever is visited last.
        Map<String, Node> projectNameToNode = new HashMap<>();
        for (Node node : graph.getEachNode()) {
            projectNameToNode.put(projectName(node), node);
        }
        // The root is the node at index 0, the first node the DOT source produced.
        final Node rootNode = graph.getNode(0);
        return getGraph(rootNode, projectNameToNode, graph, new HashSet<Node>());
    }

    @Nullable
    private static GoDependencyGraph getGraph(Node node, Map<String, Node> projectNameToNode, Graph graph, Set<Node> seen) {
        if (seen.contains(node)) {
            // Node is already on the current path: stop at the cycle.
            return null;
        }
        String projectName = projectName(node);
        GoDependencyGraph goDependencyGraph = new GoDependencyGraph();
        goDependencyGraph.setImportPath(projectName);
        Set<GoDependencyGraph> children = new HashSet<>();
        seen.add(node);
        // Edges are taken from the node registered under this project name, not from this node
        // itself, so when names repeat, the last registered node's edges are used. getNode1 is the
        // target end of each edge.
        for (Edge edge : graph.getNode(projectNameToNode.get(projectName).getId()).getEachLeavingEdge()) {
            Node child = edge.getNode1();
            GoDependencyGraph direct = getGraph(child, projectNameToNode, graph, seen);
            if (direct != null) {
                children.add(direct);
            }
        }
        seen.remove(node);
        goDependencyGraph.setChildren(children);
        return goDependencyGraph;
    }

    private static String projectName(Node node) {
        String label = node.getAttribute("label");
        // the name of this project is first
        return label.split("\\\\n")[0];
    }

    public GolangDepNativeCollector(LogStream logStream, ImmutableMap<String, Object> attributes) {
        super(logStream, attributes);
    }

    @Override
    public boolean supports(File projectPath) {
        // Either file is enough here, although getResolvedImports later fails if Gopkg.lock is
        // absent.
        return Files.exists(projectPath.toPath().resolve(GOPKG_LOCK)) || Files.exists(projectPath.toPath().resolve(GOPKG_TOML));
    }

    @Override
    public Set<Pattern> patternsOfInterest() {
        return CollectorUtils.regexifyFileNames(GOPKG_TOML, GOPKG_LOCK);
    }

    @Override
    public String getName() {
        return "Dep";
    }

    @Override
    protected GoDependencyGraph getGoDependencyGraph(
            File goDepy,
            File projectRoot,
            List<String> goPaths
    ) throws CollectionException {
        // The goDepy argument is not used; the tree comes only from running dep.
        File dotFile = getDotFile(projectRoot, goPaths);
        LOGGER.debug("dot file '{}' created.", dotFile);
        GoDependencyGraph goDependencyGraph = dotFileToGoDependencyGraph(dotFile);
        // The file is deleted only after a successful parse; if parsing throws, deleteOnExit is
        // the only cleanup. The boolean result is ignored.
        dotFile.delete();
        LOGGER.debug("goDependencyGraph:\n{}", goDependencyGraph);
        return goDependencyGraph;
    }

    @Override
    protected List<GoPackage> getResolvedImports(
            File projectRoot,
            GoDependencyGraph goDependencyGraph,
            List<String> goPaths
    ) throws CollectionException {
        Path lockfile = Paths.get(projectRoot.getAbsolutePath(), GOPKG_LOCK);
        // Without the lock file there are no revisions to report, so collection fails with a
        // message that points to the FORCE_GO_INSTALL setting.
        if (!Files.exists(lockfile)) {
            throw new CollectionException(
                CollectionErrorType.PACKAGE_MANAGER,
                String.format(
                    "Unable to collect dependencies information because %s is not present.%n" +
                    "Set '%s' to true to install dependencies and generate it.%n" +
                    "The dependencies will be installed in a temporary folder and will not affect your workspace.",
                    GOPKG_LOCK,
                    "FORCE_GO_INSTALL"
                )
            );
        }
        return readLockFile(lockfile).getGoPackages();
    }

    @Nullable
    @Override
    protected String getPackageNameUnderScan() {
        return null;
    }

    @Override
    protected String getIdentityFilename() {
        return GOPKG_LOCK;
    }

    @Nullable
    @Override
    public String getBinName() {
        return DEP;
    }

    @Nullable
    @Override
    protected List<String> getInstallArgs() {
        return Collections.singletonList("ensure");
    }


    private File getDotFile(File projectRoot, List<String> goPaths) throws CollectionException {
        final List<String> commands = Arrays.asList(
                "dep",
                "status",
                "-dot"
        );
        try {
            final File dotFile = File.createTempFile("srcclr-", "-output.dot");
            // Registered for deletion at JVM exit, which covers the failure paths where
            // getGoDependencyGraph never deletes it.
            dotFile.deleteOnExit();
            final ProcessBuilder processBuilder = new ProcessBuilder();
            processBuilder.command(commands);
            processBuilder.directory(projectRoot);
            // The child process gets GOPATH and GOROOT settings derived from goPaths through
            // updateMapWithGoPathAndGoRoot.
            updateMapWithGoPathAndGoRoot(processBuilder.environment(), goPaths);
            processBuilder.redirectOutput(dotFile);
            final Process process = processBuilder.start();
            // Closing stdin at once means dep sees end of input rather than waiting for it.
            IOUtils.closeQuietly(process.getOutputStream());
            // stderr is read to its end while dep runs (stdout goes to the file), so a full pipe
            // cannot block it; the text is kept for the error message.
            final String error = Joiner.on("\n").join(IOUtils.readLines(process.getErrorStream(), Charset.defaultCharset()));
            final int rc = process.waitFor();
            // A non-zero exit raises a PACKAGE_MANAGER error that carries dep's stderr text, and
            // the temporary file is left to deleteOnExit.
            if (rc != 0) {
                LOGGER.debug("Process to create dot file ended with non-zero output. rc={}. error: {}", rc, error);
                throw new CollectionException(CollectionErrorType.PACKAGE_MANAGER,
                        "An error occurred while trying to get the dependency tree.", error);
            }
            return dotFile;
        } catch (IOException | InterruptedException e) {
            throw new CollectionException(CollectionErrorType.IO,
                    "An IOException occurred while trying to get the dependency tree.", e.getMessage());
        }
    }
}
