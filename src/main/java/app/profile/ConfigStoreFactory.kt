/*
 * Makes a string ConfigStore that keeps its value as JSON in the named file under dataDir, using
 * the default given here when the file is missing.
 */
package app.profile

import ge.devtool.app.storage.ConfigStore
import java.io.File
import kotlinx.serialization.builtins.serializer

internal object ConfigStoreFactory {
    fun createForConfig(dataDir: String, fileName: String): ConfigStore<String> =
        JsonFileStore(File(dataDir, fileName), String.serializer(), "")
}
