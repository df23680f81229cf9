/*
 * Turns JavaScript source, given as a string or a file path, into a parse tree: both entry points
 * wrap the input in a character stream and lexer, then share one private routine that attaches the
 * logging listener and parses from the program rule.
 */
package com.obbevia.analysis.latte.parser

import com.veracode.security.logging.SecureLogger
import java.nio.file.Path
import org.antlr.v4.runtime.CharStream
import org.antlr.v4.runtime.CharStreams
import org.antlr.v4.runtime.CommonTokenStream

/**
 * Shared with Listener, which reports syntax errors through it.
 */
internal val LOGGER = SecureLogger.getLogger(JavaScriptParser::class.java)

fun parse(inputString: String): JavaScriptParser.ProgramContext {
  val stream: CharStream = CharStreams.fromString(inputString)
  val lexer = JavaScriptLexer(stream)
  return parse(lexer)
}

fun parse(file: Path): JavaScriptParser.ProgramContext {
    LOGGER.debug("parsing file {}", file)
    val stream: CharStream = CharStreams.fromPath(file)
  val lexer = JavaScriptLexer(stream)
  return parse(lexer)
}

private fun parse(lexer: JavaScriptLexer): JavaScriptParser.ProgramContext {
  // Dropping ANTLR's default console listeners means syntax errors only reach the debug log, while
  // its error recovery still yields a tree.
  lexer.removeErrorListeners()
  lexer.addErrorListener(Listener.INSTANCE)
  val tokens = CommonTokenStream(lexer)
  val parser = JavaScriptParser(tokens)
  parser.removeErrorListeners()
  parser.addErrorListener(Listener.INSTANCE)
  return parser.program()
}

/**
 * Extension forms of the two functions above; the JVM names keep them apart from those.
 */
@JvmName("parseString")
fun String.parse(): JavaScriptParser.ProgramContext = parse(this)

@JvmName("parsePath")
fun Path.parse(): JavaScriptParser.ProgramContext = parse(this)
