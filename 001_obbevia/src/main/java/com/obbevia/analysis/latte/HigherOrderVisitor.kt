package com.obbevia.analysis.latte

import com.obbevia.analysis.latte.genids.ScopeVisitor
import com.obbevia.analysis.latte.parser.JavaScriptParser
import org.antlr.v4.runtime.ParserRuleContext

class HigherOrderVisitor(filename: String) : ScopeVisitor(filename) {

    val result = mutableSetOf<HigherOrderArgument>()

    fun handle(ctx: ParserRuleContext) {
        // Only functions passed directly as a call argument are recorded. Three parents up must be
        // the argument list, and anything else is ignored.
        val args = ctx.parent?.parent?.parent
        if (args is JavaScriptParser.ArgumentsContext) {
            // This assumes the grandparent is an ArgumentContext whenever the argument list
            // matched. Any other shape throws ClassCastException.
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
