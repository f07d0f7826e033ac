/*
 * Keeps one value as JSON text in a single file and remembers the file's modified time, so callers
 * can poll for edits made outside. Both load and save record the time they last saw, and hasUpdate
 * compares that time with the file's current one, so a caller loads again only after hasUpdate
 * returns true.
 */
package app.profile

import ge.devtool.app.storage.ConfigStore
import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Keeps one value as JSON in one file; a missing file loads as the default.
 */
internal class JsonFileStore<T>(
    private val file: File,
    private val serializer: KSerializer<T>,
    private val default: T,
) : ProfileSource<T>, ConfigStore<T> {
    // The file's modified time at the last load or save; another one means it changed outside.
    @Volatile
    private var seenModified = 0L

    override fun load(): T {
        // The time is read before the existence check because a missing file reports 0, so
        // hasUpdate stays false until the file appears.
        seenModified = file.lastModified()
        if (!file.exists()) return default
        return json.decodeFromString(serializer, file.readText())
    }

    override fun save(data: T) {
        file.parentFile?.mkdirs()
        file.writeText(json.encodeToString(serializer, data))
        seenModified = file.lastModified()
    }

    override fun hasUpdate(): Boolean = file.lastModified() != seenModified

    private companion object {
        // A profile's id has a default, and must still be written so that it stays the same.
        val json = Json { encodeDefaults = true }
    }
}
