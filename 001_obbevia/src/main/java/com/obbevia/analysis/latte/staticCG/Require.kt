package com.obbevia.analysis.latte.staticCG

import com.obbevia.analysis.latte.genids.IdComponent

/**
 * [Require] has 2 subclasses:
 * - [RequireAll]
 * - [RequireOne]
 *
 * Of type:
 * - ```require(module-name)```
 * - ```require(file-path)```
 * - ```const {functions?} = require(...)```
 */
sealed class Require(open val source: ModuleSource) {
    /**
     * Class used when the require statement is of the form:
     * - ```require(...)```
     */
    data class RequireAll(val alias: IdComponent.Identifier, override val source: ModuleSource) : Require(source)

    /**
     * Class used when the require statement is of the form:
     * - ```const {functions?} = require(...)```
     */
    data class RequireOne(val importedFunc: IdComponent.Function, val alias: IdComponent.Function?, override val source: ModuleSource) : Require(source)
}
