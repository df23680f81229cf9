package com.obbevia.analysis.latte.parser;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;

/**
 * Base class of the generated {@link JavaScriptLexer}: remembers the last token the parser will
 * see, so that a slash is read as the start of a regular expression only where an operand may
 * start.
 */
public abstract class JavaScriptLexerBase extends Lexer {

  private Token lastToken;

  public JavaScriptLexerBase(CharStream input) {
    super(input);
  }

  @Override
  public Token nextToken() {
    Token next = super.nextToken();
    if (next.getChannel() == Token.DEFAULT_CHANNEL) {
      lastToken = next;
    }
    return next;
  }

  @Override
  public void reset() {
    lastToken = null;
    super.reset();
  }

  /** A hash-bang line is allowed only as the very first characters of the input. */
  protected boolean atStartOfInput() {
    return _tokenStartCharIndex == 0;
  }

  /** {@code ?.} is optional chaining unless a digit follows ({@code a?.5:b} is a conditional). */
  protected boolean nextIsDigit() {
    int next = _input.LA(1);
    return next >= '0' && next <= '9';
  }

  /**
   * After a value (a name, literal, closing bracket or parenthesis, postfix operator) a slash
   * divides; anywhere else it opens a regular expression.
   */
  protected boolean isRegexPossible() {
    if (lastToken == null) {
      return true;
    }
    switch (lastToken.getType()) {
      case JavaScriptLexer.Identifier:
      case JavaScriptLexer.Async:
      case JavaScriptLexer.Let:
      case JavaScriptLexer.Static:
      case JavaScriptLexer.As:
      case JavaScriptLexer.From:
      case JavaScriptLexer.Of:
      case JavaScriptLexer.Get:
      case JavaScriptLexer.Set:
      case JavaScriptLexer.NullLiteral:
      case JavaScriptLexer.BooleanLiteral:
      case JavaScriptLexer.This:
      case JavaScriptLexer.Super:
      case JavaScriptLexer.CloseBracket:
      case JavaScriptLexer.CloseParen:
      case JavaScriptLexer.DecimalLiteral:
      case JavaScriptLexer.HexIntegerLiteral:
      case JavaScriptLexer.OctalIntegerLiteral:
      case JavaScriptLexer.OctalIntegerLiteral2:
      case JavaScriptLexer.BinaryIntegerLiteral:
      case JavaScriptLexer.BigDecimalIntegerLiteral:
      case JavaScriptLexer.BigHexIntegerLiteral:
      case JavaScriptLexer.BigOctalIntegerLiteral:
      case JavaScriptLexer.BigBinaryIntegerLiteral:
      case JavaScriptLexer.StringLiteral:
      case JavaScriptLexer.TemplateStringLiteral:
      case JavaScriptLexer.RegularExpressionLiteral:
      case JavaScriptLexer.PlusPlus:
      case JavaScriptLexer.MinusMinus:
        return false;
      default:
        return true;
    }
  }
}
