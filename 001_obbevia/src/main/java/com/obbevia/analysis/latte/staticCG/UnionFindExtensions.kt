package com.obbevia.analysis.latte.staticCG

import org.jgrapht.alg.util.UnionFind

/**
 * find throws for an element never added, so this returns null instead.
 */
operator fun <T> UnionFind<T>.get(element: T): T? =
    try {
      find(element)
    } catch (e: IllegalArgumentException) {
      null
    }

/**
 * Re-adding an element throws, so this makes adding idempotent.
 */
fun <T> UnionFind<T>.safeAdd(element: T) {
  try {
    addElement(element)
  } catch (e: IllegalArgumentException) {
    // We've already seen `element` go by so we can ignore.
  }
}
