/*
 * Builds a static call graph for a JavaScript project and answers questions about its methods.
 * build walks the project tree once, collects .js and .mjs files outside ignored directories,
 * feeds them to JavaScriptCallGraphs together with frameworkMethods, and keeps every resulting
 * vertex as a defined method. augmentCallGraph then links runtime 'require' edges from the input
 * to matching static nodes. The test-related predicates classify methods by their class-name path
 * and module name, where a non-null module name means the method comes from a dependency.
 */
package com.obbevia.methods.js;

import com.obbevia.analysis.latte.genids.Id;
import com.obbevia.analysis.latte.genids.IdComponent;
import com.obbevia.analysis.latte.staticCG.JavaScriptCallGraphs;
import com.obbevia.methods.CallChainsInspector;
import com.obbevia.methods.CallGraph;
import com.obbevia.methods.CallGraphBuilder;
import com.obbevia.methods.CallSite;
import com.obbevia.methods.JSMethodInfo;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.VulnMethodsConfig;
import com.obbevia.methods.VulnMethodsInput;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JSCallGraphBuilder extends CallGraphBuilder {

    private static final String MOCHA = "mocha";

    private final Path projectRoot;
    private final VulnMethodsConfig config;

    /**
     * Filled only from the graph's vertices at the end of build and returned as the same set by
     * getMethodsDefined, so it is empty until build has run.
     */
    private final Set<MethodInfo> methods = new HashSet<>();
    private final CallGraph callGraph = CallChainsInspector.createCallGraph();

    /**
     * Makes build idempotent: once set, later calls return without walking the tree again.
     */
    private boolean callGraphBuilt = false;

    public JSCallGraphBuilder(final Path projectRoot, final VulnMethodsConfig config) {
        // Made absolute so the paths passed to the visitor, and the file paths collected from
        // them, are absolute too.
        this.projectRoot = projectRoot.toAbsolutePath();
        this.config = config;
    }

    @Override
    public void build() throws IOException {
        if (this.callGraphBuilt)
            return;

        Set<Path> files = new HashSet<>();

        Files.walkFileTree(projectRoot, new FileVisitor<Path>() {

            @Override
            public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) {
                // Matches only the directory's simple name, so an ignored name such as
                // "node_modules" is pruned at any depth, including the project root itself.
                if (config.ignoredDirectories().contains(dir.getFileName().toString())) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
                // From visitFile, SKIP_SUBTREE has the same effect as CONTINUE, so a non-JS file
                // is simply left out of the collected set.
                if (!isJSFile(file))
                    return FileVisitResult.SKIP_SUBTREE;

                // Normalizing keeps one entry per file even when paths differ only by "." or ".."
                // segments.
                files.add(projectRoot.resolve(file).toAbsolutePath().normalize());

                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
                // Entries that cannot be read are skipped instead of ending the walk with an
                // exception.
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) {
                return FileVisitResult.CONTINUE;
            }
        });

        // All static edges go into the field graph, and methods is then filled from its vertices,
        // so this order is required.
        JavaScriptCallGraphs.Companion.of(projectRoot, files, frameworkMethods).forEach(callGraph::addEdge);
        callGraph.vertices().forEach(methods::add);

        this.callGraphBuilt = true;
    }

    /**
     * Links runtime 'require' edges to static nodes and adds the resulting edges to the callGraph
     * argument, which is not the field; the field is only read for cgNodes. An edge is kept only
     * if both ends pass isRequireInNonTestLib and the caller matches one dynamic node. Because
     * findSimilarMethodInGraph adds a placeholder when nothing matches, a size of 1 means zero or
     * one real match. Each edge must have JSMethodInfo ends, or the casts throw
     * ClassCastException.
     */
    @Override
    protected void augmentCallGraph(VulnMethodsInput input, CallGraph callGraph) {
        // Nodes that have been added by the EntryPointResolver.
        Set<MethodInfo> dynamicNodes = input.dynamicEdges().stream()
                .flatMap(cs -> Stream.of(cs.getCaller(), cs.getCallee()))
                .collect(Collectors.toSet());
        // Nodes that have been collected by our static analysis.
        Set<MethodInfo> cgNodes = this.callGraph.vertices().collect(Collectors.toSet());

        // Filter the call sites that 'require' non-test dependencies
        input.dynamicEdges().stream()
                // This is a 'require' call
                .filter(e -> isRequireInNonTestLib((JSMethodInfo) e.getCaller()))
                // To a non-test library
                .filter(e -> isRequireInNonTestLib((JSMethodInfo) e.getCallee()))
                // For which exactly one similar caller node exists among the dynamic nodes.
                .filter(e -> findSimilarMethodInGraph(dynamicNodes, e.getCaller()).size() == 1)
                // Find the corresponding (caller,callee) nodes in the static call graph.
                .map(edge -> {
                    final List<CallSite> list = new ArrayList<>();
                    // Candidates come from the static graph's own vertices and may include a
                    // placeholder node when none match.
                    final Collection<MethodInfo> callerCandidates = findSimilarMethodInGraph(cgNodes,
                            edge.getCaller());
                    final Collection<MethodInfo> calleeCandidates = findSimilarMethodInGraph(cgNodes,
                            edge.getCallee());
                    for (MethodInfo caller : callerCandidates) {
                        for (MethodInfo callee : calleeCandidates) {
                            // Only pairs with equal method names become edges; for example, with 2
                            // caller and 3 callee candidates where one pair shares a name, one
                            // edge is added, and it carries the dynamic edge's file name and line.
                            if (caller.getMethodName().equals(callee.getMethodName())) {
                                list.add(new CallSite(caller, callee, edge.getFileName(), edge.getLineNumber()));
                            }
                        }
                    }
                    return list;
                })
                .flatMap(Collection::stream)
                .forEach(callGraph::addEdge);
    }

    @Override
    public Set<MethodInfo> getMethodsDefined() {
        return this.methods;
    }

    @Override
    public boolean isTestMethod(final MethodInfo m) {
        // For an ignored directory "test", a method whose class name is "test/a.js" and whose
        // module name is null is a test method, while the same path inside a dependency is not.
        return config.ignoredDirectories().stream()
                .anyMatch(dir -> m.getClassName().startsWith(dir + "/") && !isThirdParty(m));
    }

    @Override
    public boolean isTestFrameworkEntryPoint(final CallSite callSite) {
        // True only when mocha calls a project's own JS test method, which marks that test as a
        // framework entry point.
        return isJSFile(callSite.getCallee())
                && !isThirdParty(callSite.getCallee())
                && isTestMethod(callSite.getCallee())
                && isMochaFile(callSite.getCaller());
    }

    private boolean isThirdParty(final MethodInfo methodInfo) {
        // A module name is set only for methods from a dependency, so a null name means the
        // project's own code.
        return methodInfo.getModuleName() != null;
    }

    @Override
    public CallGraph getCallGraph() {
        return callGraph;
    }

    private static boolean isJSFile(Path p) {
        return p.toString().endsWith(".mjs") || p.toString().endsWith(".js");
    }

    private static boolean isJSFile(MethodInfo methodInfo) {
        return methodInfo.getClassName().endsWith(".js") || methodInfo.getClassName().endsWith(".mjs");
    }

    private boolean isRequireInNonTestLib(final JSMethodInfo methodInfo) {
        // Requires the first id component to be the global identifier, the method to belong to a
        // dependency, and that dependency not to be mocha.
        return Id.Companion.getGlobalIdentifier().equals(methodInfo.getId().getComponents().get(0))
                && isThirdParty(methodInfo)
                && !isMochaFile(methodInfo);
    }

    private static boolean isMochaFile(final MethodInfo methodInfo) {
        return MOCHA.equals(methodInfo.getModuleName());
    }

    /**
     * Finds candidates for a locally declared or an imported method.
     *
     * Candidates are nodes represented as {@code module.exports} field accesses.
     *
     * @param nodes      nodes collected by static analysis.
     * @param globalNode node provided by the EntryPointResolver.
     */
    private static Collection<MethodInfo> findSimilarMethodInGraph(final Set<MethodInfo> nodes,
                                                                   final MethodInfo globalNode) {
        // Callers must pass a JSMethodInfo, or this cast throws ClassCastException.
        final JSMethodInfo jsMethodInfo = (JSMethodInfo) globalNode;
        final String filename = jsMethodInfo.getId().getFilename();

        // module.exports as a prefix for the method name.
        final Id id = new Id(filename, Collections.singletonList(new IdComponent.Identifier("module", "exports")));
        // The prefix is built from the same file name and a module.exports component, with "*"
        // replaced by ".", and is then matched against method names.
        final String prefix = id.idComponentsToString().replace("*", ".");

        final Set<MethodInfo> candidates = nodes
                .stream()
                // That belong to the module.
                .filter(node -> Objects.equals(jsMethodInfo.getModuleName(), node.getModuleName()))
                // And to the same file.
                .filter(node -> Objects.equals(node.getClassName(), jsMethodInfo.getClassName()))
                // And have a similar prefix.
                .filter(node -> node.getMethodName().startsWith(prefix))
                .collect(Collectors.toSet());

        // If no candidates are found then create a fake node that may not be reachable from our entry point.
        if (candidates.isEmpty()) {
            // Because a placeholder is added here, the returned collection is never empty, which
            // augmentCallGraph relies on in its size check.
            candidates.add(new JSMethodInfo(jsMethodInfo.getModuleName(), id));
        }

        return candidates;
    }

}
