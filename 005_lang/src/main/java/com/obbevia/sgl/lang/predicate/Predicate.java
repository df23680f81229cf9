/*
 * Predicate node that accepts a visitor and returns its R result.
 */
package com.obbevia.sgl.lang.predicate;

import com.obbevia.sgl.lang.PredicateVisitor;

public interface Predicate {
  <R> R accept(final PredicateVisitor<R> visitor);
}
