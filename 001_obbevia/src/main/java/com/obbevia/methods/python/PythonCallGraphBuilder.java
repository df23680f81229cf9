/*
 * Builds a Python call graph once per instance by running a pysonar Analyzer over the project
 * root. The constructor creates the analyzer and registers stubs for the given public methods, so
 * stubs exist before analysis. build runs the analysis, closes the analyzer, then copies its call
 * sites into the graph and its methods into the defined-method set.
 */
package com.obbevia.methods.python;

import com.obbevia.methods.CallChainsInspector;
import com.obbevia.methods.CallGraph;
import com.obbevia.methods.CallGraphBuilder;
import com.obbevia.methods.CallSite;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.VulnMethodsConfig;
import com.obbevia.pysonar.Analyzer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PythonCallGraphBuilder extends CallGraphBuilder {
    private final Analyzer analyzer;
    private final Path projectRoot;

    private final CallGraph callGraph = CallChainsInspector.createCallGraph();
    private final Set<MethodInfo> methods;

    private boolean callGraphBuilt = false;

    public PythonCallGraphBuilder(Path projectRoot, VulnMethodsConfig config) throws IOException {
        // Uses an empty list of public methods, so no stubs are registered.
        this(projectRoot, new ArrayList<>(), config);
    }

    public PythonCallGraphBuilder(Path projectRoot, Collection<MethodInfo> publicMethods, VulnMethodsConfig config)
        throws IOException {
        this.projectRoot = projectRoot;
        analyzer = new Analyzer(config);
        // Passes a copy, so later changes to the caller's collection do not reach the analyzer.
        analyzer.stubPublicMethods(projectRoot, new ArrayList<>(publicMethods));

        this.methods = new HashSet<>();
    }

    @Override
    public void build() throws IOException {
        if (this.callGraphBuilt)
            return;

        // Set before analysis, so a second call returns at once even if the first one threw.
        this.callGraphBuilt = true;

        try {
            analyzer.analyzeCallGraph(projectRoot);
        } finally {
            // The analyzer is closed even when analysis fails; its collected results are read from
            // analyzer.state afterwards.
            analyzer.close();
        }

        for (final CallSite callSite : analyzer.state.getCallSites())
            callGraph.addEdge(callSite);

        this.methods.addAll(analyzer.state.getMethods());
    }

    @Override
    public Set<MethodInfo> getMethodsDefined() {
        return this.methods;
    }

    @Override
    public CallGraph getCallGraph() {
        return callGraph;
    }
}
