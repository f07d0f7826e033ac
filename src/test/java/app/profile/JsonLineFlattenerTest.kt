/*
 * Checks that JsonLineFlattener turns JSON into indented lines with dotted paths on leaf values,
 * and that it splits text that is not JSON into raw lines.
 */
package app.profile

import kotlin.test.Test
import kotlin.test.assertEquals

class JsonLineFlattenerTest {
    @Test
    fun flattensJsonAndFallsBackToRawLines() {
        // Paths join keys and array indexes, so b inside the second item of a gets a.1.b, while
        // the empty array t stays on one line with no path.
        val lines = JsonLineFlattener.flatten("""{"a":[1,{"b":"x"}],"t":[],"n":null}""")
        assertEquals(
            listOf(
                JsonLine(0, "{", null),
                JsonLine(1, "\"a\": [", null),
                JsonLine(2, "1,", "a.0"),
                JsonLine(2, "{", null),
                JsonLine(3, "\"b\": \"x\"", "a.1.b"),
                JsonLine(2, "}", null),
                JsonLine(1, "],", null),
                JsonLine(1, "\"t\": [],", null),
                JsonLine(1, "\"n\": null", "n"),
                JsonLine(0, "}", null),
            ),
            lines,
        )

        // Text that cannot be parsed keeps its own lines at indent 0, with no paths.
        assertEquals(
            listOf(JsonLine(0, "not json here", null), JsonLine(0, "second line", null)),
            JsonLineFlattener.flatten("not json here\nsecond line"),
        )
    }
}
