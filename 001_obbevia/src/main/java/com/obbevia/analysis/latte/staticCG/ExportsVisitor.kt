/*
 * Walks a parsed JavaScript program and collects Export records for what the file exposes:
 * assignments to module.exports or exports, object literals assigned to them, ES export
 * declarations and export default. Each visit override first calls the ScopeVisitor super method
 * so the current scope stays correct, then builds Ids prefixed with the current scope components.
 * Right-hand sides are resolved through lookup against the given requires and the bindings
 * union-find sets; this yields the aliases and the relative file or module name where a value was
 * first defined. The companion's of() runs the walk and then adds the properties of whatever
 * object module.exports was assigned.
 */
package com.obbevia.analysis.latte.staticCG

import com.google.common.annotations.VisibleForTesting
import com.obbevia.analysis.latte.PositionLocator.Companion.loc
import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.analysis.latte.genids.ScopeVisitor
import com.obbevia.analysis.latte.genids.VisitorUtils.unrollSingleExpressionToNames
import com.obbevia.analysis.latte.parser.JavaScriptParser
import java.nio.file.Files
import java.nio.file.Path
import org.jgrapht.alg.util.UnionFind
import org.slf4j.LoggerFactory

/**
 * Used only for the debug message when an aliased export has no identifier.
 */
private val LOGGER = LoggerFactory.getLogger(ExportsVisitor::class.java)

/**
 * Walks the AST of a build source file to find all the code a package exports for other
 * packages to require.
 */
