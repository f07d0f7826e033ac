/*
 * Turns text into a JSON tree, returning null instead of throwing when the text cannot be parsed
 * as JSON.
 */
package app.profile

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

internal object JsonParser {
    // Null tells the caller the content is not JSON.
    fun parse(content: String): JsonElement? =
        try {
            Json.parseToJsonElement(content)
        } catch (e: SerializationException) {
            null
        }
}
