package com.obbevia.analysis.latte.parser;

import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;

/**
 * Base class of the generated {@link JavaScriptParser}: the checks behind automatic semicolon
 * insertion and the places where no line end may stand. Line ends are on the hidden channel, so
 * they are found by comparing the lines of the tokens on either side.
 */
public abstract class JavaScriptParserBase extends Parser {

  public JavaScriptParserBase(TokenStream input) {
    super(input);
  }

  /** True when a line end stands between the last token read and the next one. */
  protected boolean lineTerminatorAhead() {
    Token previous = _input.LT(-1);
    Token next = _input.LT(1);
    if (previous == null || next == null) {
      return true;
    }
    return next.getLine() > endLine(previous);
  }

  protected boolean notLineTerminator() {
    return !lineTerminatorAhead();
  }

  /** A statement may also end right before a closing brace. */
  protected boolean closeBrace() {
    return _input.LT(1).getType() == JavaScriptParser.CloseBrace;
  }

  /**
   * An expression statement starts neither with a brace (a block) nor with a function or class
   * (a declaration).
   */
  protected boolean notOpenBraceAndNotFunction() {
    int next = _input.LT(1).getType();
    if (next == JavaScriptParser.OpenBrace || next == JavaScriptParser.Function_
        || next == JavaScriptParser.Class) {
      return false;
    }
    return !(next == JavaScriptParser.Async && _input.LT(2).getType() == JavaScriptParser.Function_);
  }

  private static int endLine(Token token) {
    String text = token.getText();
    int line = token.getLine();
    if (text != null) {
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if (c == '\n' || c == '\u2028' || c == '\u2029'
            || (c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n'))) {
          line++;
        }
      }
    }
    return line;
  }
}
