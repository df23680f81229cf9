/*
 * Static front end for SGL text. parse lexes and parses the input into an ANTLR tree and turns it
 * into an Expr, handing the values in vars to ParseVisitor. toGremlin then walks that Expr into a
 * Gremlin GraphTraversal. The compile overloads chain the two steps and use a fresh empty
 * TinkerGraph source when none is given. SGDL expressions go straight to SGDLVisitor, while all
 * other expressions first pass PathAnalysisVisitor, whose findings shape the SGQLVisitor config.
 */
package com.obbevia.sgl;

import com.obbevia.sgl.lang.BindingCollectionVisitor;
import com.obbevia.sgl.lang.BindingInsertionVisitor;
import com.obbevia.sgl.lang.GremlinTranslationVisitor;
import com.obbevia.sgl.lang.ImmutableCompileConfig;
import com.obbevia.sgl.lang.ParseVisitor;
import com.obbevia.sgl.lang.PathAnalysisVisitor;
import com.obbevia.sgl.lang.SGDLVisitor;
import com.obbevia.sgl.lang.SGQLVisitor;
import com.obbevia.sgl.lang.expr.Binding;
import com.obbevia.sgl.lang.expr.Expr;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.lang.StringUtils;
import org.apache.tinkerpop.gremlin.groovy.jsr223.GroovyTranslator;
import org.apache.tinkerpop.gremlin.process.traversal.Bytecode;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversal;
import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.tinkergraph.structure.TinkerGraph;

public class SGL {
  /**
   * Message fragments the ANTLR parser reports when input ends while tokens are still expected;
   * isIncompleteInput matches on them.
   */
  private static final String MISMATCHED_INPUT_EOF = "mismatched input '<EOF>' expecting";
  private static final String EXTRANEOUS_INPUT_EOF = "extraneous input '<EOF>' expecting";

  public static Expr parse(final String s) {
    return parse(s, Collections.emptyList());
  }

  public static Expr parse(final String s, final Object... vars) {
    return parse(s, Arrays.asList(vars));
  }

  public static Expr parse(final String s, final List<Object> vars) {
    // isBlank rejects null, empty and whitespace-only text before any lexing.
    if (StringUtils.isBlank(s)) {
      throw new RuntimeException("empty SGL programs are not valid");
    }
    CharStream inputStream = CharStreams.fromString(s);
    SGLLexer lexer = new SGLLexer(inputStream);
    // The default listeners are removed from both the lexer and the parser, so errors go only to
    // ThrowingErrorListener.INSTANCE and not to ANTLR's console listener.
    lexer.removeErrorListeners();
    lexer.addErrorListener(ThrowingErrorListener.INSTANCE);
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    SGLParser parser = new SGLParser(tokens);
    parser.removeErrorListeners();
    parser.addErrorListener(ThrowingErrorListener.INSTANCE);
    ParseTree tree = parser.program();
    return new ParseVisitor(vars).visit(tree);
  }

  public static <S, E> GraphTraversal<S, E> compile(final String s) {
    return compile(traversal(), s, Collections.emptyList());
  }

  /**
   * The array of values is forwarded to the Object... overload of compile(g, ...), and parse later
   * wraps it with Arrays.asList.
   */
  public static <S, E> GraphTraversal<S, E> compile(final String s, final Object... vars) {
    return compile(traversal(), s, vars);
  }

  public static <S, E> GraphTraversal<S, E> compile(final String s, final List<Object> vars) {
    return compile(traversal(), s, vars);
  }

  public static <S, E> GraphTraversal<S, E> compile(final GraphTraversalSource g, final String s) {
    return compile(g, s, Collections.emptyList());
  }

  public static <S, E> GraphTraversal<S, E> compile(final GraphTraversalSource g, final String s,
                                                    final Object... vars) {
    return toGremlin(g, parse(s, vars));
  }

  public static <S, E> GraphTraversal<S, E> compile(final GraphTraversalSource g, final String s,
                                                    final List<Object> vars) {
    return toGremlin(g, parse(s, vars));
  }

  public static <S, E> GraphTraversal<S, E> compile(final GraphTraversalSource g, final String s,
                                                    final List<Object> vars, final ImmutableCompileConfig.Builder config) {
    return toGremlin(g, parse(s, vars), config);
  }

  public static <S, E> GraphTraversal<S, E> toGremlin(final GraphTraversalSource g, final Expr expr) {
    return toGremlin(g, expr, ImmutableCompileConfig.builder());
  }

  public static <S, E> GraphTraversal<S, E> toGremlin(final GraphTraversalSource g, final Expr expr,
                                                      final ImmutableCompileConfig.Builder config) {
    GremlinTranslationVisitor visitor;
    if (expr.isSGDL()) {
      // SGDL skips path analysis
      visitor = new SGDLVisitor(g);
    } else {
      // Path analysis sets pathWithEdges and hasPath on the caller's builder just before build(),
      // so these two options come from the expression rather than from any values the caller set.
      PathAnalysisVisitor pathAnalysis = PathAnalysisVisitor.analyze(expr);
      visitor = new SGQLVisitor(g, config
          .pathWithEdges(pathAnalysis.isWithEdges())
          .hasPath(pathAnalysis.isPath())
          .build());
    }

    visitor.visit(expr);

    // The cast to the caller's S and E is unchecked, so a wrong choice surfaces only later, when
    // elements are used.
    @SuppressWarnings("unchecked")
    GraphTraversal<S, E> traversal = (GraphTraversal<S, E>) visitor.getTraversal();
    return traversal;
  }

  /**
   * Compiles with the default config and prints the Expr, each traversal step and the Groovy form
   * of the bytecode to standard output, then returns the traversal.
   */
  public static <S, E> GraphTraversal<S, E> debugCompile(final GraphTraversalSource g, final String input) {
    Expr expr = parse(input);
    GraphTraversal<S, E> traversal = toGremlin(g, expr);

    System.out.println("\nexpr = " + expr);

    System.out.println("\nbytecode = " + "\n");
    traversal.asAdmin().getSteps().forEach(System.out::println);

    System.out.println("\nstep = " + bytecodeToString(traversal.asAdmin().getBytecode()));
    return traversal;
  }

  static String bytecodeToString(Bytecode bytecode) {
    // Translates against the traversal source name "g", so the script starts from g.
    return GroovyTranslator.of("g").translate(bytecode);
  }

  public static List<Binding> getBindings(final Expr expr) {
    return new BindingCollectionVisitor().visit(expr);
  }

  public static Expr prependBindings(final List<Binding> bindings, final Expr expr) {
    return new BindingInsertionVisitor(bindings).visit(expr);
  }

  /**
   * Returns true only for a ParseCancellationException whose message holds one of the two
   * end-of-input fragments. Any other exception, including other syntax errors, gives false.
   */
  public static boolean isIncompleteInput(Exception e) {
    if (e instanceof ParseCancellationException) {
      ParseCancellationException cancellation = (ParseCancellationException) e;
      return cancellation.getMessage().contains(MISMATCHED_INPUT_EOF) || cancellation.getMessage()
          .contains(EXTRANEOUS_INPUT_EOF);
    }
    return false;
  }

  public static GraphTraversalSource traversal() {
    // Each call opens a new, empty in-memory TinkerGraph, so traversals compiled without a source
    // have no data to read and share nothing with each other.
    return TinkerGraph.open().traversal();
  }
}
