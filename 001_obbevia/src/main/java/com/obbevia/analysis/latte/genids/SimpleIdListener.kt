/*
 * Gives an IdListener whose onId does nothing, so subclasses override only what they need.
 */
package com.obbevia.analysis.latte.genids

import org.antlr.v4.runtime.ParserRuleContext

open class SimpleIdListener : IdListener {
    override fun onId(id: Id, currentScope: Id, parentScope: Id?, ctx: ParserRuleContext) {
        // these are default no-ops
    }
}
