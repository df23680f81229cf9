/*
 * One caller location of a coverage record with its count, read from the same JSON.
 */
package com.obbevia.analysis.latte.dynamic

data class CoverageCaller(val name: String?, val resource: String, val line: Int, val column: Int, val count: Int)
