package com.obbevia.analysis.latte

/**
 * The span of a syntax node, from its first token's start to its last token's start.
 */
data class SourceLocation(val start: Position, val end: Position)
