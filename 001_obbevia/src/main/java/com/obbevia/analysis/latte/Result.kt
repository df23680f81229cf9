/*
 * Pairs two position-to-Id maps, one for callers and one for callees.
 */
package com.obbevia.analysis.latte

import com.obbevia.analysis.latte.genids.Id

data class Result(
        val callers: Map<Position, Id>,
        val callees: Map<Position, Id>
)