@SuppressWarnings("TooManyFunctions")
class ExportsVisitor(
    private val packageRoot: Path,
    filename: String,
    private val requires: Set<Require> = emptySet(),
    private val bindings: Map<Id, UnionFind<Id>> = emptyMap()
) : ScopeVisitor(filename) {

    // The resolved right-hand side of an export: its id components and where it is defined (a
    // relative path, a module name or this filename). An empty id means no alias gets recorded,
    // and origDefinedIn is null when a require-style assignment matched no Require.
    data class NameAndDefinedIn(val id: List<IdComponent>, val origDefinedIn: String?)

    // Filled by the visit overrides during the walk; of() reads it only after ast.accept returns.
    val exports = mutableSetOf<Export>()

    companion object {
        /**
         * A convenience method because in order to visit you need to walk a [ParseTree].
         */
        fun of(
            packageRoot: Path,
            filename: String,
            ast: JavaScriptParser.ProgramContext,
            requires: Set<Require> = emptySet(),
            bindings: Map<Id, UnionFind<Id>> = emptyMap()
        ): Set<Export> {
            // The walk must finish before findExportedObjectProperties runs, because that step
            // searches the collected exports for the plain module.exports entry.
            val visitor = ExportsVisitor(packageRoot, filename, requires, bindings)
            ast.accept(visitor)
            val objectPropertyExports =
                findExportedObjectProperties(visitor.exports, ast, filename, bindings)
            return visitor.exports + objectPropertyExports
        }

        private fun findExportedObjectProperties(
            exports: Set<Export>,
            ast: JavaScriptParser.ProgramContext,
            filename: String,
            bindings: Map<Id, UnionFind<Id>>
        ): Collection<Export> {
            // Takes the first export whose last component is an Identifier of just module and
            // exports, as in module.exports = foo, not module.exports.foo; without one, no
            // property exports are added.
            val moduleExportsExport =
                exports.find { export ->
                    export.id.components.last() ==
                        IdComponent.Identifier("module", "exports") }

            return moduleExportsExport?.let { export ->
                val id = export.id
                // Each alias of that export names the object actually assigned; Properties.of
                // collects that object's properties from the same AST.
                export.aliases.flatMap { alias ->
                    Properties.of(Id(id.filename, alias), ast, filename)
                }.map { prop ->
                    val propName = when (val scopedProp = prop.id.components.last()) {
                        is IdComponent.Identifier -> scopedProp.names
                        is IdComponent.Function -> scopedProp.names
                        else -> listOf()
                    }
                    // A named property is renamed under module.exports while keeping its leading
                    // components: a last component with names [foo, bar] becomes
                    // Identifier(module, exports, bar). Properties with other component kinds fall
                    // back to the module.exports id itself.
                    if (propName.isNotEmpty()) {
                        val newId = Id(
                            prop.id.filename,
                            prop.id.components.dropLast(1) +
                                IdComponent.Identifier("module", "exports", propName.last())
                        )

                        // Aliases come from the property's own id, so callers can match either
                        // name.
                        Export(newId, prop.sourceLocation,
                            findAlias(Id(filename, prop.id.components), bindings), filename)
                    } else {
                        Export(id, prop.sourceLocation, origDefinedIn = filename)
                    }
                }
            } ?: listOf()
        }

        /**
         * Returns [id, alias] from the first union-find in bindings whose get yields an Id for id;
         * the fold stops consulting later entries once acc is set. With no match the result is
         * just [id.components].
         */
        private fun findAlias(id: Id, bindings: Map<Id, UnionFind<Id>>): List<List<IdComponent>> {
            val aliasesOfId = bindings.entries.fold(null, { acc: List<List<IdComponent>>?, next ->
                acc ?: next.value.get(id)?.let { alias ->
                    listOf(id.components, alias.components)
                } ?: null
            })

            return aliasesOfId ?: listOf(id.components)
        }
    }

    override fun visitAssignmentExpression(
        ctx: JavaScriptParser.AssignmentExpressionContext
    ): Void? {
        // The super call runs first so nested scopes are visited and currentId reflects this
        // assignment's scope.
        super.visitAssignmentExpression(ctx)
        val assignable = ctx.singleExpression(0)

        // Only dotted targets count; a bare exports = x is an identifier expression and is
        // ignored, as is any dotted target not starting with module.exports or exports.
        if (assignable is JavaScriptParser.MemberDotExpressionContext) {
            val assignableDotExprList = unrollSingleExpressionToNames(assignable)
            if (!assignableDotExprList.startsWithModuleExports()) {
                return null
            }

            val rhsExpr = ctx.singleExpression(1)
            // module.exports = { ... } is handled property by property and records no export for
            // the object itself.
            if (rhsExpr is JavaScriptParser.ObjectLiteralExpressionContext) {
                handleObjectLiteralExpression(assignableDotExprList, rhsExpr)
                return null
            }

            // Other right-hand sides, such as function literals, give an empty list, so lookup
            // returns null and the export has no alias and a null origDefinedIn.
            val rhsDotExprList =
                when (rhsExpr) {
                    is JavaScriptParser.MemberDotExpressionContext,
                    is JavaScriptParser.IdentifierExpressionContext,
                    is JavaScriptParser.ArgumentsExpressionContext -> {
                        unrollSingleExpressionToNames(rhsExpr)
                    } else ->
                        listOf()
                }

            // The require check runs first; a non-null result, even with a null source, keeps
            // lookup from running.
            val idAndModuleSource = maybeHandleAssignRequireToExports(
                assignableDotExprList, rhsDotExprList) ?: lookup(rhsDotExprList)

            // exports.x is named module.exports.x, as ScopeVisitor names the function it holds.
            val exportedNames = assignableDotExprList.let { if (it[0] == "exports") listOf("module") + it else it }
            val exportedId = Id(filename,
                currentIdComponents() + IdComponent.Identifier(exportedNames))
            // The alias is prefixed with the current scope, e.g.
            // const foo = require('mod');
            // module.exports = foo;
            val alias = idAndModuleSource?.id?.let { currentIdComponents() + it }
            val loc = loc(assignable)
            // An empty alias is dropped: module.exports = require('x') at top level gives an empty
            // id and no scope prefix, so only origDefinedIn carries the source.
            val aliases = alias?.let {
                if (it.isNotEmpty()) listOf(it) else null
            } ?: listOf()
            exports.add(Export(exportedId, loc, aliases, idAndModuleSource?.origDefinedIn))
        }
        return null
    }

    // Applies only when the right side's first name starts with require( and some requires exist.
    // The matching Require is the one whose alias names equal the whole target, e.g. [module,
    // exports]; the returned id is always empty.
    private fun maybeHandleAssignRequireToExports(
        assignable: List<String>,
        rhsNames: List<String>
    ): NameAndDefinedIn? {
        if (
            requires.isNotEmpty() &&
            assignable.startsWithModuleExports() &&
            rhsNames.isNotEmpty() &&
            rhsNames.first().isRequireCall()
        ) {
            // At this point we are looking at an expression that looks like:
            // module.exports = require('some-pkg')
            val require = requires.find { req ->
                val alias = when (req) {
                    is Require.RequireOne -> req.alias?.names ?: listOf()
                    is Require.RequireAll -> req.alias.names
                }
                alias == assignable }
            val source = require?.source?.determineSource()

            return NameAndDefinedIn(listOf(), source)
        }

        return null
    }

    // For module.exports = { a: foo }, records an export named lhs plus the key, e.g. [module,
    // exports, a]. Other property forms, non-identifier keys and values that are not identifiers
    // or calls are skipped. The id uses lhs exactly as written, with no scope prefix.
    private fun handleObjectLiteralExpression(
        lhs: List<String>,
        objectExpr: JavaScriptParser.ObjectLiteralExpressionContext
    ) {
        objectExpr.objectLiteral()
            .propertyAssignment()
            .filterIsInstance<JavaScriptParser.PropertyExpressionAssignmentContext>()
            .forEach { propAssign ->
                val propLhs = propAssign.propertyName().identifierName()?.text ?: return@forEach
                val exportAssignable = lhs + propLhs
                propAssign.singleExpression().let { rhsExpr ->
                    if (rhsExpr is JavaScriptParser.IdentifierExpressionContext ||
                        rhsExpr is JavaScriptParser.ArgumentsExpressionContext) {
                        val rhsDotExprList = unrollSingleExpressionToNames(rhsExpr)
                        val idAndModuleSource =
                            maybeHandleAssignRequireToExports(exportAssignable, rhsDotExprList)
                            ?: lookup(rhsDotExprList)

                        val id = Id(filename, listOf(IdComponent.Identifier(exportAssignable)))
                        val loc = loc(rhsExpr)
                        val aliases = idAndModuleSource?.id?.let {
                            if (it.isNotEmpty()) listOf(it) else null
                        } ?: listOf()
                        exports.add(Export(id, loc, aliases, idAndModuleSource?.origDefinedIn))
                    }
                }
            }
    }

    // identifierName(1) is the name after as; when it has no identifier, nothing is recorded and a
    // debug line is logged.
    @VisibleForTesting
    fun addExportIfIdentifierExists(alias: JavaScriptParser.AliasNameContext) {
        alias.identifierName(1).identifier()?.let { ident ->
            exports.add(
                Export(
                    // export { a as b }
                    // this recorded export is for 'b'
                    Id(filename,
                        listOf(
                            IdComponent.Identifier("module", "exports", ident.text))),
                    loc(alias)
                )
            )
        } ?: LOGGER.debug("Exports with null identifier in {}", filename)
    }

    override fun visitExportDeclaration(ctx: JavaScriptParser.ExportDeclarationContext): Void? {
        super.visitExportDeclaration(ctx)
        // For export * as ns from 'm', the third child of importNamespace is the name ns; the cast
        // drops namespace forms without it.
        ctx.exportFromBlock()?.let { block ->
            block.importNamespace()?.getChild(2)
                ?.let { it as? JavaScriptParser.IdentifierNameContext }
                ?.identifier()
                ?.let { ident ->
                    exports.add(
                        Export(
                            Id(filename, listOf(
                                IdComponent.Identifier("module", "exports", ident.text))),
                            loc(ident)
                        )
                    )
                }

            // Only renamed entries are recorded here; export { a } from 'm' adds nothing.
            block.moduleItems()?.aliasName()?.forEach { alias ->
                if (alias.As() != null) {
                    addExportIfIdentifierExists(alias)
                }
            }
        }
        ctx.declaration()?.getChild(0)?.let {
            when (it) {
                is JavaScriptParser.VariableStatementContext -> {
                    // Each declarator with a plain identifier becomes module.exports.<name>;
                    // declarators without one are skipped, and the location is that of the whole
                    // statement.
                    it.variableDeclarationList().variableDeclaration().forEach { varDec ->
                        varDec.assignable().identifier()?.let { ident ->
                            exports.add(
                                Export(
                                    Id(filename, listOf(IdComponent.Identifier(
                                        "module", "exports", ident.text)
                                    )),
                                    loc(it)
                                )
                            )
                        }
                    }

                }
                is JavaScriptParser.FunctionDeclarationContext -> {
                    // Function and class declarations are both exported under their declared name.
                    exports.add(
                        Export(
                            Id(filename, listOf(IdComponent.Identifier(
                                "module", "exports", it.identifier().text))),
                            loc(it)
                        )
                    )
                }
                is JavaScriptParser.ClassDeclarationContext -> {
                    exports.add(
                        Export(
                            Id(filename, listOf(IdComponent.Identifier(
                                "module", "exports", it.identifier().text))),
                            loc(it)
                        )
                    )
                }
            }
        }
        return null
    }

    override fun visitExportDefaultDeclaration(
        ctx: JavaScriptParser.ExportDefaultDeclarationContext
    ): Void? {
        super.visitExportDefaultDeclaration(ctx)
        val singleExpr = ctx.singleExpression()
        // module.exports.default is always recorded; expressions other than names or dotted names
        // leave it with no alias and a null origDefinedIn.
        val names =
            when (singleExpr) {
                is JavaScriptParser.MemberDotExpressionContext,
                is JavaScriptParser.IdentifierExpressionContext -> {
                    unrollSingleExpressionToNames(singleExpr)
                } else -> listOf()
            }

        val idAndModuleSource = lookup(names)
        val id = Id(filename, listOf(IdComponent.Identifier("module", "exports", "default")))
        val loc = loc(ctx)
        val aliases = idAndModuleSource?.id?.let {
            if (it.isNotEmpty()) listOf(it) else null
        } ?: listOf()
        exports.add(Export(id, loc, aliases, idAndModuleSource?.origDefinedIn))
        return null
    }

    // Resolves unrolled right-hand names in three stages: require calls, names bound to requires,
    // and finally names defined in this file. Empty input returns null so callers record no alias.
    private fun lookup(dotExprIds: List<String>): NameAndDefinedIn? {
        if (dotExprIds.isEmpty()) {
            return null
        }

        dotExprIds.firstOrNull()?.let { first ->
            if (first.isRequireCall()) {
                // we need to check if this call matches the ast=names
                for (require in requires) {
                    // Requires are tried in set order. The first RequireOne that has an alias is
                    // used without comparing names, while a RequireAll must have alias names equal
                    // to the full list. Either way [require('x'), foo] gives Identifier(module,
                    // exports, foo).
                    val modSource = require.source.determineSource()
                    if (require is Require.RequireOne) {
                        if (require.alias == null) continue
                        return NameAndDefinedIn(
                            listOf(IdComponent.Identifier(
                                listOf("module", "exports") + dotExprIds.drop(1))),
                            modSource
                        )
                    } else if (require is Require.RequireAll) {
                        if (require.alias.names == dotExprIds) {
                            return NameAndDefinedIn(
                                listOf(IdComponent.Identifier(
                                    listOf("module", "exports") + dotExprIds.drop(1))),
                                modSource
                            )
                        }
                    }
                }
            } else { // if not a require call, maybe module.exports = abc
                // in use.js there's require('./a')
                // a.js module.exports = abc;
                // the abc is `Function[abc]` here, which correspond to use.js `Identifier[abc]`
                // so we would search for abc dependencies, if abc is an identifier, we do a final
                // search on a.js to resolve the identifier
                val aliasId = findAlias(listOf(first))
                // aliasId is the id of the import in use.js, lets see what a.js exports
                val aliasName = aliasId?.components?.get(0)?.let {
                    // Only the first name of the bound id is compared against the requires below.
                    when (it) {
                        is IdComponent.Identifier -> it.name()
                        is IdComponent.Function -> it.name()
                        is IdComponent.Class -> it.name()
                        is IdComponent.AnonymousFunction -> it.name()
                        else -> null
                    }
                }
                // For const m = require('./a'); module.exports = m, a RequireAll whose last alias
                // name is m matches and returns [Identifier(m)] with ./a resolved. For const { f }
                // = require('./a'); module.exports = f, a RequireOne whose alias or imported name
                // ends in f matches and returns its imported names.
                for (require in requires) {
                    val modSource = require.source.determineSource()
                    if (require is Require.RequireAll) {
                        val req = require.alias.names.last()
                        // we have a require that references the import alias in a.js
                        if (req == first || req == aliasName) {
                            return NameAndDefinedIn(listOf(IdComponent.Identifier(first)), modSource)
                        }
                    } else if (require is Require.RequireOne) {
                        // actually importing something exported by a.js
                        val last = dotExprIds.last()
                        if (last == require.alias?.names?.last() ||
                            dotExprIds.last() == require.importedFunc.names.last()) {
                            return NameAndDefinedIn(
                                listOf(IdComponent.Identifier(require.importedFunc.names)), modSource)
                        }
                    }
                }
            }
        }

        // otherwise the names are treated as defined in this file
        return if (dotExprIds.size == 1) {
            // A lone name such as abc becomes Function([abc]), matching how ScopeVisitor names
            // declared functions; dotted names stay Identifiers. Both are treated as defined in
            // this file.
            NameAndDefinedIn(listOf(
                IdComponent.Function(dotExprIds)),
                filename)
        } else {
            NameAndDefinedIn(listOf(
                IdComponent.Identifier(dotExprIds)),
                filename)
        }
    }

    // Returns null when the current scope has no bindings; otherwise it asks that scope's
    // union-find about the scope-prefixed Identifier of the names.
    private fun findAlias(dotExprIds: List<String>): Id? {
        val find = bindings[currentId()] ?: return null
        val identifier = Id(
            filename, currentIdComponents() + IdComponent.Identifier(dotExprIds))
        return find.get(identifier)
    }

    // File sources resolve against the current file's directory, with .js appended unless the path
    // already ends in .js or .mjs or names an existing directory. The result is normalized and
    // made relative to packageRoot: from lib/use.js, ./a gives lib/a.js and ../b/ gives b.js if b
    // is not a directory. Module sources return the module name unchanged.
    private fun ModuleSource.determineSource(): String {
        return when (this) {
            is ModuleSource.File -> {
                val thisFileDir = packageRoot.resolve(filename).parent
                val path = if (path.endsWith(".js") || path.endsWith(".mjs")) {
                    path
                } else {
                    val resolvedPath = thisFileDir.resolve(path)
                    // This checks the real filesystem under packageRoot, so the result depends on
                    // which files exist there.
                    if (Files.exists(resolvedPath)) {
                        if (Files.isDirectory(resolvedPath)) {
                            // If the path points to a dir,
                            // we assume it has an index.js in it.  This isn't always the
                            // case.  Some packages in node_modules, for example, point to
                            // an already built index.js file.
                            // TODO: use the package.json to figure out, if for some packages,
                            // the index.js doesn't appear here
                            path
                        } else {
                            "$path.js"
                        }
                    } else {
                        "$path.js"
                    }
                }
                // normalize collapses the ./ and ../ segments before relativize, so equal targets
                // yield equal strings.
                val normPath = thisFileDir.resolve(path).normalize()
                packageRoot.relativize(normPath).toString()
            }
            is ModuleSource.Module -> this.moduleName
        }
    }

    // True for [module, exports, ...] and [exports, ...]; [module] alone or [module, x] is false.
    private fun List<String>.startsWithModuleExports(): Boolean {
        val first = this.firstOrNull()
        val second = this.getOrNull(1)
        return (first == "module" && second == "exports") || first == "exports"
    }

    // A name counts as a require call when its text starts with require(.
    private fun String.isRequireCall() = this.startsWith("require(")

    // The global scope yields an empty list, so top-level ids carry no global prefix component.
    private fun currentIdComponents(): List<IdComponent> =
        currentId().components.let { components ->
            if (components.size == 1 && components.first() == Id.globalIdentifier) {
                listOf()
            } else {
                components
            }
        }
}
