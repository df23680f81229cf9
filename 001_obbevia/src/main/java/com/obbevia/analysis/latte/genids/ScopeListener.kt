package com.obbevia.analysis.latte.genids

import org.antlr.v4.runtime.ParserRuleContext

/**
 * Enter and leave calls pair up like a stack: each leave closes the most recent unclosed enter.
 */
interface ScopeListener {
    /**
     * Indicates that we just entered [id]'s scope.
     *
     * @param id ID of scope that is being entered.
     * @param ctx Parser context.
     */
    fun onScopeEnter(id: Id, ctx: ParserRuleContext)

    /**
     * Indicates that we just left most recently "entered" scope.
     *
     * @param ctx Parser context.
     */
    fun onScopeLeave(ctx: ParserRuleContext)
}
