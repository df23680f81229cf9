/*
 * Checks the SGL front end without a graph: SGL.parse builds the expression tree, filling $n
 * placeholders from its extra arguments, and the tests read the tree back through the Query, Step
 * and argument accessors. ASTPrinter.print turns a tree back into text, and parsing that text must
 * give a tree with the same toString. QueryNormalizer expands let bindings and within predicates
 * into unions, and BindingExpansionVisitor reports a binding that refers to itself.
 * SGL.isIncompleteInput tells input that ended too early apart from input that is wrong.
 */
package com.obbevia.sgl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.sgl.lang.BindingExpansionVisitor;
import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.expr.Binding;
import com.obbevia.sgl.lang.expr.BindingSequence;
import com.obbevia.sgl.lang.expr.Expr;
import com.obbevia.sgl.lang.expr.Patterns;
import com.obbevia.sgl.lang.expr.Query;
import com.obbevia.sgl.lang.expr.Sequence;
import com.obbevia.sgl.lang.predicate.Eq;
import com.obbevia.sgl.lang.printer.ASTPrinter;
import com.obbevia.sgl.lang.printer.QueryNormalizer;
import com.obbevia.sgl.lang.step.Step;
import com.obbevia.sgl.lang.value.Value;

import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.junit.jupiter.api.Test;

class SGLParseTest {

    @Test
    void parsesStepChainWithTemplateVariables() {
        // $0 and $1 take the first and second extra arguments, here a string and an int.
        Expr expr = SGL.parse("library(language: $0, version: $1) depends_on", "java", 3);

        // A plain chain parses to a Query whose first step links to the next through getNext.
        Step library = ((Query) expr).getStep();
        assertEquals("library", library.getName());
        assertEquals("depends_on", library.getNext().get().getName());
        // A keyword argument stores its value wrapped in an Eq predicate.
        PredicateArgument language = (PredicateArgument) library.getArguments().get(0);
        assertEquals("language", language.getKeyword().get());
        assertEquals(new Eq(Value.of("java")), language.getPredicate());
        assertEquals(Value.of(3), library.getArguments().get(1).asValue());
        // $2 with only one value supplied is an error.
        assertThrows(RuntimeException.class, () -> SGL.parse("library($2)", "java"));
    }

    @Test
    void bindingsAreCollectedAndPrepended() {
        Expr expr = SGL.parse("let a = library(coord2: 'app'), b = a depends_on in b count");

        assertTrue(expr instanceof BindingSequence);
        List<Binding> bindings = SGL.getBindings(expr);
        // Bindings come back in the order they were written.
        assertEquals(List.of("a", "b"), bindings.stream().map(Binding::getVariable).toList());

        // prependBindings wraps another expression with the collected bindings, printed as a
        // single let form whose body is b.
        Expr query = SGL.prependBindings(bindings, SGL.parse("b"));
        assertEquals("let a = library(coord2: 'app'), b = a depends_on in b", ASTPrinter.print(query));
        // a lone query has no bindings of its own
        assertEquals(Collections.emptyList(), SGL.getBindings(SGL.parse("library")));
    }

    @Test
    void unfinishedInputIsIncompleteAndMalformedInputIsNot() {
        // An input that stops before its closing parenthesis and one with an extra parenthesis
        // both raise ParseCancellationException; isIncompleteInput separates them from the
        // exception alone.
        Exception unfinished = assertThrows(ParseCancellationException.class, () -> SGL.parse("library(coord2: 'app'"));
        assertTrue(SGL.isIncompleteInput(unfinished), unfinished.getMessage());
        Exception malformed = assertThrows(ParseCancellationException.class, () -> SGL.parse("library)"));
        assertFalse(SGL.isIncompleteInput(malformed), malformed.getMessage());
        // Blank input is rejected as well.
        assertThrows(RuntimeException.class, () -> SGL.parse("  "));
    }

    @Test
    void printedFormParsesBackToTheSameTree() {
        String[] queries = {
            "library(coord2: 'app', version: _) depends_on* count",
            "method(method_name: regex 'it\\'s.*', class_name: neg within('A', 'B')) called_by(2) path(with_edges)",
            "vulnerability(cwe: (>= 79 and < 100) or -1) has_vulnerable_method",
            "library(coord2: 'app') ?a depends_on ?b, ?b has_version_range ?r",
            "library project(n: depends_on count, v: identity) order_by(n desc) limit(5)",
            "let x = library, y = x depends_on in union(x, y) dedup",
            "add library('java', 'g', 'a', '1') depends_on library('java', 'g', 'b', '2'), add license('MIT')",
            "remove method(method_name: 'main') calls(at: 3) method(method_name: 'parse')",
        };
        // Each query must survive a print and re-parse, covering wildcards, escaped quotes,
        // predicate logic, patterns, projections, bindings, add and remove.
        for (String query : queries) {
            Expr expr = SGL.parse(query);
            // compared through toString, since wildcard arguments have no equals of their own
            assertEquals(expr.toString(), SGL.parse(ASTPrinter.print(expr)).toString(), query);
        }
        // Comma-joined ?-variable patterns parse to Patterns, and comma-joined add statements to a
        // Sequence.
        assertTrue(SGL.parse(queries[3]) instanceof Patterns);
        assertTrue(SGL.parse(queries[6]) instanceof Sequence);
    }

    @Test
    void normalizerExpandsBindingsAndWithin() {
        // Each use of l is replaced by its definition, and within('a', 'b') becomes one union
        // branch per value.
        assertEquals("union(library(coord2: 'web') has_version_range version_range, library(coord2: 'a'), library(coord2: 'b'))",
                QueryNormalizer.normalizeAndPrint(
                        "let l = library(coord2: 'web') in union(l has_version_range version_range, library(coord2: within('a', 'b')))"));
        // normalizeAndPrint rejects this plain step chain.
        assertThrows(RuntimeException.class, () -> QueryNormalizer.normalizeAndPrint("library depends_on"));
    }

    @Test
    void normalizerKeepsStepsAfterAUnion() {
        // A union whose only branch uses within becomes a union of one library per value, and the
        // steps after the union stay after it.
        assertEquals("union(library(coord2: 'a'), library(coord2: 'b')) has_version_range version_range",
                QueryNormalizer.normalizeAndPrint("union(library(coord2: within('a', 'b'))) has_version_range version_range"));
    }

    @Test
    void bindingThatNamesItselfIsACycle() {
        // x's definition names x, so expand throws with a message starting "cyclic binding".
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> BindingExpansionVisitor.expand(SGL.parse("let x = library depends_on x in x")));
        assertTrue(e.getMessage().startsWith("cyclic binding"), e.getMessage());
    }
}
