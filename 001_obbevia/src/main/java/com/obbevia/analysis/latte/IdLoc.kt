/*
 * Pairs an Id with the source span it was found at.
 */
package com.obbevia.analysis.latte

import com.obbevia.analysis.latte.genids.Id

data class IdLoc(
        val id: Id,
        val loc: SourceLocation
)
