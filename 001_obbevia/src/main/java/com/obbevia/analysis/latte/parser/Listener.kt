/*
 * Reports lexer and parser syntax errors by logging their line, column and message at debug level,
 * so parsing carries on.
 */
package com.obbevia.analysis.latte.parser

import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer

class Listener : BaseErrorListener() {

  override fun syntaxError(
    recognizer: Recognizer<*, *>,
    offendingSymbol: Any?,
    line: Int,
    charPositionInLine: Int,
    msg: String,
    e: RecognitionException?) {
    LOGGER.debug("parse error at $line:$charPositionInLine: $msg")
  }

  companion object {
    /**
     * This one stateless instance is attached to each lexer and parser built by the parse
     * functions.
     */
    val INSTANCE = Listener()
  }

}
