/*
 * Records an exported Id with its source location; aliases default to an empty list and
 * origDefinedIn to null.
 */
package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.SourceLocation
import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent

data class Export(
  val id:Id,
  val source: SourceLocation,
  val aliases: List<List<IdComponent>> = emptyList(),
  val origDefinedIn: String? = null
)
