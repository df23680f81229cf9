/*
 * Collects the positions that PositionLocator matches against the source location of each scope
 * the listener enters, keying them into result; the positions are pre-grouped by line for that
 * lookup.
 */
package com.obbevia.analysis.latte

import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.SimpleScopeListener
import org.antlr.v4.runtime.ParserRuleContext

class CalleeLocatingGenIdListener(positions : Set<Position>) : SimpleScopeListener() {

    private val positionsByLine = positions.groupBy { it.line }
    val result = mutableMapOf<Position, Id>()
    override fun onScopeEnter(id: Id, ctx: ParserRuleContext) {
        result.putAll(PositionLocator.locatePosition(id, PositionLocator.loc(ctx), positionsByLine))
    }

}
