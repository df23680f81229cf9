/*
 * Walks a JavaScript parse tree and collects the modules it pulls in as Require entries, from
 * CommonJS require calls, destructured requires and ES import declarations. The names being bound
 * are kept in currentVar: variable declarations, property assignments and export assignments push
 * them, and visitArgumentsExpression reads them to name a whole-module RequireAll. Declarations
 * and assignments then refine those entries. A member read on an alias, such as c.d, adds a
 * RequireOne. A require('b').y initializer swaps the fresh RequireAll for a RequireOne.
 */
package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.analysis.latte.genids.VisitorUtils
import com.obbevia.analysis.latte.parser.JavaScriptParser
import com.obbevia.analysis.latte.parser.JavaScriptParserBaseVisitor

class RequiresVisitor : JavaScriptParserBaseVisitor<Void>() {
  companion object {
    /**
     * Each call uses a fresh visitor, so currentVar and requires start empty; the returned set is
     * the visitor's own mutable set.
     */
    fun of(ast: JavaScriptParser.ProgramContext): Set<Require> {
      val visitor = RequiresVisitor()
      ast.accept(visitor)
      return visitor.requires
    }
  }

  val requires: MutableSet<Require> = mutableSetOf()
  /**
   * Names bound by the declaration, property or export assignment being visited, outermost first;
   * for const o = { fs: require('fs') } it holds [o, fs] while the call is visited.
   */
  private var currentVar: MutableList<String> = mutableListOf()

  override fun visitVariableDeclaration(ctx: JavaScriptParser.VariableDeclarationContext): Void? {
    // Update current variable name
    ctx.assignable().identifier()?.let {
      currentVar.add(it.text)
    }

    // const { a, b: c } = require('x') binds each name as import { a, b as c } from 'x' does.
    val required = (ctx.singleExpression() as? JavaScriptParser.ArgumentsExpressionContext)
        ?.takeIf { it.singleExpression().text == "require" }?.arguments()?.argument(0)?.singleExpression()
    (required as? JavaScriptParser.LiteralExpressionContext)?.literal()?.StringLiteral()?.let { literal ->
      val source = determineSource(trimQuotes(literal.text))
      // Only object patterns are read here: a shorthand { a } binds a with no alias, { b: c } maps
      // b to c, and a spread ...rest is skipped.
      ctx.assignable().objectLiteral()?.propertyAssignment()?.forEach { prop ->
        when {
          prop is JavaScriptParser.PropertyShorthandContext && prop.Ellipsis() == null ->
            requires += Require.RequireOne(IdComponent.Function(listOf(prop.text)), null, source)
          prop is JavaScriptParser.PropertyExpressionAssignmentContext ->
            requires += Require.RequireOne(IdComponent.Function(listOf(prop.propertyName().text)),
                IdComponent.Function(listOf(prop.singleExpression().text)), source)
        }
      }
    }

    // Destructuring patterns push no name, so they return here, and their children are not visited
    // because super is never reached.
    if (currentVar.isEmpty()) {
      return null
    }

    // Leftmost operand of a member-dot initializer, or null when the initializer is not a
    // member-dot expression.
    val firstExpr = (ctx.singleExpression() as? JavaScriptParser.MemberDotExpressionContext)?.first()

    // Handle const b = c.d where c = require('remote-lib')
    if(firstExpr is JavaScriptParser.IdentifierExpressionContext) {
      // c is an alias of a whole-module require that must be broken up
      val aliasedRequire = requires.filterIsInstance<Require.RequireAll>().find { req -> req.alias.name() == firstExpr.text }

      // Example: after const c = require('remote-lib'), const b = c.d adds d aliased as [b] from
      // remote-lib, and the RequireAll for c stays.
      if (aliasedRequire != null) {
        // ['c', 'd'] -> ['d']
        val memberPath = VisitorUtils.unrollSingleExpressionToNames(ctx.singleExpression()).drop(1)
        // A deeper path such as c.d.e becomes the single name d.e.
        val repathed = IdComponent.Function(listOf(memberPath.joinToString(".", "", "", -1, "", null)))
        requires += Require.RequireOne(repathed, IdComponent.Function(currentVar.toList()), aliasedRequire.source)
      }
    }

    // Children are visited between the two checks because the check below needs the RequireAll
    // that visitArgumentsExpression adds for this declaration's own require call.
    super.visitVariableDeclaration(ctx)

    if (firstExpr is JavaScriptParser.ArgumentsExpressionContext) {
      val rhsNames = VisitorUtils.unrollSingleExpressionToNames(ctx.singleExpression())

      // const non = require('b') --> require(b)
      val funcExpr = firstExpr.singleExpression()
      if (funcExpr is JavaScriptParser.IdentifierExpressionContext && funcExpr.identifier().text == "require") {
        // const non = require("b");
        val all = requires.filterIsInstance<Require.RequireAll>().find { req ->
          req.alias.names == currentVar
        }

        // For const f = require('b').g, the RequireAll just recorded under [f] is replaced by a
        // RequireOne of the unrolled names after the first, aliased as f.
        if (all != null) {
          requires += Require.RequireOne(IdComponent.Function(rhsNames.drop(1)), IdComponent.Function(currentVar.toList()), all.source)
          requires -= all
        }
      }
    }

    // We've encountered a new variable that may follow a require statement, so clear
    currentVar.clear()

    return null
  }

