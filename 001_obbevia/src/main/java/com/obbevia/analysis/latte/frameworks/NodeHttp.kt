/*
 * Declares a top-level http module with createServer, get and request, each given one Argument
 * through the Frameworks builder.
 */
package com.obbevia.analysis.latte.frameworks

import com.obbevia.analysis.latte.frameworks.Frameworks.Argument
import com.obbevia.analysis.latte.frameworks.Frameworks.Companion.module

//many assumptions about ordering of arguments, etc
val http = module("http") {
    func("createServer") {
        calls(Argument(1, 0))
    }
    func("get") {
        calls(Argument(2, 1))
    }
    func("request") {
        calls(Argument(2, 1))
    }
}
