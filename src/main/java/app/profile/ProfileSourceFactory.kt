/*
 * Makes the store for the profile list: the JSON file FILE_NAME in the data folder, which loads as
 * an empty list when it is missing.
 */
package app.profile

import ge.devtool.app.model.AppProfile
import java.io.File
import kotlinx.serialization.builtins.ListSerializer

internal object ProfileSourceFactory {
    const val FILE_NAME = "profiles.json"

    fun create(dataDir: String): ProfileSource<List<AppProfile>> =
        JsonFileStore(File(dataDir, FILE_NAME), ListSerializer(AppProfile.serializer()), emptyList())
}
