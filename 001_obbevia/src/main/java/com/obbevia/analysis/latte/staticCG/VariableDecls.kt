/*
 * Collects, per enclosing scope Id, the Ids that ScopeVisitor reports on variable declarations and
 * assignment expressions in one program, ignoring Ids reported on any other context.
 */
package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdListener
import com.obbevia.analysis.latte.genids.ScopeVisitor
import com.obbevia.analysis.latte.parser.JavaScriptParser
import org.antlr.v4.runtime.ParserRuleContext

/**
 * Traverse and record every variable declaration and assignment inside a module
 * keyed by the ID of the enclosing scope
 */
class VariableDecls {
  companion object {
    fun of(program: JavaScriptParser.ProgramContext, filename: String): Map<Id, Set<Id>> {
      val variableDecls: MutableMap<Id, MutableSet<Id>> = mutableMapOf()
      val variables = object : IdListener {
        override fun onId(id: Id, currentScope: Id, parentScope: Id?, ctx: ParserRuleContext) {
          // Declarations and assignments share one set per scope, so the map does not record which
          // kind produced an Id.
          when (ctx) {
            is JavaScriptParser.VariableDeclarationContext -> {
              // A scope gets an entry only once it holds such an Id, and a repeated Id collapses
              // in the set.
              variableDecls.getOrPut(currentScope) { mutableSetOf() } += id
            }

            is JavaScriptParser.AssignmentExpressionContext -> {
              variableDecls.getOrPut(currentScope) { mutableSetOf() } += id
            }
          }
        }
      }

      ScopeVisitor(filename, listener = variables).visit(program)
      return variableDecls
    }
  }
}
