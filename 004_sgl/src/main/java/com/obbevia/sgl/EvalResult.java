package com.obbevia.sgl;

import java.util.Collection;

/**
 * The outcome of evaluating one query: results, or a failure message.
 */
public interface EvalResult {

    boolean failed();

    Collection<Result> getResults();
}
