/*
 * Models the kinds of name segment an analysis ID can hold: a class, a dotted function path, a
 * dotted identifier path, or a numbered anonymous function. Each variant prints itself with its
 * own suffix ("#", "()", "*", or "%" plus "()"). Its companion parse reverses that text, returning
 * null when a segment fails Id.jsIdentifierRegex or the number can't be read. All variants expose
 * a short name through Named.
 */
package com.obbevia.analysis.latte.genids

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.annotation.JsonTypeName
import java.util.Objects

/**
 * With Id.NAME, the JSON records each subtype's JsonTypeName string, so changing those strings
 * stops earlier serialized data from being read.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
sealed class IdComponent {
    /**
     * Gives the unqualified part: the whole class string, the last path segment, or the anonymous
     * number as text.
     */
    interface Named {
        fun name(): String
    }

    @JsonTypeName("Class")
    data class Class(val name: String): IdComponent(), Named {
        override fun toString(): String {
            return "$name#"
        }

        companion object {
            fun parse(str: String): Class? {
                // Strips one trailing character, then trims, so "app.Widget#" gives segments [app,
                // Widget] and returns Class("app.Widget"), keeping the name as one dotted string.
                val normalizedStr = str.dropLast("#".length).trim()
                val components = normalizedStr.split(".")
                return if (
                    components.isNotEmpty() &&
                    components.all { Id.jsIdentifierRegex.matches(it) }
                ) {
                    Class(components.joinToString("."))
                } else null
            }
        }

        override fun name(): String {
            return name
        }
    }

    @JsonTypeName("Function")
    class Function(val names: List<String>): IdComponent(), Named {
        constructor(vararg names: String): this(names.toList())

        override fun toString(): String {
            return "${names.joinToString(".")}()"
        }

        companion object {
            fun parse(str: String): Function? {
                // Trims, strips the two-character suffix and trims each segment, so "lib.run()"
                // gives Function([lib, run]), whose name() is "run".
                val components = str.trim().dropLast("()".length).split(".").map { it.trim() }
                return if (
                        components.isNotEmpty() &&
                        components.all { Id.jsIdentifierRegex.matches(it) }
                ) {
                    Function(components)
                } else null
            }
        }

        override fun name(): String {
            // chop off qualifying names
            return names.last()
        }

        override fun equals(other: Any?): Boolean {
            // Equality uses only the names list, and hashCode matches it, so instances built from
            // the same segments match in sets and maps; a Function never equals an Identifier with
            // the same names.
            return if (other is Function) Objects.equals(names, other.names) else false
        }

        override fun hashCode(): Int {
            return Objects.hashCode(names)
        }
    }

    @JsonTypeName("Identifier")
    class Identifier(val names: List<String>): IdComponent(), Named {
        constructor(vararg names: String): this(names.toList())

        override fun toString(): String {
            return "${names.joinToString(".")}*"
        }

        companion object {
            fun parse(str: String): Identifier? {
                val components = str.trim().dropLast("*".length).split(".").map { it.trim() }
                return if (
                        components.isNotEmpty() &&
                        components.all { Id.jsIdentifierRegex.matches(it) }
                ) {
                    Identifier(components)
                } else null
            }
        }

        override fun name(): String {
            return names.last()
        }

        override fun equals(other: Any?): Boolean {
            return if (other is Identifier) Objects.equals(names, other.names) else false
        }

        override fun hashCode(): Int {
            return Objects.hashCode(names)
        }
    }

    @JsonTypeName("AnonymousFunction")
    data class AnonymousFunction(val id: Int): IdComponent(), Named {
        override fun toString(): String {
            return "%${id}()"
        }

        companion object {
            fun parse(str: String): AnonymousFunction? {
                return try {
                    // For "%12()" this drops "%" and "()" to get 12; a non-integer middle throws
                    // NumberFormatException, which becomes null.
                    AnonymousFunction(str.drop("%".length).dropLast("()".length).toInt())
                } catch (e: NumberFormatException) {
                    null
                }
            }
        }

        override fun name(): String {
            return id.toString()
        }
    }
}
