/*
 * Carries the results of a successful evaluation and whether more remain, and renders them as
 * indented console text followed by an item count.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.List;

public class EvalSuccess implements EvalResult {

    @JsonProperty
    private List<Result> results;
    /** Whether all results have been returned; if not, more can be requested */
    @JsonProperty
    private boolean exhausted;

    public EvalSuccess(@JsonProperty("results") final List<Result> results,
                       @JsonProperty("exhausted") final boolean exhausted) {
        this.results = results;
        this.exhausted = exhausted;
    }

    @Override
    public boolean failed() {
        return false;
    }

    @Override
    public Collection<Result> getResults() {
        return results;
    }

    @Override
    public String toString() {
        // Example: results printing "a" and "b\nc" with exhausted false give the lines "  a", "
        // b", "  c", then a blank line, then "  2 items (':next' or ':n' for more)". With no
        // results the output is just "  0 items".
        final StringBuilder sb = new StringBuilder();
        results.forEach(r -> sb
                .append(indent(r.toString()))
                .append("\n"));
        if (!results.isEmpty()) {
            sb.append("\n"); // empty line
        }
        sb.append("  ").append(results.size()).append(" items");
        if (!exhausted) {
            // This is hardcoded to the console UI.
            sb.append(" (':next' or ':n' for more)");
        }
        return sb.toString();
    }

    /**
     * Puts two spaces before every line, including the first, so multi-line results stay aligned
     * under the list.
     */
    public static String indent(final String s) {
        return "  " + s.replaceAll("\n", "\n  ");
    }

}
