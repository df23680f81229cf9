/*
 * Declares one visit method per predicate node type, and the default visit dispatches through the
 * node's accept method. Each node calls back the method for its own class, so an implementation
 * only fills in the seven cases.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.lang.predicate.And;
import com.obbevia.sgl.lang.predicate.Eq;
import com.obbevia.sgl.lang.predicate.Neg;
import com.obbevia.sgl.lang.predicate.Or;
import com.obbevia.sgl.lang.predicate.Predicate;
import com.obbevia.sgl.lang.predicate.Regex;
import com.obbevia.sgl.lang.predicate.Relational;
import com.obbevia.sgl.lang.predicate.Within;

/**
 * Visitor over predicate arguments, one result type for every kind of predicate.
 */
public interface PredicateVisitor<R> {

    default R visit(Predicate predicate) {
        return predicate.accept(this);
    }

    R visitEq(Eq eq);

    R visitAnd(And and);

    R visitOr(Or or);

    /**
     * Receives Neg nodes, which ASTPrinter prints with the neg keyword.
     */
    R visitNot(Neg neg);

    R visitRelational(Relational relational);

    R visitRegex(Regex regex);

    R visitWithin(Within within);
}
