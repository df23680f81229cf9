package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.analysis.latte.genids.IdListener
import com.obbevia.analysis.latte.genids.ScopeVisitor
import com.obbevia.analysis.latte.parser.JavaScriptParser
import com.obbevia.analysis.latte.parser.JavaScriptParser.AssignmentExpressionContext
import com.obbevia.analysis.latte.parser.JavaScriptParser.IdentifierExpressionContext
import com.obbevia.analysis.latte.parser.JavaScriptParser.VariableDeclarationContext
import org.antlr.v4.runtime.ParserRuleContext
import org.jgrapht.alg.util.UnionFind

class Bindings {

  companion object {

    /**
     * Per scope, groups ids that alias each other: `var x = y` or `x = y` unions x with the
     * resolved y. functionDecls seeds the starting sets.
     */
    fun of(
      program: JavaScriptParser.ProgramContext,
      filename: String,
      functionDecls: Map<Id, Set<Id>> = mapOf()
    ): Map<Id, UnionFind<Id>> {

      val bindings: MutableMap<Id, UnionFind<Id>> =
        functionDecls.mapValues { UnionFind(it.value) }.toMutableMap()

      ScopeVisitor(filename, listener = object : IdListener {
        override fun onId(
          id: Id,
          currentScope: Id,
          parentScope: Id?,
          ctx: ParserRuleContext) {

          // For an assignment, index 1 is the right-hand side.
          val rhs = when (ctx) {
            is VariableDeclarationContext -> ctx.singleExpression()
            is AssignmentExpressionContext -> ctx.singleExpression()[1]
            else -> return // only handle assignment and variable decl where rhs is identifier
          }

          if (rhs is IdentifierExpressionContext) {

            // An unresolvable right-hand name records nothing.
            val rhsId = lookup(bindings, filename, rhs.identifier()?.text ?: return, currentScope)

            if (rhsId != null) {
              // x goes into the assigning scope even when y resolved in an outer scope.
              val currentScopeBindings = bindings.getOrPut(currentScope) { UnionFind(setOf()) }
              currentScopeBindings.safeAdd(id)
              currentScopeBindings.safeAdd(rhsId)
              currentScopeBindings.union(rhsId, id)
            }

          }

        }

      }).visit(program)

      return bindings

    }

    /**
     * Searches inScope, then each enclosing scope, ending at global. Example: [f, g] searches [f,
     * g], then [f], then global.
     */
    private fun lookup(
      table: Map<Id, UnionFind<Id>>,
      filename: String,
      identifier: String,
      inScope: Id): Id? {

      // inScope <- given scope to search, then parent scopes upward
      //
      // global scope <- toplevel returns nearest match

      var currentId = inScope

      while (true) {

        // A scope with no entry matches nothing here; the search continues outward.
        val bindingsInCurrentScope = table[currentId] ?: UnionFind<Id>(setOf())

        // Global ids carry no scope prefix, so global x is looked up as just [x].
        val inGlobalScope = currentId == Id(filename, listOf(IdComponent.Identifier("global")))

        // components of current scope if not global (global scope = toplevel scope)
        // identifier / function in scope -> return

        val componentsPrefix = if (inGlobalScope) emptyList() else currentId.components

        // A plain identifier wins over a function of the same name.
        val id =
          bindingsInCurrentScope[Id(currentId.filename, componentsPrefix + IdComponent.Identifier(identifier))] ?:
            bindingsInCurrentScope[Id(currentId.filename, componentsPrefix + IdComponent.Function(identifier))] ?: null

        // if we are in global scope and nothing in global scope to match, then done

        if (inGlobalScope) return id

        // parent scope is strict prefix, drop last
        // if a match was found, return it
        // else, we are not in global scope, go to parent scope

        val parentScope =
          if (currentId.components.size == 1) listOf(IdComponent.Identifier("global"))
          else currentId.components.dropLast(1)

        if (id != null) return id

        currentId = Id(currentId.filename, parentScope)

      }

    }

  }

}