  override fun visitAssignmentExpression(ctx: JavaScriptParser.AssignmentExpressionContext): Void? {
    val assign = ctx.singleExpression(0)
    val names = VisitorUtils.unrollSingleExpressionToNames(assign)

    when {
      // Only exports.* and module.exports.* targets are pushed, so a require on the right of any
      // other assignment is recorded only when an enclosing binding already filled currentVar.
      names.getOrNull(0) == "exports" -> // remember because this might be a module export.
        currentVar.addAll(names)
      names.getOrNull(0) == "module" && names.getOrNull(1) == "exports" -> // remember because this might be a module export.
        currentVar.addAll(names)
    }

    // Visiting after the push lets visitArgumentsExpression record module.exports.x = require('y')
    // under [module, exports, x].
    super.visitAssignmentExpression(ctx)

    val rhs = ctx.singleExpression(1)
    val rhsNames = VisitorUtils.unrollSingleExpressionToNames(rhs)
    val firstExpr = (rhs as? JavaScriptParser.MemberDotExpressionContext)?.first()

    when (firstExpr) {
      is JavaScriptParser.ArgumentsExpressionContext -> {
        val funcExpr = firstExpr.singleExpression()
        if (funcExpr is JavaScriptParser.IdentifierExpressionContext && funcExpr.identifier().text == "require") {
          // const non = require("b");
          val all = requires.filterIsInstance<Require.RequireAll>().find { req ->
            req.alias.names == names
          }

          // Matches on the full target names, which equal the names pushed for an export target.
          if (all != null) {
            requires += Require.RequireOne(IdComponent.Function(rhsNames.drop(1)), IdComponent.Function(names), all.source)
            requires -= all
          }

        }
      }

    }

    // Okay, we've done an assignment operation so we can drop the var name.
    currentVar.clear()

    return null
  }

  override fun visitPropertyExpressionAssignment(ctx: JavaScriptParser.PropertyExpressionAssignmentContext?): Void? {
    val propertyName = ctx?.propertyName()?.text

    val addedPropertyName = if (propertyName != null) {
      // The key stays pushed only while its value is visited, so a require in the value gets the
      // key as its last alias name.
      currentVar.add(propertyName)
      true
    } else {
      false
    }

    super.visitPropertyExpressionAssignment(ctx)

    if (propertyName != null) {
      val index = currentVar.size - 1
      // Popped only if it is still last, because a nested declaration or assignment in the value
      // may have cleared currentVar.
      if (addedPropertyName && currentVar.getOrNull(index) == propertyName) {
        currentVar.removeAt(index)
      }
    }
    return null
  }

