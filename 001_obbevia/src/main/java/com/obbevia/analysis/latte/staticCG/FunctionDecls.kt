/*
 * Builds a map from each scope id to the ids of the function declarations made directly inside it.
 * It walks the program with ScopeVisitor and records each function-declaration id under the parent
 * scope reported to the listener.
 */
package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdListener
import com.obbevia.analysis.latte.genids.ScopeVisitor
import com.obbevia.analysis.latte.parser.JavaScriptParser
import org.antlr.v4.runtime.ParserRuleContext

class FunctionDecls {
    companion object {
        fun of(program: JavaScriptParser.ProgramContext, filename: String): Map<Id, Set<Id>> {
            val functionDecls = mutableMapOf<Id, MutableSet<Id>>()
            val scopeVisitor = ScopeVisitor(filename, listener = object: IdListener {
                override fun onId(id: Id, currentScope: Id, parentScope: Id?, ctx: ParserRuleContext) {
                    // Ids that arrive without a parent scope are dropped. A scope that declares no
                    // functions gets no key at all, not an empty set.
                    if (ctx is JavaScriptParser.FunctionDeclarationContext && parentScope != null) {
                        functionDecls.getOrPut(parentScope) { mutableSetOf() }.add(id)
                    }
                }
            })
            scopeVisitor.visit(program)
            return functionDecls
        }
    }
}
