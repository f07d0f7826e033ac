/*
 * Turns a JSON string into pretty-printed lines, each tagged with its nesting depth and, for
 * scalar values, a dot-joined path of keys and array indexes. flatten parses once, then
 * appendElement and appendBlock call each other recursively. appendElement writes scalars directly
 * and passes containers to appendBlock. appendBlock writes the opening bracket, then each child
 * one level deeper with a trailing comma on all but the last, then the closing bracket. When
 * JsonParser.parse returns null, the raw text is returned line by line at depth zero with no path.
 */
package app.profile

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object JsonLineFlattener {
    fun flatten(content: String): List<JsonLine> {
        val element = JsonParser.parse(content) ?: return content.lines().map { JsonLine(0, it, null) }
        return buildList {
            appendElement(this, element, path = "", indent = 0, prefix = "", suffix = "")
        }
    }

    private fun appendElement(
        lines: MutableList<JsonLine>,
        element: JsonElement,
        path: String,
        indent: Int,
        prefix: String,
        suffix: String,
    ) {
        when (element) {
            is JsonPrimitive -> {
                lines.add(JsonLine(indent, prefix + element + suffix, path))
            }
            is JsonObject -> {
                // Keys are wrapped in JsonPrimitive so the label prints as a quoted JSON string
                // followed by a colon.
                val entries = element.map { (key, value) ->
                    val label = "${JsonPrimitive(key)}: "
                    JsonEntry(label, joinPath(path, key), value)
                }
                appendBlock(lines, entries, '{', '}', indent, prefix, suffix)
            }
            is JsonArray -> {
                // Array items get no label, and their index becomes the path segment, for example
                // tags.0 for the first tag.
                val entries = element.mapIndexed { index, value ->
                    JsonEntry("", joinPath(path, index.toString()), value)
                }
                appendBlock(lines, entries, '[', ']', indent, prefix, suffix)
            }
        }
    }

    private fun appendBlock(
        lines: MutableList<JsonLine>,
        entries: List<JsonEntry>,
        open: Char,
        close: Char,
        indent: Int,
        prefix: String,
        suffix: String,
    ) {
        // Empty containers stay on one line, for example a label, [] and the comma, and carry no
        // path.
        if (entries.isEmpty()) {
            lines.add(JsonLine(indent, prefix + open + close + suffix, null))
            return
        }

        lines.add(JsonLine(indent, prefix + open, null))
        entries.forEachIndexed { index, entry ->
            val entrySuffix = if (index < entries.lastIndex) "," else ""
            appendElement(lines, entry.element, entry.path, indent + 1, entry.label, entrySuffix)
        }
        lines.add(JsonLine(indent, close.toString() + suffix, null))
    }

    private class JsonEntry(
        val label: String,
        val path: String,
        val element: JsonElement,
    )

    /**
     * The root path is empty, so the first segment stands alone: a key "a" gives "a", and its
     * child "b" gives "a.b".
     */
    private fun joinPath(path: String, segment: String): String {
        return if (path.isEmpty()) segment else "$path.$segment"
    }
}