  // Either:
  //   const path = require('path')
  //             - or -
  //   var path = 5, fs = require('fs')
  override fun visitArgumentsExpression(ctx: JavaScriptParser.ArgumentsExpressionContext): Void? {
    // Callee and arguments are visited first, so nested calls are recorded before this one.
    super.visitArgumentsExpression(ctx)

    val funcExpr = ctx.singleExpression()
    if (funcExpr is JavaScriptParser.IdentifierExpressionContext) {
      val imported = ctx.arguments().argument(0)?.singleExpression()

      if (funcExpr.identifier().text == "require" && imported is JavaScriptParser.LiteralExpressionContext) {
        if (imported.literal().StringLiteral() != null) {

          val names = currentVar
          val nameLiteral = trimQuotes(imported.literal().StringLiteral().symbol.text)
          val source = determineSource(nameLiteral)

          // A bare require('x') with no binding name is not recorded.
          if (names.isNotEmpty()) {
            // toList copies the names because currentVar is cleared and reused after this call.
            requires += Require.RequireAll(IdComponent.Identifier(names.toList()), source)
          }
        }
      }
    }

    return null
  }

  override fun visitImportFromBlock(ctx: JavaScriptParser.ImportFromBlockContext): Void? {
    // Without a from-string the block adds nothing, and its children are not visited.
    val nameLiteral = ctx.importFrom()?.StringLiteral()?.symbol?.text?.let {
      trimQuotes(it)
    } ?: return null
    val source = determineSource(nameLiteral)

    if (ctx.importNamespace() != null) {
      // The third child of the namespace clause is used only when it is an IdentifierNameContext,
      // as in * as thing, which becomes a RequireAll aliased thing.
      ctx.importNamespace()?.getChild(2)?.let {
        when (it) {
        // import * as thing from 'thing'
          is JavaScriptParser.IdentifierNameContext -> {
            it.identifier()?.text?.let {
              requires += Require.RequireAll(IdComponent.Identifier(listOf(trimQuotes(it))),
                  source)
            }
          }
        }
      }
    } else if (ctx.moduleItems() != null) {
      // import { a, b as c } from 'remote-lib'
      ctx.moduleItems()?.aliasName()!!.let { aliases ->
        for (alias in aliases) {
          // Items without a first identifier are skipped. The second identifierName, when present,
          // is the local alias; otherwise the alias is null.
          val importedFunc = alias.identifierName(0)?.identifier()?.text ?: continue
          val aliasedTo = alias?.identifierName(1)?.identifier()?.text

          requires += Require.RequireOne(
              IdComponent.Function(listOf(trimQuotes(importedFunc))),
              aliasedTo?.let { IdComponent.Function(listOf(trimQuotes(it))) },
              source)
        }
      }
    }
    return null
  }

  /**
   * Only ./ and ../ prefixes count as files: ./util gives File, while lodash and /abs/x give
   * Module.
   */
  private fun determineSource(source: String): ModuleSource =
      if (source.startsWith("./") || source.startsWith("../")) {
        ModuleSource.File(source)
      } else {
        ModuleSource.Module(source)
      }

  /**
   * Strips every leading and trailing quote of either kind, so 'fs' and "fs" both give fs.
   */
  private fun trimQuotes(s: String): String =
      s.trim('"', '\'')

  /**
   * Recurses down the left operand, so for a chain like a.b.c it returns the expression a.
   */
  private fun JavaScriptParser.MemberDotExpressionContext.first(): JavaScriptParser.SingleExpressionContext =
      singleExpression().let {
        when (it) {
          is JavaScriptParser.MemberDotExpressionContext -> it.first()
          else -> it
        }
      }
}
