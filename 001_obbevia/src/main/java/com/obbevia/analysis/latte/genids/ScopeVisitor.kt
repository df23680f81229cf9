/*
 * Walks an ANTLR JavaScript parse tree and reports an Id for each named declaration, built from
 * the file name and the chain of enclosing named scopes. Each visit method that opens a scope
 * pushes an IdComponent onto scopeStack before visiting the node's children and pops it afterwards
 * on the same node, so the stack mirrors the nesting. Names that open no scope, such as plain
 * variables and destructured names, are only reported. pushScope first rewrites top-level exported
 * names under module.exports, then sends the merged Id to the ScopeListener and IdListener.
 * exportStatus and the anonymous-function counters in counts carry across the walk, and counts is
 * never cleared, so reusing an instance continues the numbering.
 */
package com.obbevia.analysis.latte.genids

import com.google.common.annotations.VisibleForTesting
import com.obbevia.analysis.latte.genids.IdComponent.AnonymousFunction
import com.obbevia.analysis.latte.genids.IdComponent.Class
import com.obbevia.analysis.latte.genids.IdComponent.Function
import com.obbevia.analysis.latte.genids.IdComponent.Identifier
import com.obbevia.analysis.latte.parser.JavaScriptParser
import com.obbevia.analysis.latte.parser.JavaScriptParserBaseVisitor
import org.antlr.v4.runtime.ParserRuleContext
import java.util.ArrayDeque
import java.util.Deque

/**
 * Open so subclasses can override visits; handleAnonymousFunction and global are protected for
 * their use.
 */
