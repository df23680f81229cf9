package com.obbevia.analysis.latte.staticCG

/**
 * Represents the source where a JavaScript module is defined.
 */
sealed class ModuleSource(val source: String) {
    /**
     * [source] holds the path or module name, so callers can read it without matching on the
     * subclass.
     */
    data class File(val path: String) : ModuleSource(path)
    data class Module(val moduleName: String) : ModuleSource(moduleName)
}
