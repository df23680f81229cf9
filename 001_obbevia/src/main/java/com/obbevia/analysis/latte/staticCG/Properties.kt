/*
 * Finds property accesses of a candidate Id by walking the program with a ScopeVisitor and testing
 * each Id it reports. An Id qualifies when its last component holds several names and, cut down to
 * the first name, equals the candidate or the candidate's Identifier form. Results keep discovery
 * order and carry their source location.
 */
package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.PositionLocator
import com.obbevia.analysis.latte.SourceLocation
import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.analysis.latte.genids.IdListener
import com.obbevia.analysis.latte.genids.ScopeVisitor
import com.obbevia.analysis.latte.parser.JavaScriptParser
import org.antlr.v4.runtime.ParserRuleContext

object Properties {
    /**
     * Returns a set of properties of the specified candidate.
     */
    fun of(
        candidate: Id,
        program: JavaScriptParser.ProgramContext,
        filename: String
    ): Set<Property> {
        // Keeps first-seen order and drops repeated id and location pairs.
        val props = LinkedHashSet<Property>()

        ScopeVisitor(filename, listener = object : IdListener {
            override fun onId(id: Id, currentScope: Id, parentScope: Id?, ctx: ParserRuleContext) {
                val last = id.components.last()
                val names = when (last) {
                    is IdComponent.Identifier -> last.names
                    is IdComponent.Function -> last.names
                    else -> listOf()
                }
                val moreThanOneParts = names.size > 1
                // Names ["a"] stop here, while ["a","b"] go on to the comparison.
                if (!moreThanOneParts) return
                // For names ["obj","prop"], this builds the same scope prefix ending in
                // Identifier(["obj"]).
                val potentialCandidate = Id(filename, id.components.dropLast(1) + IdComponent.Identifier(listOf(names.first())))
                if (potentialCandidate == candidate || potentialCandidate == candidate.toIdentifier()) {
                    props.add(Property(id, PositionLocator.loc(ctx)))
                }
            }
        }).visit(program)

        return props
    }
    private fun Id.toIdentifier(): Id =
            if (this.components.isEmpty()) {
                this
            } else {
                when (val last = this.components.last()) {
                    is IdComponent.Function -> Id(
                        this.filename,
                        this.components.dropLast(1) + listOf(IdComponent.Identifier(last.names))
                    )
                    else -> this
                }
            }

    data class Property(val id: Id, val sourceLocation: SourceLocation)
}
