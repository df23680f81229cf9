/*
 * An Id is a filename plus an ordered list of components. toString writes the filename, a colon
 * and the components joined with no separator, and parse reads that form back. parse returns an
 * empty Optional in these cases: the input is blank, it has no colon, the filename is blank, a
 * piece ends without a known suffix, a component parser returns null, or no components remain.
 */
package com.obbevia.analysis.latte.genids

import java.util.Optional

data class Id(val filename: String, val components: List<IdComponent>) {
    companion object {
        private const val filenameDelimiter = ":"
        const val nameDelimiter = "."
        const val classSuffix = "#"
        const val functionSuffix = "()"
        const val identifierSuffix = "*"
        const val anonymousFunctionPrefix = "%"
        val globalIdentifier = IdComponent.Identifier("global")

        val jsIdentifierRegex = Regex("[_a-zA-Z\$][_a-zA-Z0-9\$]*")

        fun parse(signature: String): Optional<Id> {
            if (signature.trim().isEmpty()) {
                return Optional.empty()
            }

            // parse filename
            val index = signature.indexOf(":")
            if (index == -1) {
                return Optional.empty()
            }
            val filename = signature.substring(0 until index)
            if (filename.trim().isBlank()) {
                return Optional.empty()
            }

            // parse idComponents
            val idList = signature.substring(index+1)
            return parseIdComponents(filename, idList)
        }

        fun parseIdComponents(filename: String, idList: String): Optional<Id> {
            val idComponentList = mutableListOf<IdComponent>()
            var start = 0
            while (start < idList.length) {
                // Cuts at the earliest suffix from start. For "A#foo()", "#" at index 1 gives "A#"
                // and start 2, then "()" at 5 gives "foo()" and start 7.
                val (idStr, idEnd) = idList.findAnyOf(listOf(classSuffix, functionSuffix, identifierSuffix), start)?.let {
                    idList.substring(start until (it.first + it.second.length)) to it.first + it.second.length
                } ?: idList.substring(start until idList.length) to idList.length
                start = idEnd
                val idComponent = when {
                    // Checked first because anonymous functions also end with "()" and would
                    // otherwise be parsed as Function.
                    idStr.startsWith(anonymousFunctionPrefix) && idStr.endsWith(functionSuffix) -> IdComponent.AnonymousFunction.parse(idStr)
                    idStr.endsWith(classSuffix) -> IdComponent.Class.parse(idStr)
                    idStr.endsWith(functionSuffix) -> IdComponent.Function.parse(idStr)
                    idStr.endsWith(identifierSuffix) -> IdComponent.Identifier.parse(idStr)
                    else -> return Optional.empty()
                } ?: return Optional.empty()

                idComponentList.add(idComponent)
            }

            // Empty when nothing follows the colon, as in "a.js:".
            return when (idComponentList.isEmpty()) {
                true -> Optional.empty()
                false -> Optional.of(Id(filename, idComponentList))
            }
        }

    }

    override fun toString(): String {
        return filename + filenameDelimiter + idComponentsToString()
    }

    fun idComponentsToString(): String {
        // Joined with no separator, so parse splits the text back only at the suffixes.
        return components.joinToString(separator = "")
    }
}
