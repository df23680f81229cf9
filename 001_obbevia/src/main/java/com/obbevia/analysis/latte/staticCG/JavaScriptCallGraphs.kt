package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.frameworks.Frameworks
import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.analysis.latte.genids.VisitorUtils
import com.obbevia.analysis.latte.parser.JavaScriptParser
import com.obbevia.analysis.latte.parser.parse
import com.obbevia.methods.JSMethodInfo
import com.veracode.security.logging.SecureLogger
import java.nio.file.Path
import java.nio.file.Paths
import org.jgrapht.alg.util.UnionFind

/**
 * Generates call sites from JavaScript files.
 *
 * Supports analyzing one file at a time, or a set of files in the whole project.
 * When a project is analyzed, the exports of each file are looked up as well and
 * their call sites are added to the result.
 */
class JavaScriptCallGraphs {

    companion object {

        val LOGGER: SecureLogger = SecureLogger.getLogger("StaticCG.JavaScriptCallGraphs")

        /**
         * Generates call sites from the specified code string.
         */
        fun of(
            string: String,
            filename: String,
            frameworkMethods: Set<Frameworks.Module> = emptySet()
        ): Set<com.obbevia.methods.CallSite> {
            val program = string.parse()
            // The call site is stored under the filename as given.
            val path = Paths.get("")
            return of(path, listOf(filename to program), frameworkMethods)
        }

        /**
         * Generates call sites from the specified file.
         */
        fun of(projectRoot: Path, file: Path, frameworkMethods: Set<Frameworks.Module> = emptySet()): Set<com.obbevia.methods.CallSite> {
            val program = file.parse()
            return of(projectRoot, listOf(file.toString() to program), frameworkMethods)
        }

        /**
         * Generates call sites from every file in the set.
         */
        fun of(
            projectRoot: Path,
            files: Set<Path>,
            frameworkMethods: Set<Frameworks.Module> = emptySet()
        ): Set<com.obbevia.methods.CallSite> =
            of(projectRoot, files.map { it.toString() to it.parse() }, frameworkMethods)

        /**
         * Generates call sites from the specified program, which was parsed from [filename].
         */
        fun of(
            projectRoot: Path,
            program: JavaScriptParser.ProgramContext,
            filename: String,
            frameworkMethods: Set<Frameworks.Module> = emptySet()
        ): Set<com.obbevia.methods.CallSite> =
                of(projectRoot, listOf(filename to program), frameworkMethods)

        /**
         * Files are processed in list order. A file whose import scan throws adds no call sites,
         * no bindings and no export lookup, but the other files still run.
         */
        fun of(
            projectRoot: Path,
            programFilenames: List<Pair<String, JavaScriptParser.ProgramContext>>,
            frameworkMethods: Set<Frameworks.Module> = emptySet()
        ): Set<com.obbevia.methods.CallSite> {
            // An insertion-ordered set keeps call sites in file order and drops duplicates.
            val result = linkedSetOf<com.obbevia.methods.CallSite>()
            var exportFinder = ExportsFinder(projectRoot, programFilenames)
            var bindings: MutableMap<Id, UnionFind<Id>> = mutableMapOf()
            programFilenames.forEach { (filename, program) ->
                val relativeFilename = VisitorUtils.toModuleRelative(projectRoot, filename).second
                // Check if this file requires/imports another module.
                // If so, map what calls could be made in this file after the import.
                val requiresVisitor = RequiresVisitor()
                try {
                    requiresVisitor.visit(program)
                } catch (e: Exception) {
                    LOGGER.warn("Error analyzing {}", filename, e)
                    return@forEach
                }

                val requires = requiresVisitor.requires
                val funcDecls = FunctionDecls.of(program, relativeFilename)
                val newBindings = Bindings.of(program, relativeFilename, funcDecls)
                // Bindings from all files are merged so aliases can be resolved after the loop. A
                // later file's entry with the same Id replaces an earlier one.
                bindings.putAll(newBindings)
                // The visitor sees only this file's bindings, not the merged map.
                val callGraphVisitor = JavaScriptCallGraphVisitor(filename, projectRoot, requires, frameworkMethods, newBindings)
                // Walk the tree and search for call sites of the imported method.
                callGraphVisitor.visit(program)
                result.addAll(callGraphVisitor.callSites)
                // Exports are looked up only for files that got past the import scan.
                exportFinder.findExports(filename)
            }
            // Only the visitors' call sites get alias rewriting. Export call sites are added
            // unchanged, and rewrites that produce equal call sites collapse into one.
            return result.lookupAliasedCallees(bindings) + exportFinder.callSites
        }

        /**
         * When the callee starts with `module.exports`, it is replaced by its binding in the global scope of its file, if there is one.
         */
        private fun Set<com.obbevia.methods.CallSite>.lookupAliasedCallees(bindings: Map<Id, UnionFind<Id>>): Set<com.obbevia.methods.CallSite> = this.map { callSite ->
            val callee = callSite.callee as JSMethodInfo
            val first = callee.id.components.first()
            val maybeNames = when (first) {
                is IdComponent.Identifier -> first.names
                is IdComponent.Function -> first.names
                else -> null
            }
            if (maybeNames == null) {
                callSite
            } else {
                // This matches only when the first two names are exactly these. For example,
                // ["module", "exports", "run"] matches, but ["exports", "run"] does not.
                if (maybeNames.take(2) == listOf("module", "exports")) {
                    // Only the global scope of the callee's own file is searched, so aliases from
                    // other files are never used.
                    val globalScope = Id(callee.id.filename, listOf(IdComponent.Identifier("global")))
                    val uf = bindings[globalScope]
                    val id = uf?.get(callee.id)
                    if (id == null) callSite else {
                        // Caller, file and line are kept, and only the callee is replaced.
                        com.obbevia.methods.CallSite(callSite.caller, JSMethodInfo(id), callSite.fileName, callSite.lineNumber)
                    }
                } else {
                    callSite
                }
            }
        }.toSet()
    }
}
