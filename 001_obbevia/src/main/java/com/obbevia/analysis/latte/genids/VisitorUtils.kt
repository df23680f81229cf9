package com.obbevia.analysis.latte.genids

import com.obbevia.analysis.latte.parser.JavaScriptParser
import java.nio.file.Path
import java.nio.file.Paths

object VisitorUtils {
    /**
     * Flattens a member chain into names. For example, this.a.b gives ["this", "a", "b"], and
     * index parts are skipped, so a[0].b gives ["a", "b"]. A call expression stays as one name
     * holding its source text.
     */
    fun unrollSingleExpressionToNames(ctx: JavaScriptParser.SingleExpressionContext): List<String> =
        when (ctx) {
            is JavaScriptParser.MemberDotExpressionContext ->
                    unrollSingleExpressionToNames(ctx.singleExpression()) + listOf(ctx.identifierName().text)
            is JavaScriptParser.MemberIndexExpressionContext ->
                    unrollSingleExpressionToNames(ctx.singleExpression())
            is JavaScriptParser.ThisExpressionContext ->
                    listOf("this")
            is JavaScriptParser.SuperExpressionContext ->
                    listOf("super")
            // These are base cases
            is JavaScriptParser.IdentifierExpressionContext ->
                    listOf(ctx.text)
            is JavaScriptParser.ArgumentsExpressionContext ->
                    listOf(ctx.text)
            // Fall-through for things like classes - if we have no expression to unroll, we ignore
            else ->
                    emptyList()
        }

    fun toModuleRelative(projectRoot: Path, file: String): Pair<String?, String> {
        val path = Paths.get(file)
        // Only paths that are already absolute and normalized, and whose text starts with the
        // root, get rewritten.
        return if (path.toAbsolutePath().normalize() == path &&
                path.toAbsolutePath().normalize().toString()
                    .startsWith(projectRoot.toAbsolutePath().normalize().toString())) {
            // Split the path on the first "node_modules" component
            val nodeModules = Paths.get("node_modules")
            // Path elements start from the first "node_modules". For example,
            // /p/node_modules/lodash/lib/x.js gives ("lodash", "lib/x.js"), and a path ending at
            // the module folder gives an empty path string.
            path.dropWhile { it != nodeModules }.let { modulePath ->
                if (modulePath.size >= 2) {
                    // Module ID is next after node_modules, and path is everything thereafter, prefix-free
                    val moduleId = modulePath.component2().toString()
                    // Parts are joined with "/" whatever the platform separator is.
                    val pathStr = modulePath.drop(2).joinToString("/")
                    Pair(moduleId, pathStr)
                } else {
                    // relativize throws IllegalArgumentException when the two paths cannot be
                    // related, so the input is returned unchanged.
                    try {
                        // Is a user module, just relativize to root
                        Pair(null, projectRoot.toAbsolutePath().normalize().relativize(path).toString())
                    } catch (ex: IllegalArgumentException) {
                        // Can't relativize, fall back to using the absolute path
                        Pair(null, file)
                    }
                }
            }
        } else {
            // Not an absolute path under the project root, leave it as is
            Pair(null, file)
        }
    }

    /**
     * Only the filename changes; copy keeps every other field of the Id.
     */
    fun toModuleRelative(projectRoot: Path, id: Id): Pair<String?, Id> =
            toModuleRelative(projectRoot, id.filename).let { Pair(it.first, id.copy(filename = it.second)) }
}
