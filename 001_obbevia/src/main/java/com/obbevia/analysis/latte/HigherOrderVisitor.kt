/*
 * Derives framework summaries from runtime coverage. Call sites from coverage become a
 * caller-to-callee graph of scope ids, and HigherOrderVisitor finds function literals passed
 * directly as call arguments in the referenced files. For each such literal, its callers are
 * walked backwards until its declaring scope is reached. The caller visited just before that scope
 * is recorded as the method receiving the function at that argument slot. Results are grouped per
 * method into a Frameworks module named after the coverage path.
 */
package com.obbevia.analysis.latte

import com.obbevia.analysis.latte.frameworks.Frameworks
import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.analysis.latte.genids.ScopeVisitor
import com.obbevia.analysis.latte.parser.AstCache
import com.obbevia.analysis.latte.parser.JavaScriptParser
import com.obbevia.methods.CallSite
import com.obbevia.methods.JSMethodInfo
import java.nio.file.Path
import org.antlr.v4.runtime.ParserRuleContext
import org.jgrapht.graph.DefaultDirectedGraph
import org.jgrapht.graph.EdgeReversedGraph
import org.jgrapht.traverse.DepthFirstIterator

class HigherOrderVisitor(filename: String) : ScopeVisitor(filename) {

    val result = mutableSetOf<HigherOrderArgument>()

    fun handle(ctx: ParserRuleContext) {
        // The node three parents up must be the arguments list, meaning the literal sits directly
        // inside one argument; otherwise nothing is recorded.
        val args = ctx.parent?.parent?.parent
        if (args is JavaScriptParser.ArgumentsContext) {
            val arg = ctx.parent.parent as JavaScriptParser.ArgumentContext
            val argIndex = args.argument().indexOf(arg)
            val argCount = args.argument().size
            result.add(HigherOrderArgument(currentId(), argCount, argIndex))
        }
    }

    override fun visitAnoymousFunctionDecl(ctx: JavaScriptParser.AnoymousFunctionDeclContext): Void? = handleAnonymousFunction(ctx) {
        handle(ctx)
        super.visitAnoymousFunctionDecl(ctx)
    }

    override fun visitArrowFunction(ctx: JavaScriptParser.ArrowFunctionContext): Void? = handleAnonymousFunction(ctx) {
        handle(ctx)
        super.visitArrowFunction(ctx)
    }
}

fun summarizeLibraryCallGraph(projectRoot: Path, coverage: Path): Frameworks.Module {
    val cache = AstCache()
    val coverageToCallSites = coverageToCallSites(coverage, cache)
    // These paths are relative, and each is resolved against projectRoot before checking and
    // parsing.
    val referencedFiles = coverageToCallSites.flatMap { listOf((it.caller as JSMethodInfo).path) + listOf((it.callee as JSMethodInfo).path) }.distinct()
    assertAllFilesInProjectRoot(referencedFiles.map(projectRoot::resolve), projectRoot)

    val higherOrderFns = referencedFiles.flatMap {
        val higherOrder = HigherOrderVisitor(it.toString())
        higherOrder.visit(cache.get(projectRoot.resolve(it)))
        higherOrder.result
    }
    val toMethodInfo = mutableMapOf<Id, JSMethodInfo>()
    val dynamicCallGraph = DefaultDirectedGraph<Id, CallSite>(CallSite::class.java)
    for (callSite in coverageToCallSites) {
        val caller = callSite.caller as JSMethodInfo
        val callee = callSite.callee as JSMethodInfo
        // jgrapht requires both vertices to be present to add an edge
        dynamicCallGraph.addVertex(caller.id)
        dynamicCallGraph.addVertex(callee.id)
        // DefaultDirectedGraph keeps a single edge per ordered pair, so later call sites between
        // the same two methods are not added.
        dynamicCallGraph.addEdge(caller.id, callee.id, callSite)
        toMethodInfo[caller.id] = caller
        toMethodInfo[callee.id] = callee
    }
    val reversedGraph = EdgeReversedGraph(dynamicCallGraph)

    val result = higherOrderFns.flatMap { (higherOrderFn, argCount, nthArg) ->
        if (reversedGraph.containsVertex(higherOrderFn)) {
            val declScope = higherOrderFnDeclScope(higherOrderFn)
            val dfs = DepthFirstIterator(reversedGraph, higherOrderFn)
            // Skips the start vertex, which is the higher-order function itself.
            dfs.next()

            // the last caller visited before reaching the declaring scope
            var previous: Id? = null
            // If declScope is never reached, previous ends as the last vertex the walk visited.
            for (vertex in dfs) {
                if (vertex == declScope) break
                previous = vertex
            }
            previous?.let {
                // toMethodInfo holds every vertex of the graph, so this lookup cannot miss.
                listOf(FrameworkMethod(toMethodInfo[it]!!, argCount, nthArg))
            } ?: listOf()

        } else listOf()
    }
    return Frameworks.module(coverage.toString()) {
        result.groupBy({it.method}, {Frameworks.Argument(it.argCount, it.argIndex)}).forEach { (id, args) ->
            func(id) {
                args.forEach { a -> calls(a) }
            }
        }
    }
}

fun assertAllFilesInProjectRoot(referencedFiles: List<Path>, projectRoot: Path) {
    val fileOutsideRoot = referencedFiles.firstOrNull {
        // toRealPath resolves symlinks before comparing and throws if a file does not exist.
        !it.toRealPath().startsWith(projectRoot.toRealPath())
    }
    require(fileOutsideRoot == null) {
        "Coverage's callsite references files outside of project root: ${fileOutsideRoot?.toRealPath()}"
    }
}

fun higherOrderFnDeclScope(higherOrderFn: Id): Id {
    if (higherOrderFn.components.isEmpty()) throw IllegalArgumentException()
    // For example, components [a, b, c] give [a, b]; a single component maps to the global
    // identifier, and an empty list is rejected.
    return if (higherOrderFn.components.size == 1) {
        higherOrderFn.copy(components = listOf(IdComponent.Identifier("global")))
    } else {
        higherOrderFn.copy(components = higherOrderFn.components.dropLast(1))
    }
}
