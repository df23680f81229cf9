/*
 * Parses Gemfile source as Ruby 2.0 syntax with JRubyParser and walks the tree with a visitor. The
 * list-returning entry points use a GemfileVisitor and return the gems it collected. The generic
 * overload returns the visitor after the walk, so callers can read its state.
 */
package com.obbevia.engine.component.gem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.jrubyparser.CompatVersion;
import org.jrubyparser.Parser;
import org.jrubyparser.ast.Node;
import org.jrubyparser.parser.ParserConfiguration;
import org.jrubyparser.util.NoopVisitor;

/**
 * Parses a Gemfile with JRubyParser.
 */
public class GemfileParser {

  public static List<Gem> parse(final Reader reader) {
    GemfileVisitor gemfileVisitor = new GemfileVisitor();
    return parse(reader, gemfileVisitor).getGems();
  }

  public static <T extends NoopVisitor> T parse(final Reader reader, T visitor) {
    Parser parser = new Parser();
    ParserConfiguration config = new ParserConfiguration(0, CompatVersion.RUBY2_0);
    Node node = parser.parse("<code>", reader, config);
    node.accept(visitor);
    return visitor;
  }

  public static List<Gem> parse(InputStream gemfileInputStream) {
    // InputStreamReader decodes with the platform default charset.
    return parse(new InputStreamReader(gemfileInputStream));
  }

}
