/*
 * JsonFileStore implements this for a single value kept in one file.
 */
package ge.devtool.app.storage

/**
 * Keeps one setting value.
 */
interface ConfigStore<T> {
    fun load(): T

    fun save(data: T)
}
