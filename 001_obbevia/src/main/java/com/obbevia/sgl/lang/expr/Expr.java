package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;

/**
 * A whole SGL program: a query, patterns, actions, or any of them behind bindings.
 */
public interface Expr {

    <E, S, A> E accept(ASTVisitor<E, S, A> visitor);

    /**
     * True for data-changing programs (add and remove actions).
     */
    boolean isSGDL();
}
