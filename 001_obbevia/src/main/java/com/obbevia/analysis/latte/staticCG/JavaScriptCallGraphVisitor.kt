/*
 * Builds a static call graph for one JavaScript file by walking its parse tree and collecting
 * CallSite records in callSites. Each call expression's callee is resolved first through the
 * current scope's bindings, then through require aliases, and otherwise to a name in this same
 * file. Calls made through call, apply or bind are redirected to the function they wrap. Arguments
 * at positions that the framework module descriptions list for a function add edges from that
 * framework function to the passed function. callSites is meant to be read after the visit has
 * finished.
 */
package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.PositionLocator
import com.obbevia.analysis.latte.frameworks.Frameworks
import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.analysis.latte.genids.ScopeVisitor
import com.obbevia.analysis.latte.genids.VisitorUtils
import com.obbevia.analysis.latte.parser.JavaScriptParser
import com.obbevia.methods.CallSite
import com.obbevia.methods.JSMethodInfo
import org.jgrapht.alg.util.UnionFind
import java.nio.file.Path

/**
 * The superclass receives the second element of the pair from VisitorUtils.toModuleRelative for
 * filename, and bindings maps each scope Id to the union-find of Ids bound within that scope.
 */
class JavaScriptCallGraphVisitor (
    filename: String,
    private val projectRoot: Path,
    private val requires: Set<Require>,
    private val frameworkModules: Set<Frameworks.Module> = setOf(),
    private val bindings: Map<Id, UnionFind<Id>> = mutableMapOf(),
    private val listener: Listener = Listener()
) : ScopeVisitor(VisitorUtils.toModuleRelative(projectRoot, filename).second, listener = listener) {

    private val requiresResolver = RequiresResolver(projectRoot)

    companion object {
        // A callee whose last name is one of these is treated as an indirect call of the function
        // named before it.
        val FUNCTION_PROTOTYPE_FUNCS = listOf("call", "apply", "bind")
    }

    val callSites = mutableSetOf<CallSite>()

    override fun visitArgumentsExpression(ctx: JavaScriptParser.ArgumentsExpressionContext): Void? {
        // Children are visited first, so calls nested in the callee expression or in the arguments
        // are recorded before this call.
        super.visitArgumentsExpression(ctx)
        val caller = JSMethodInfo(currentId())
        val names = VisitorUtils.unrollSingleExpressionToNames(ctx.singleExpression())
        val callee = lookupFunction(names)
        // An empty component list is skipped here because maybeConstructDynamicCall calls last()
        // on it.
        if (callee.id.components.isNotEmpty()) {
            // For f.call(x) with no binding or require match, the callee is Identifier([f, call]).
            // It becomes Identifier([f]), and only that redirected site is added.
            val dc = maybeConstructDynamicCall(callee, caller, ctx.start.line)
            dc?.let {
                callSites.add(dc)
                return null
            }
        }
        callSites.add(CallSite(caller, callee, filename, ctx.start.line))
        return null
    }

    private fun maybeConstructDynamicCall(callee: JSMethodInfo, caller: JSMethodInfo, lineNumber: Int): CallSite? {
        // Only Function and Identifier components carry names, so any other last component yields
        // an empty list and no rewrite.
        val names = when (val last = callee.id.components.last()) {
            is IdComponent.Function -> last.names
            is IdComponent.Identifier -> last.names
            else -> listOf()
        }
        if (names.isNotEmpty() && FUNCTION_PROTOTYPE_FUNCS.contains(names.last())) {
            // The last component is rebuilt with its final name dropped and keeps its kind, so
            // Function([obj, bind]) becomes Function([obj]).
            val newCallee = when (val last = callee.id.components.last()) {
                is IdComponent.Function -> JSMethodInfo(
                    callee.moduleName,
                    Id(callee.id.filename, callee.id.components.dropLast(1) + IdComponent.Function(names.dropLast(1)))
                )
                is IdComponent.Identifier -> JSMethodInfo(
                    callee.moduleName,
                    Id(callee.id.filename, callee.id.components.dropLast(1) + IdComponent.Identifier(names.dropLast(1)))
                )
                else -> null
            }
            newCallee?.let {
                return CallSite(caller, newCallee, filename, lineNumber)
            }
        }
        return null
    }

    override fun visitArgument(ctx: JavaScriptParser.ArgumentContext): Void? {
        super.visitArgument(ctx)
        // Only arguments that sit directly in a call's argument list are considered, and the call
        // expression is reached two levels up.
        val parent = ctx.parent as? JavaScriptParser.ArgumentsContext ?: return null
        // The zero-based position and the total argument count must both match a framework call
        // pattern. In g(a, cb), cb has index 1 and count 2.
        val index = parent.argument().indexOf(ctx)
        val count = parent.argument().size
        val grand = ctx.parent.parent as? JavaScriptParser.ArgumentsExpressionContext ?: return null
        val names = VisitorUtils.unrollSingleExpressionToNames(grand.singleExpression())
        val parentFn = lookupFunction(names)
        val parentFnId = parentFn.id

        frameworkModules.forEach { module ->
            val matchingFunc = module.functions.filter {
                // A framework function matches when its id equals the resolved callee and one of
                // its patterns has this exact index and arity.
                it.name.id == parentFnId && it.calls.any { it.index == index && it.count == count }
            }
            matchingFunc.forEach {
                when (val c = ctx.singleExpression()) {
                    is JavaScriptParser.FunctionExpressionContext -> {
                        // For an inline function expression, its Id is looked up by its source
                        // position rather than resolved by name.
                        val childId = determineId(c)
                        callSites.add(CallSite(parentFn, JSMethodInfo(childId), filename, ctx.start.line))
                    }
                    is JavaScriptParser.MemberDotExpressionContext, is JavaScriptParser.IdentifierExpressionContext -> {
                        // Named callbacks such as obj.handler or handler are resolved the same way
                        // as callees.
                        val callee = lookupFunction(VisitorUtils.unrollSingleExpressionToNames(ctx.singleExpression()))
                        callSites.add(CallSite(parentFn, callee, filename, ctx.start.line))
                    }
                    else -> { }
                }
            }
        }
        return null
    }

    /**
     * Looks the name in the current scope's bindings first, then in the requires, and otherwise
     * falls back to a name in this file.
     */
    private fun lookupFunction(dotExprIds: List<String>): JSMethodInfo {
        val currentScope = currentId()
        //assume variables are local or global
        val scopeBindings = bindings[currentScope]
        scopeBindings?.let {
            // At global scope the candidate Id holds only the identifier. Otherwise the identifier
            // is appended to the scope's components.
            val scopedId = if (currentScope == global) {
                Id(filename, listOf( IdComponent.Identifier(dotExprIds)))
            } else {
                Id(filename, currentScope.components + IdComponent.Identifier(dotExprIds))
            }
            val result = scopeBindings[scopedId]
            if (result != null) {
                return JSMethodInfo(result)
            }
        }
        val key = dotExprIds.firstOrNull()
        key?.let {
            // The first matching require in the set's iteration order wins.
            requires.forEach {
                when (it) {
                    is Require.RequireAll -> {
                        // The expression's first name is compared with the alias. For lib.foo.bar
                        // with lib bound to a whole module, the result is module.exports.foo.bar
                        // in the resolved file.
                        if (it.alias.names.lastOrNull() == key) {
                            val members = dotExprIds.drop(1)
                            val (pkgName, requiredFilename) = determineSource(it.source)
                            return JSMethodInfo(
                                pkgName,
                                Id(
                                    requiredFilename,
                                    listOf(IdComponent.Identifier(listOf("module", "exports") + members))
                                )
                            )
                        }
                    }
                    is Require.RequireOne -> {
                        // This compares the expression's last name, not its first, with either the
                        // alias or the imported name.
                        if (dotExprIds.lastOrNull() == it.alias?.names?.lastOrNull() ||
                            dotExprIds.lastOrNull() == it.importedFunc.names.lastOrNull()
                        ) {
                            val (pkgName, requiredFilename) = determineSource(it.source)
                            return JSMethodInfo(
                                pkgName, Id(
                                    requiredFilename, listOf(
                                        IdComponent.Identifier(
                                            listOf("module", "exports") +
                                                    it.importedFunc.names
                                        )
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }

        // A single name becomes a Function in this file, and a dotted path becomes an Identifier.
        return if (dotExprIds.size == 1) {
            JSMethodInfo(Id(filename, listOf(IdComponent.Function(dotExprIds))))
        } else {
            JSMethodInfo(Id(filename, listOf(IdComponent.Identifier(dotExprIds))))
        }
    }

    /**
     * Returns the package name, which is null when no package is known, paired with the file to
     * use in the callee's Id.
     */
    private fun determineSource(source: ModuleSource): Pair<String?, String> {
        return when (source) {
            is ModuleSource.File -> {
                val resolved = requiresResolver.resolveRequire(source.path, projectRoot.resolve(filename))
                if (resolved != null) {
                    VisitorUtils.toModuleRelative(projectRoot, resolved)
                } else {
                    // An unresolved relative path is kept exactly as written.
                    Pair(null, source.path)
                }
            }
            is ModuleSource.Module -> {
                val resolved = requiresResolver.resolveRequire(source.moduleName, projectRoot.resolve(filename))
                // A resolved path that differs from the module name is treated as a file. A result
                // equal to the module name maps to that package's index.js, and no result leaves
                // the package null.
                val name = (resolved != null && resolved != source.moduleName)
                if (name) {
                    VisitorUtils.toModuleRelative(projectRoot, resolved!!)
                } else if (resolved == source.moduleName) {
                    Pair(source.moduleName, "index.js")
                } else {
                    Pair(null, source.moduleName)
                }
            }
        }
    }

    private fun determineId(c: JavaScriptParser.SingleExpressionContext): Id? {
        val loc = PositionLocator.loc(c)
        // The position map is filled by the listener while scopes are visited, and the lookup
        // gives null if nothing was recorded at this location.
        return listener.positionsMap[loc]
    }
}
