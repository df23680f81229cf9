/*
 * Provides a small builder DSL that describes library modules as nested sets of functions and
 * Argument entries. module creates a Module and runs its block with the module as receiver. Inside
 * that block, func wraps the name in a JSMethodInfo, builds a Function, runs its block and adds it
 * to the module.
 */
package com.obbevia.analysis.latte.frameworks

import com.obbevia.analysis.latte.genids.Id
import com.obbevia.analysis.latte.genids.IdComponent
import com.obbevia.methods.JSMethodInfo

class Frameworks {
    data class Module(val name: String, val functions: MutableSet<Function>) {
        /**
         * A plain string is qualified by the module name, so func("get") inside module("http")
         * becomes Id("http", [Identifier("get")]).
         */
        fun func(name: String, init: Function.() -> Unit) = func(JSMethodInfo(Id(this.name, listOf(IdComponent.Identifier(name)))), init)

        fun func(name: Id, init: Function.() -> Unit) = func(JSMethodInfo(name), init)

        fun func(name: JSMethodInfo, init: Function.() -> Unit): Function {
            val function = Function(name, mutableSetOf())
            function.init()
            // The function is added only after init fills its calls, because data-class hashing
            // covers that mutable set.
            functions += function
            return function
        }
    }

    data class Function(val name: JSMethodInfo, val calls: MutableSet<Argument>) {
        constructor(name: Id, calls: MutableSet<Argument>) : this(JSMethodInfo(name), calls)

        fun calls(vararg arguments: Argument) {
            calls.addAll(arguments)
        }
    }

    data class Argument(val count: Int, val index: Int)

    companion object {
        fun module(name: String, init: Module.() -> Unit): Module {
            val module = Module(name, mutableSetOf())
            module.init()
            return module
        }
    }
}
