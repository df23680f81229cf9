/*
 * Records each Id reported during an id-producing walk, keyed by the source location of its parse
 * node.
 */
package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.PositionLocator
import com.obbevia.analysis.latte.SourceLocation
import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdListener
import org.antlr.v4.runtime.ParserRuleContext

class Listener : IdListener {
    val positionsMap = mutableMapOf<SourceLocation, Id>()

    override fun onId(id: Id, currentScope: Id, parentScope: Id?, ctx: ParserRuleContext) {
        // A later Id at the same location replaces the earlier one.
        positionsMap[PositionLocator.loc(ctx)] = id
    }
}
