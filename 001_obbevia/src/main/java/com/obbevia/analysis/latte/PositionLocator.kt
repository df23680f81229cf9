/*
 * Maps recorded positions that fall inside a source span to a single Id, scanning only the lines
 * that span covers.
 */
package com.obbevia.analysis.latte

import com.obbevia.analysis.latte.genids.Id
import org.antlr.v4.runtime.ParserRuleContext

class PositionLocator {
    companion object {
        fun locatePosition(id: Id, loc: SourceLocation, positionsByLine: Map<Int, List<Position>>): Map<Position, Id> {
            val m = mutableMapOf<Position, Id>()

            var startLine = loc.start.line
            val endLine = loc.end.line

            // Visits each line from start to end inclusive; lines with no recorded positions add
            // nothing.
            while (startLine <= endLine) {
                val l = startLine
                startLine += 1

                (positionsByLine[l] ?: listOf()).filter { contains(loc, it) }.forEach {
                    m[it] = id
                }
            }
            return m
        }

        fun contains(loc: SourceLocation, point: Position): Boolean {
            // On a single-line span only columns are compared: columns 4..9 include 9 but not 10.
            return if (loc.start.line == loc.end.line) {
                loc.start.column <= point.column && point.column <= loc.end.column
            } else {
                // Multi-line spans ignore columns, so any position on the first or last line
                // counts.
                loc.start.line <= point.line && point.line <= loc.end.line
            }
        }


        /**
         * Both ends use a token's start column, so the end marks where the stop token begins.
         */
        fun loc(ctx: ParserRuleContext) : SourceLocation {
            return SourceLocation(
                    Position(ctx.start.line, ctx.start.charPositionInLine),
                    Position(ctx.stop.line, ctx.stop.charPositionInLine)
            )
        }
    }
}
