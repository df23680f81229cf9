/*
 * Reads a JSON file holding an array of coverage records into Coverage objects, each giving a code
 * location and the callers that reached it. One companion-held ObjectMapper is set up once in
 * init, first with a module that turns empty strings into null and then with Kotlin support.
 * deserialize parses the file and keeps only records that have callers.
 */
package com.obbevia.analysis.latte.dynamic

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.core.Version
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.deser.std.StringDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.nio.file.Path

data class Coverage(
    val name: String?,
    val resource: String,
    val line: Int,
    val column: Int,
    val callers: List<CoverageCaller>
) {
    companion object {
        private val MAPPER = ObjectMapper()
        /**
         * The TypeReference keeps the generic element type at runtime, so the list holds Coverage
         * objects rather than maps.
         */
        private val TYPE = object : TypeReference<List<Coverage>>() {};

        init {
            // Empty JSON strings are read as null
            MAPPER.registerModule(
                SimpleModule("EmptyStringToNullModule", Version.unknownVersion())
                    .addDeserializer(String::class.java, object : JsonDeserializer<String>() {
                        override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): String? {
                            // Only a string token whose text is empty becomes null; every other
                            // token goes to the standard string deserializer.
                            return if (jp.getCurrentToken() == JsonToken.VALUE_STRING && "" == jp.getText()) {
                                null
                            } else StringDeserializer.instance.deserialize(jp, ctxt)
                        }
                    })
            )
            MAPPER.registerModule(KotlinModule.Builder().build())
        }

        fun deserialize(coverageOutput: Path): List<Coverage> {
            val o = MAPPER.readValue<List<Coverage>>(coverageOutput.toFile(), TYPE)
            // Records with an empty callers list are dropped, so a file with three records, one
            // having callers [], returns two.
            return o.filter { it -> !it.callers.isEmpty() }
        }
    }
}
