/*
 * Holds one output line with its indent depth, its text and an optional path.
 */
package app.profile

internal data class JsonLine(
    val indent: Int,
    val text: String,
    val path: String?,
)
