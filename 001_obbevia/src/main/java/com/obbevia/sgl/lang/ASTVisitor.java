/*
 * Abstract visitor over the language's syntax tree, generic in three result types: E for
 * expressions, S for steps and A for arguments. Each visit overload calls the node's accept with
 * this visitor, which calls back the matching visitX method, so subclasses implement one method
 * per node kind and callers only use visit.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.argument.StepArgument;
import com.obbevia.sgl.lang.argument.WildcardArgument;
import com.obbevia.sgl.lang.expr.AddAction;
import com.obbevia.sgl.lang.expr.BindingSequence;
import com.obbevia.sgl.lang.expr.Expr;
import com.obbevia.sgl.lang.expr.Patterns;
import com.obbevia.sgl.lang.expr.Query;
import com.obbevia.sgl.lang.expr.RemoveAction;
import com.obbevia.sgl.lang.expr.Sequence;
import com.obbevia.sgl.lang.step.Step;

public abstract class ASTVisitor<E,S,A> {

    /**
     * The overload is chosen by the static type of the argument, so a Step held as Step goes to
     * the S overload.
     */
    public E visit(Expr expr) {
        return expr.accept(this);
    }

    public S visit(Step step) {
        return step.accept(this);
    }

    public A visit(Argument argument) {
        return argument.accept(this);
    }

    public abstract E visitBindingSequence(BindingSequence bindingSequence);

    public abstract E visitSequence(Sequence sequence);

    public abstract E visitAddAction(AddAction action);

    public abstract E visitRemoveAction(RemoveAction action);

    public abstract E visitQuery(Query query);

    public abstract E visitPatterns(Patterns patterns);

    public abstract S visitStep(Step step);

    public abstract A visitPredicateArgument(PredicateArgument predicateArgument);

    /**
     * Handles StepArgument nodes, the arguments that carry a nested step.
     */
    public abstract A visitTraversalArgument(StepArgument stepArgument);

    public abstract A visitWildcardArgument(WildcardArgument wildcardArgument);

}
