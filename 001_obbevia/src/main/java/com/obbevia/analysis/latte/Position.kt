package com.obbevia.analysis.latte

/**
 * A point in a source file: a 1-based line and a 0-based column, as ANTLR tokens report them.
 */
data class Position(val line: Int, val column: Int)