open class ScopeVisitor(
    open val filename: String,
    private val scopeListener: ScopeListener = SimpleScopeListener(),
    private val listener: IdListener = SimpleIdListener(),
) : JavaScriptParserBaseVisitor<Void?>() {
    /**
     * The innermost scope is at the head, because push adds to the front, so reversed() yields the
     * outermost-first order used for every Id.
     */
    private val scopeStack: Deque<IdComponent> = ArrayDeque()
    /**
     * Anonymous-function counters keyed by the string form of the enclosing scope's unmerged Id;
     * each key starts at 0 and is never reset.
     */
    private val counts: MutableMap<String, Int> = mutableMapOf()

    /**
     * Set only while an export or export-default declaration's subtree is visited; read by
     * visitAliasName and, for top-level names, by renameExportedId.
     */
    private var exportStatus = ExportStatus.NonExport
    /**
     * Prefixes of a component's string form that mark an export written as an assignment outside
     * an export declaration.
     */
    private val nodeExportsKeywords = listOf("module.exports.", "exports.")

    /**
     * An alias name opens a scope only inside an export declaration; the push and the pop test the
     * same condition, so the stack stays balanced as long as the children leave exportStatus
     * unchanged.
     */
    override fun visitAliasName(ctx: JavaScriptParser.AliasNameContext): Void? {
        if (exportStatus == ExportStatus.Export) {
            // With two names, as in foo as bar, the second one, the exported name, is used.
            val idText = if(ctx.identifierName().size == 2) {
                ctx.identifierName(1).text
            } else {
                //"import {foo}" accounts for either "import {foo}" or "export {foo}" where
                //the export/import statement doesn't contain an "as" keyword i.e. an alias.
                ctx.identifierName(0).text
            }
            pushScope(Identifier(listOf(idText)), ctx)
        }
        super.visitAliasName(ctx)
        if(exportStatus == ExportStatus.Export) {
            popScope(ctx)
        }
        return null
    }

    override fun visitExportDeclaration(ctx: JavaScriptParser.ExportDeclarationContext): Void? {
        exportStatus = ExportStatus.Export
        super.visitExportDeclaration(ctx)
        // Resets to NonExport afterwards, not to the value held before.
        exportStatus = ExportStatus.NonExport

        return null
    }

    override fun visitExportDefaultDeclaration(ctx: JavaScriptParser.ExportDefaultDeclarationContext): Void? {
        // Any top-level scope opened under this declaration is renamed to module.exports.default,
        // whatever its own name.
        exportStatus = ExportStatus.DefaultExport
        super.visitExportDefaultDeclaration(ctx)
        exportStatus = ExportStatus.NonExport
        return null
    }

    override fun visitClassDeclaration(ctx: JavaScriptParser.ClassDeclarationContext): Void? {
        val idText = ctx.identifier().text
        // The class name becomes a scope, so its methods get Ids nested under it.
        pushScope(Class(idText), ctx)
        super.visitClassDeclaration(ctx)
        popScope(ctx)
        return null
    }

    override fun visitMethodDefinition(ctx: JavaScriptParser.MethodDefinitionContext): Void? {
        // Falls back from the plain name to the getter and then the setter, prefixing accessors so
        // a getter and setter of the same property yield distinct Ids, e.g. get x gives
        // __getter__x.
        val idText = ctx.propertyName()?.text ?:
                ctx.getter()?.propertyName()?.text?.let { "__getter__$it" } ?:
                ctx.setter()?.propertyName()?.text?.let { "__setter__$it" }
        // With no name found, the children are still visited, inside the enclosing scope.
        if (idText != null)
            pushScope(Function(listOf(idText)), ctx)
        super.visitMethodDefinition(ctx)
        if (idText != null)
            popScope(ctx)
        return null
    }

    override fun visitAnoymousFunctionDecl(ctx: JavaScriptParser.AnoymousFunctionDeclContext): Void? {
        return handleAnonymousFunction(ctx) { super.visitAnoymousFunctionDecl(ctx) }
    }

    override fun visitArrowFunction(ctx: JavaScriptParser.ArrowFunctionContext): Void? {
        return handleAnonymousFunction(ctx) { super.visitArrowFunction(ctx) }
    }

    override fun visitFunctionDeclaration(ctx: JavaScriptParser.FunctionDeclarationContext): Void? {
        // When this function is the right-hand side, its node sits three levels under the
        // enclosing assignment, variable declaration or property assignment; those visitors
        // already pushed a scope for it, so pushing here too would nest the name twice.
        val parent = ctx.parent?.parent?.parent
        if (
            parent is JavaScriptParser.AssignmentExpressionContext ||
            parent is JavaScriptParser.VariableDeclarationContext ||
            parent is JavaScriptParser.PropertyExpressionAssignmentContext
        ) {
            //handled elsewhere, skipping these
            return super.visitFunctionDeclaration(ctx)
        }
        
        val idText = ctx.identifier().text
        pushScope(Function(listOf(idText)), ctx)
        super.visitFunctionDeclaration(ctx)
        popScope(ctx)
        return null
    }

    override fun visitVariableDeclaration(ctx: JavaScriptParser.VariableDeclarationContext): Void? {
        // Records whether a scope was pushed, so the pop after the children matches it.
        var functionOrObjectScoped = false
        with(ctx.assignable()) {
            // The returns inside with leave the whole method before super is called, so for
            // destructuring declarations the initializer's subtree is not visited.
            if (arrayLiteral() != null) {
                // const [a, b] = [2, 3];
                val ids = handleArrayDestructuring(arrayLiteral())
                // Destructured names open no scope; each is reported under the current scope.
                ids.forEach { notifyIdOnly(it, ctx) }
                return null
            } else if (objectLiteral() != null) {
                // const {a, b} = {a: 2, b: 3};
                val ids = handleObjectDestructuring(objectLiteral())
                ids.forEach { notifyIdOnly(it, ctx) }
                return null
            } else if (identifier() != null) {
                // const foo = ...
                val expr = ctx.singleExpression()
                val idText = identifier().text
                // Only a function expression or an object literal on the right opens a scope, so
                // nested members are named under foo; any other value is just reported.
                when (expr) {
                    is JavaScriptParser.FunctionExpressionContext -> {
                        // foo = function() {}
                        functionOrObjectScoped = true
                        pushScope(Function(listOf(idText)), ctx)

                    }
                    is JavaScriptParser.ObjectLiteralExpressionContext -> {
                        // foo = {}
                        functionOrObjectScoped = true
                        pushScope(Identifier(listOf(idText)), ctx)

                    }
                    else ->
                        notifyIdOnly(Identifier(listOf(idText)), ctx)
                }
            }
        }
        // If assignable matches none of the branches, nothing is reported and the children are
        // walked in the current scope.
        super.visitVariableDeclaration(ctx)
        if (functionOrObjectScoped)
            popScope(ctx)
        return null
    }

    override fun visitAssignmentExpression(ctx: JavaScriptParser.AssignmentExpressionContext): Void? {
        //e.g. foo.bar.baz = () => {}
        var functionOrObjectScoped = false
        with(ctx) {
            // VisitorUtils turns the left side into a list of names, and the whole list forms a
            // single component.
            val names = VisitorUtils.unrollSingleExpressionToNames(singleExpression(0))
            // Same choice as in visitVariableDeclaration: an object literal or a function
            // expression opens a scope, anything else is only reported.
            when (val rhs = singleExpression(1)) {
                is JavaScriptParser.ObjectLiteralExpressionContext -> {
                    // foo = {}
                    functionOrObjectScoped = true
                    pushScope(Identifier(names), ctx)
                }
                is JavaScriptParser.FunctionExpressionContext -> {
                    // foo = function() {}
                    functionOrObjectScoped = true
                    pushScope(Function(names), ctx)
                }
                else ->
                    notifyIdOnly(Identifier(names), ctx)
            }
        }
        super.visitAssignmentExpression(ctx)
        if(functionOrObjectScoped) {
            popScope(ctx)
        }
        return null
    }

    override fun visitPropertyExpressionAssignment(ctx: JavaScriptParser.PropertyExpressionAssignmentContext): Void? {
        // Unlike the other property visitors, this always pushes, choosing Function for a function
        // expression and Identifier for any other value, so nested object properties chain under
        // their keys.
        val idText = ctx.propertyName().text
        when(ctx.singleExpression()) {
            is JavaScriptParser.FunctionExpressionContext -> pushScope(Function(listOf(idText)), ctx)
            else -> pushScope(Identifier(listOf(idText)), ctx)
        }
        super.visitPropertyExpressionAssignment(ctx)
        popScope(ctx)
        return null
    }

    override fun visitFunctionProperty(ctx: JavaScriptParser.FunctionPropertyContext): Void? {
        val idText = ctx.propertyName().text
        // A shorthand method in an object literal is always scoped under its property name.
        pushScope(Function(listOf(idText)), ctx)
        super.visitFunctionProperty(ctx)
        popScope(ctx)
        return null
    }

    override fun visitPropertySetter(ctx: JavaScriptParser.PropertySetterContext): Void? {
        //set names(value) {}
        val idText = ctx.setter()?.propertyName()?.text
        // Without a setter name, the children are still visited, but in the enclosing scope.
        if (idText != null) {
            pushScope(Function(listOf("__setter__$idText")), ctx)
            super.visitPropertySetter(ctx)
            popScope(ctx)
        } else {
            super.visitPropertySetter(ctx)
        }
        return null
    }

    override fun visitPropertyGetter(ctx: JavaScriptParser.PropertyGetterContext): Void? {
        //get names() {}
        val idText = ctx.getter()?.propertyName()?.text
        // Without a getter name, the children are still visited, but in the enclosing scope.
        if (idText != null) {
            pushScope(Function(listOf("__getter__$idText")), ctx)
            super.visitPropertyGetter(ctx)
            popScope(ctx)
        } else {
            super.visitPropertyGetter(ctx)
        }
        return null
    }

    /**
     * Collects every name bound by an array pattern, recursing into nested array and object
     * patterns; e.g. [a, [b, c = 1], {d}] yields a, b, c, d. Elements of other shapes add nothing.
     */
    @SuppressWarnings("ComplexMethod")
    private fun handleArrayDestructuring(arrayLiteral: JavaScriptParser.ArrayLiteralContext)
    : List<Identifier>
    {
        val ids = mutableListOf<Identifier>()
        arrayLiteral.elementList().arrayElement()?.forEach {
            when (val expr = it.singleExpression()) {
                is JavaScriptParser.IdentifierExpressionContext -> {
                    // const [a, b] =
                    ids.add(Identifier(listOf(expr.identifier().text)))
                }
                is JavaScriptParser.AssignmentExpressionContext -> {
                    // const [a = foo(), b = bar()] =
                    with(expr.singleExpression(0)) {
                        // Only a plain identifier on the left of a default counts; a nested
                        // pattern with a default adds nothing.
                        if (this is JavaScriptParser.IdentifierExpressionContext) {
                            ids.add(Identifier(listOf(this.text)))
                        }
                    }
                }
                is JavaScriptParser.ArrayLiteralExpressionContext -> {
                    // const [[a, b]] =
                    ids.addAll(handleArrayDestructuring(expr.arrayLiteral()))
                }
                is JavaScriptParser.ObjectLiteralExpressionContext -> {
                    // const [{a, b}] =
                    ids.addAll(handleObjectDestructuring(expr.objectLiteral()))
                }
            }
        }
        return ids.toList()
    }

    /**
     * Collects names bound by an object pattern; for key: value entries the value side is the
     * bound name, so {a: x, b: {c}} yields x and c.
     */
    @SuppressWarnings("ComplexMethod")
    private fun handleObjectDestructuring(objectLiteral: JavaScriptParser.ObjectLiteralContext)
    : List<Identifier>
    {
        val ids = mutableListOf<Identifier>()
        objectLiteral.propertyAssignment().forEach {
            when (it) {
                is JavaScriptParser.PropertyExpressionAssignmentContext -> {
                    when (val expr = it.singleExpression()) {
                        // const { a, b } =
                        is JavaScriptParser.IdentifierExpressionContext ->
                            ids.add(Identifier(listOf(expr.identifier().text)))
                        // const { a: a = foo(), b: b = bar() } =
                        is JavaScriptParser.AssignmentExpressionContext ->
                            (expr.singleExpression(0) as? JavaScriptParser.IdentifierExpressionContext)
                                ?.let { ids.add(Identifier(listOf(it.identifier().text))) }
                        // const { a: { b } } =
                        is JavaScriptParser.ObjectLiteralExpressionContext ->
                            ids.addAll(handleObjectDestructuring(expr.objectLiteral()))
                        // const { a: [b] } =
                        is JavaScriptParser.ArrayLiteralExpressionContext ->
                            ids.addAll(handleArrayDestructuring(expr.arrayLiteral()))
                    }
                }
                // const { a = foo() } =
                is JavaScriptParser.PropertyShorthandContext -> {
                    // Shorthand entries bind the property name itself, with or without a default.
                    when (val expr = it.singleExpression()) {
                        // const { a } =
                        is JavaScriptParser.IdentifierExpressionContext -> {
                            ids.add(Identifier(listOf(expr.identifier().text)))
                        }
                        is JavaScriptParser.AssignmentExpressionContext -> {
                            (expr.singleExpression(0) as? JavaScriptParser.IdentifierExpressionContext)
                                ?.let { ids.add(Identifier(listOf(it.identifier().text))) }
                        }
                    }
                }
            }
        }

        return ids.toList()
    }

    /**
     * Handle an anonymous function (no ID to scope from), e.g. arrow function and anonymous function.
     * @param ctx The context associated with the anonymous function.
     * @param parentVisitorMethod A callback that kicks off the JavaScriptParserBaseVisitor on the
     * anonymous function context.
     */
    @SuppressWarnings("ReturnCount")
    protected fun handleAnonymousFunction(ctx: ParserRuleContext, parentVisitorMethod: () -> Void?): Void? {
        // An anonymous function's node sits two levels below a variable declaration, assignment or
        // property assignment whose value it is; those visitors already name the scope, so here
        // the body is only walked.
        val parent2 = ctx.parent?.parent
        if (parent2 is JavaScriptParser.VariableDeclarationContext
            || parent2 is JavaScriptParser.AssignmentExpressionContext
            || parent2 is JavaScriptParser.PropertyExpressionAssignmentContext) {
            // These Contexts handle IDs separately; visit, don't scope
            parentVisitorMethod()
            return null
        }
        // Note: because counts are relative to parent IDs, the count may not start at 0.
        pushScope(AnonymousFunction(freshCount()), ctx)
        // The count is taken before the push, so it numbers siblings within the enclosing scope:
        // the first anonymous function inside foo gets 0 and the second gets 1.
        parentVisitorMethod()
        popScope(ctx)
        return null
    }

    /**
     * @return The next count for the current scope. This starts counting from 0 at each scope.
     */
    private fun freshCount(): Int {
        // The key uses the unmerged stack, so it can differ from the merged Id reported to
        // listeners.
        val currentScope = Id(filename, scopeStack.reversed()).toString()
        val count: Int = counts.getOrDefault(currentScope, 0)
        counts[currentScope] = count + 1
        return count
    }

    private fun genId(id: IdComponent): Id {
        // Appends the new component to the outermost-first stack and merges the result; the stack
        // itself is not changed.
        val input = scopeStack.reversed().plus(id)
        return Id(filename, mergeId(input))
    }

    private fun pushScope(idComponent: IdComponent, ctx: ParserRuleContext) {
        // Renaming comes before both the Id and the pushed component are built, so later children
        // see the renamed parent.
        val actualIdComponent = renameExportedId(idComponent)
        val id = genId(actualIdComponent)
        // Pushed before notifying, so currentId() equals id and parentScope() is the scope that
        // encloses the new one.
        scopeStack.push(actualIdComponent)
        scopeListener.onScopeEnter(id, ctx)
        // For a scope entry the second argument is the new scope itself, whereas notifyIdOnly
        // passes the enclosing scope.
        listener.onId(id, currentId(), parentScope() ,ctx)
    }

    /**
     * Only top-level names and the children of a few export-shaped scopes are rewritten; every
     * other component passes through unchanged.
     */
    private fun renameExportedId(idComponent: IdComponent): IdComponent {
        return if(scopeStack.isEmpty()) {
            // Export: a Class, Function or Identifier becomes an Identifier under module.exports,
            // e.g. export function foo yields Identifier [module, exports, foo], and the Function
            // kind is lost.
            when(exportStatus) {
                ExportStatus.Export -> {
                    val baseIds = listOf("module", "exports")
                    when(idComponent) {
                        is Class -> Identifier(baseIds + idComponent.name)
                        is Function -> Identifier(baseIds + idComponent.names)
                        is Identifier -> Identifier(baseIds + idComponent.names)
                        else -> idComponent
                    }
                }
                // The declared name is dropped: any component becomes [module, exports, default].
                ExportStatus.DefaultExport -> {
                    val baseIds = listOf("module", "exports", "default")
                    Identifier(baseIds)
                }
                ExportStatus.NonExport -> {
                    // Matching relies on the component's string form; a match turns a Function
                    // into an Identifier and adds a leading module to names that start with
                    // exports, e.g. [exports, foo] becomes [module, exports, foo].
                    if(nodeExportsKeywords.any{ idComponent.toString().startsWith(it) }) {
                        when(idComponent) {
                            is Class -> Identifier(listOf("module", "exports", idComponent.name))
                            is Function ->
                                if(idComponent.names[0] == "exports")
                                    Identifier(listOf("module") + idComponent.names)
                                else
                                    Identifier(idComponent.names)
                            is Identifier ->
                                if(idComponent.names[0] == "exports")
                                    Identifier(listOf("module") + idComponent.names)
                                else
                                    idComponent
                            else -> idComponent
                        }
                    } else {
                        idComponent
                    }
                }
            }
        } else if(scopeStack.first.toString().equals("exports")) {
            // Reached when the innermost scope's string form is exactly exports; a Function drops
            // its first name and a Class drops its first eight characters, the length of exports.,
            // before both go under module, exports.
            val rootExportIdentifier = listOf("module", "exports")
            when(idComponent) {
                is Class ->
                    Identifier(rootExportIdentifier + idComponent.name.drop("exports.".length))
                is Function ->
                    Identifier(rootExportIdentifier + idComponent.names.drop(1))
                else -> idComponent
            }
        } else if(scopeStack.first.toString().startsWith("module.exports")){
            when(idComponent) {
                is Class -> {
                    val rootExportIdentifier = listOf("module", "exports")
                    // Drops the first fifteen characters, the length of module.exports., so a
                    // Class named module.exports.Foo becomes Identifier [module, exports, Foo]; a
                    // Function only changes kind, keeping its names.
                    val className = idComponent.name.drop("module.exports.".length)
                    Identifier(rootExportIdentifier + className)
                }
                is Function -> Identifier(idComponent.names)
                else -> idComponent
            }
        } else {
            idComponent
        }
    }

    private fun popScope(ctx: ParserRuleContext) {
        // The pop comes before the leave callback, so during onScopeLeave currentId() already
        // names the enclosing scope.
        scopeStack.pop()
        scopeListener.onScopeLeave(ctx)
    }

    private fun notifyIdOnly(idComponent: IdComponent, ctx: ParserRuleContext) {
        // Reports a name without entering it: the Id includes the component, while currentId() and
        // parentScope() describe the enclosing scope.
        listener.onId(genId(idComponent), currentId(), parentScope(), ctx)
    }

    /**
     * Given a list of id components, squashes a grouping of adjacent id components {id1, ... idN},
     * where the id component type is Identifier, into a single {idn} for further dataflow analysis.
     * @param input a list of id components to squash together.
     * @return The squashed list of id components.
     */
    @VisibleForTesting
    fun mergeId(input: List<IdComponent>): List<IdComponent> {
        // Each run of Identifiers folds into the component after it: [Identifier[a],
        // Identifier[b], Function[f], AnonymousFunction 0] becomes [Function[a, b, f],
        // AnonymousFunction 0]. A trailing run becomes one Identifier, and an empty input gives an
        // empty list.
        val newComponents = mutableListOf<IdComponent>()
        var i = 0
        while (i < input.size) {
            if (input[i] is Identifier) {
                when (i) {
                    // Case 1. The current component is an identifier but is the last component
                    // in the input. This can mean either 1) there are no other identifiers in
                    // the input, 2) 1+ final identifiers should be merged (handled by "case 2").
                    input.size - 1 -> {
                        newComponents.add(input[i])
                        // A lone final Identifier ends the loop; a longer final run has already
                        // been consumed by case 2.
                        break
                    }
                    // Case 2. The current component is an identifier but is not the last.
                    else -> {
                        // Get the next component in the input that is NOT an Id, or the last
                        // component of the input. Move indexer there.
                        val nextNonIdentifierIdx = mergeIdNextNonidentifierIndex(input, i + 1)

                        // Whatever the preceding identifiers, add their names into a "new"
                        // identifier along with the next non-identifier (0, 1, or 2+ of them
                        // according to the next node's IdComponent type).
                        val names = mutableListOf<String>()
                        // Gathers the names of the run up to, but not including,
                        // nextNonIdentifierIdx; every component in that range is an Identifier by
                        // construction.
                        var j = i
                        while (j < nextNonIdentifierIdx) {
                            with(input[j++]) {
                                if (this is Identifier) {
                                    names.addAll(this.names)
                                }
                            }
                        }
                        // A Class keeps a single string, so the names join with dots:
                        // [Identifier[module, exports], Class Foo] gives Class module.exports.Foo.
                        // An AnonymousFunction keeps only its number, so the run stays a separate
                        // Identifier in front of it.
                        when (val nextNonIdentifier = input[nextNonIdentifierIdx]) {
                            is Identifier -> newComponents.add(Identifier(names + nextNonIdentifier.names))
                            is Function -> newComponents.add(Function(names + nextNonIdentifier.names))
                            is Class -> newComponents.add(Class((names + nextNonIdentifier.name).joinToString(".")))
                            is AnonymousFunction -> {
                                newComponents.add(Identifier(names))
                                newComponents.add(AnonymousFunction(nextNonIdentifier.id))
                            }
                        }
                        // Moves past the component just absorbed.
                        i = nextNonIdentifierIdx + 1
                    }
                }
            } else {
                // Not an Id. Add it here and keep moving.
                newComponents.add(input[i])
                i += 1
            }
        }
        return newComponents
    }

    fun currentId(): Id {
        return if (scopeStack.isEmpty()) {
            // An empty stack means top level, which is reported as global.
            global
        } else {
            Id(filename, mergeId(scopeStack.reversed()))
        }
    }

    fun parentScope(): Id? {
        return when {
            scopeStack.isEmpty() -> null
            // Merging happens after the innermost component is dropped; one level deep gives
            // global and an empty stack gives null.
            scopeStack.size == 1 -> global
            else -> Id(filename, mergeId(scopeStack.reversed().dropLast(1)))
        }
    }

    /**
     * Find the index of the next non-Identifier starting from the given index.
     * @param input a list of id components.
     * @param index The index to start searching from.
     * @return The index of the next non-Identifier encountered in `input`, or the last index.
     */
    private fun mergeIdNextNonidentifierIndex(input: List<IdComponent>, index: Int): Int {
        // Stops at the last index even when it holds an Identifier; the caller passes an index no
        // greater than the last, so the result is always a valid index.
        var i: Int = index
        while (i < input.size - 1) {
            if (input[i] !is Identifier) {
                return i
            }
            i++
        }
        return i
    }

    /**
     * A fixed Id for the top level, shared by currentId and parentScope; it is never pushed, so it
     * never appears inside other Ids.
     */
    protected val global = Id(filename, listOf(Identifier(listOf("global"))))
}
