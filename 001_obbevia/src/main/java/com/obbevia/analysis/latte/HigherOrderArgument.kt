/*
 * Holds the scope id of a function literal passed as a call argument, with its argument index and
 * count.
 */
package com.obbevia.analysis.latte

import com.obbevia.analysis.latte.genids.Id

data class HigherOrderArgument(val id: Id, val argCount: Int, val argIndex: Int)
