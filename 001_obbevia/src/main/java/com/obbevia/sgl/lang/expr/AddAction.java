/*
 * Action that adds what its step chain describes, dispatching to visitAddAction.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.step.Step;

public class AddAction extends Action {

    public AddAction(Step step) {
        super(step);
    }

    @Override
    public <E, S, A> E accept(ASTVisitor<E, S, A> visitor) {
        return visitor.visitAddAction(this);
    }

    @Override
    public String toString() {
        return "AddAction{" + "step=" + step + '}';
    }
}
