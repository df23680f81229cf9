/*
 * Walks a parsed JavaScript program with a ScopeVisitor and collects every Id the visitor reports
 * to its listener. Each entry point makes a new list, passes an IdListener that appends to it,
 * then visits the program and returns the list. Ids keep the order in which the visitor reported
 * them, and the location variant pairs each with its parse context's source location.
 */
package com.obbevia.analysis.latte.genids

import com.obbevia.analysis.latte.PositionLocator
import com.obbevia.analysis.latte.SourceLocation
import com.obbevia.analysis.latte.parser.JavaScriptParser
import org.antlr.v4.runtime.ParserRuleContext

/**
 * The class for generating ids following the ID Naming Spec.
 */
class GenIds {
    companion object {

        fun genIds(program: JavaScriptParser.ProgramContext, fileName: String): Collection<Id> {
            val ids = mutableListOf<Id>()
            val visitor = ScopeVisitor(fileName, listener = object: IdListener {
                override fun onId(id: Id, currentScope: Id, parentScope: Id?, ctx: ParserRuleContext) {
                    ids.add(id)
                }
            })

            // The list is filled only during this call, so the visit must run before the list is
            // returned.
            visitor.visit(program)

            return ids
        }

        fun genIdsWithLocation(program: JavaScriptParser.ProgramContext, fileName: String): Collection<Pair<Id, SourceLocation>> {
            val ids = mutableListOf<Pair<Id, SourceLocation>>()
            val visitor = ScopeVisitor(fileName, listener = object: IdListener {
                override fun onId(id: Id, currentScope: Id, parentScope: Id?, ctx: ParserRuleContext) {
                    ids.add(Pair(id, PositionLocator.loc(ctx)))
                }
            })

            visitor.visit(program)

            return ids
        }
    }
}
