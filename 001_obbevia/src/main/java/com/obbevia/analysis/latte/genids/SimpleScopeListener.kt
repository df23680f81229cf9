package com.obbevia.analysis.latte.genids

import org.antlr.v4.runtime.ParserRuleContext

/**
 * This is an open no-op base, so subclasses override only the callbacks they use.
 */
open class SimpleScopeListener : ScopeListener {
    override fun onScopeEnter(id: Id, ctx: ParserRuleContext) {
        // these are default no-ops
    }

    override fun onScopeLeave(ctx: ParserRuleContext) {
        // these are default no-ops
    }
}
