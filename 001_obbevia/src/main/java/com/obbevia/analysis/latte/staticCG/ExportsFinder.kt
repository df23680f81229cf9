/*
 * Computes which JavaScript functions a package exposes, starting from an index file and following
 * relative requires recursively. Each file is parsed once, or taken from the preloaded cache. Its
 * required files are visited first so their exports are known. Its own variables, functions and
 * bindings then feed ExportsVisitor, and merge combines the result with the required files'
 * exports. merge also records call sites that link each re-export to the function it forwards,
 * collecting them in callSites. The exports found for each file are stored in visited, which also
 * stops cyclic requires from recursing forever.
 */
package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.analysis.latte.genids.VisitorUtils
import com.obbevia.analysis.latte.parser.JavaScriptParser
import com.obbevia.analysis.latte.parser.parse
import com.obbevia.methods.CallSite
import com.obbevia.methods.JSMethodInfo
import com.obbevia.util.security.SecurityUtils
import java.nio.file.Path
import java.nio.file.Paths

class ExportsFinder(private val packageRoot: Path, parsedFiles: List<Pair<String, JavaScriptParser.ProgramContext>> = emptyList()) {
    /**
     * Shared by every visitFile call on this instance and never cleared, so repeated findExports
     * calls keep adding to it.
     */
    val callSites = mutableSetOf<CallSite>()
    /**
     * Seeded from parsedFiles and keyed by full path; any file not already in it is parsed on
     * first visit and then stored.
     */
    val cache = HashMap<String, JavaScriptParser.ProgramContext>(parsedFiles.toMap())
    private val requiresResolver = RequiresResolver(packageRoot)
    /**
     * An empty set here means the file is still being visited, so a cyclic require back to it sees
     * no exports rather than recursing.
     */
    private val visited = mutableMapOf<String, Set<JSMethodInfo>>()

    fun findExports(indexFile: String): Collection<JSMethodInfo> {
        return visitFile(indexFile)?.second ?: setOf()
    }

    /**
     * Returns the path paired with that file's exports, reusing the stored result when the file
     * was seen before.
     */
    private fun visitFile(fullFilePath: String) : Pair<String, Collection<JSMethodInfo>>? {
        visited[fullFilePath]?.let {
            return fullFilePath to it
        }

        // Mark as in progress so cyclic requires terminate
        visited[fullFilePath] = setOf()
        val program = cache.getOrPut(fullFilePath) {
            val path = SecurityUtils.securePathsGet(fullFilePath)
            parse(path)
        }

        val requiresVisitor = RequiresVisitor()
        requiresVisitor.visit(program)
        val requires = requiresVisitor.requires
        // Exported functions of each resolved required file, keyed by that file's path
        val resolvedRequires = mutableMapOf<String, Collection<JSMethodInfo>>()
        // Bare module names are skipped; only file sources are resolved, relative to the requiring
        // file.
        requires.forEach { req ->
            val resolved = when (val source = req.source) {
                is ModuleSource.Module -> null
                is ModuleSource.File -> requiresResolver.resolveRequire(
                        source.path,
                        SecurityUtils.securePathsGet(fullFilePath)
                )
            }
            resolved?.let { theResolved ->
                visitFile(theResolved)?.let { exportedIds ->
                    resolvedRequires[exportedIds.first] = when (req) {
                        is Require.RequireAll -> exportedIds.second
                        is Require.RequireOne -> exportedIds.second.filter {
                            // A single-name import keeps an exported function only if its id
                            // starts with module.exports.<name>, with <name> alone, or with the
                            // imported component itself; for example, require('./a').foo keeps ids
                            // starting with module.exports.foo or foo.
                            it.id.components.firstOrNull() == IdComponent.Identifier("module", "exports", req.importedFunc.name()) ||
                                    it.id.components.firstOrNull() == IdComponent.Identifier(req.importedFunc.name()) ||
                                    it.id.components.firstOrNull() == req.importedFunc
                        }
                    }
                }
            }
        }

        // Ids are keyed by the path relative to packageRoot, not by the full path.
        val filename = VisitorUtils.toModuleRelative(packageRoot, fullFilePath).second
        val variables = VariableDecls.of(program, filename)
        val functions = FunctionDecls.of(program, filename)
        val bindings = Bindings.of(program, filename, variables + functions)
        val exports = ExportsVisitor.of(
                packageRoot = packageRoot,
                filename = filename,
                ast = program,
                requires = requires,
                bindings = bindings
        )
        // Replaces the in-progress empty marker with the final merged exports.
        visited[fullFilePath] = merge(exports, resolvedRequires)
        return fullFilePath to (visited[fullFilePath]?: return null)
    }

    private fun merge(exports: Set<Export>, requires: Map<String, Collection<JSMethodInfo>>): Set<JSMethodInfo> {
        val callables = mutableSetOf<JSMethodInfo>()
        // True when the file's only export is module.exports as a whole, as in module.exports =
        // require('./lib').
        val isSingleModuleExport = exports.size == 1 && exports.first().id.components[0] == IdComponent.Identifier("module", "exports")

        when {
            isSingleModuleExport -> {
                val export = exports.first()
                val requiredFrom = export.origDefinedIn
                val moduleName = export.id.filename
                val exportedAt = export.source.start.line

                requires.values.flatMap { it.toList() }.forEach { requiredFn ->
                    requiredFrom?.let { req ->
                        if (req == requiredFn.id.filename || Paths.get(req, "index.js").toString() == requiredFn.id.filename) {
                            val new = requiredFn.id.copy(moduleName)
                            val exportsIdx = new.components.indexOfFirst {
                                it is IdComponent.Identifier && listOf(it.names.firstOrNull(), it.names.getOrNull(1)) == listOf("module", "exports")
                            }
                            // Strip everything before module.exports from the id
                            val module = JSMethodInfo(
                                if (exportsIdx == -1) new else Id(new.filename, new.components.subList(exportsIdx, new.components.size))
                            )
                            callables += module
                            // Links the re-exported id to the original function, placed at the
                            // line where the export starts.
                            callSites += CallSite(module, requiredFn, moduleName, exportedAt)
                        }
                    }
                }
            }
            else -> {
                exports.forEach { export ->
                    val callable = JSMethodInfo(export.id)
                    callables += callable

                    export.origDefinedIn?.let { requiredFrom ->
                        val aliasCallSites = requires.values.flatMap { it.toList() }.filter {
                            requiredFrom == it.id.filename || Paths.get(requiredFrom, "index.js").toString() == it.id.filename
                        }
                        // Explicit aliases name the original functions directly. Without aliases,
                        // every required function from the origin file is linked instead.
                        if (export.aliases.isNotEmpty()) {
                            export.aliases.filter { it.isNotEmpty() }.forEach {
                                val module = JSMethodInfo(Id(requiredFrom, it))
                                callSites += CallSite(callable, module, export.id.filename, export.source.start.line)
                            }
                        } else {
                            aliasCallSites.forEach {
                                callSites += CallSite(callable, it, export.id.filename, export.source.start.line)
                            }
                        }
                    }
                }
            }
        }


        // Runs for every export whichever branch was taken above. In the single module.exports
        // case this also adds the export itself to the result and links its aliases.
        exports.forEach { export ->
            val callable = JSMethodInfo(export.id)
            export.origDefinedIn?.let { requiredFrom ->
                export.aliases.filter { it.isNotEmpty() }.forEach {
                    val module = JSMethodInfo(Id(requiredFrom, it))
                    callSites += CallSite(callable, module, export.id.filename, export.source.start.line)
                }
            }
            callables.add(callable)
        }

        return callables
    }

}
