/*
 * Walks a JavaScript parse tree and records every call and new expression. Each one's enclosing
 * scope id is matched against the requested positions into result, and is also kept as a candidate
 * for nearestId lookups.
 */
package com.obbevia.analysis.latte

import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.ScopeVisitor
import com.obbevia.analysis.latte.parser.JavaScriptParser

class CallerLocatingVisitor(positions: Set<Position>, filename: String, calleeListener : CalleeLocatingGenIdListener) : ScopeVisitor(filename, calleeListener) {
    private val positionsByLine = positions.groupBy { it.line }
    val result = mutableMapOf<Position, Id>()
    private val candidates = mutableSetOf<IdLoc>()

    // returns the id of the candidate call site closest to the given position
    fun nearestId(pos : Position) : Id? =
            if (candidates.isEmpty()) null else {
                candidates
                        .map { it to Math.abs(it.loc.start.line - pos.line) + Math.abs(it.loc.start.column - pos.column) }
                        .minByOrNull { it.second }?.
                        first?.
                        id
            }

    override fun visitArgumentsExpression(ctx: JavaScriptParser.ArgumentsExpressionContext): Void? {
        val loc = PositionLocator.loc(ctx)
        // This is recorded before the children are visited, so a nested call merged later replaces
        // an outer call's entry for the same position.
        result.putAll(PositionLocator.locatePosition(currentId(), loc, positionsByLine))
        candidates.add(IdLoc(currentId(), loc))
        super.visitArgumentsExpression(ctx)
        return null
    }

    override fun visitNewExpression(ctx: JavaScriptParser.NewExpressionContext): Void? {
        val loc = PositionLocator.loc(ctx)
        result.putAll(PositionLocator.locatePosition(currentId(), loc, positionsByLine))
        candidates.add(IdLoc(currentId(), loc))
        super.visitNewExpression(ctx)
        return null
    }

}
