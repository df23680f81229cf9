package com.obbevia.analysis.latte.genids

import org.antlr.v4.runtime.ParserRuleContext

/**
 * Extend SimpleIdListener to get a no-op default and override only what is needed.
 */
interface IdListener {
    /**
     * Invokes when an ID is found.
     *
     * @param id ID.
     * @param currentScope Current scope. Note that this is not [id]'s scope.
     * @param parentScope Parent scope - may be null for the topmost scope.
     * @param ctx Rule context.
     */
    fun onId(id: Id, currentScope: Id, parentScope: Id?, ctx: ParserRuleContext)
}
