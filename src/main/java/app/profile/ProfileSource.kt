/*
 * JsonFileStore implements this, and callers poll hasUpdate to decide when to call load again.
 */
package app.profile

/**
 * Where profile data is kept. hasUpdate() tells whether it changed since the last load or save.
 */
internal interface ProfileSource<T> {
    fun load(): T

    fun save(data: T)

    fun hasUpdate(): Boolean
}
