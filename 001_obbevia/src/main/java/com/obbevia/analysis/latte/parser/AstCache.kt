/*
 * Memoizes parse results by path, parsing a file only when the map holds no entry for it yet.
 */
package com.obbevia.analysis.latte.parser

import java.nio.file.Path

class AstCache {

  val cache = mutableMapOf<Path, JavaScriptParser.ProgramContext>()

  operator fun get(p: Path): JavaScriptParser.ProgramContext {
    if (!cache.containsKey(p)) {
      cache.put(p, parse(p))
    }
    return cache[p]!!
  }

}
