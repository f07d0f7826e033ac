/*
 * Opens the profile store for a folder and may add one profile. It prints the profiles with the
 * selected one first and the selected ids, then closes the store. Last, it prints the saved
 * profiles file as flattened JSON lines, each leaf followed by its dotted path.
 */
package app.profile

import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

// Example: FOLDER [NAME ANDROID_PACKAGE_ID IOS_APP_ID] adds the profile, when given, to the folder's
// profiles, then prints them and the folder's profiles file.
fun main(args: Array<String>): Unit = runBlocking {
    require(args.size == 1 || args.size == 4) { "usage: FOLDER [NAME ANDROID_PACKAGE_ID IOS_APP_ID]" }
    val folder = args[0]
    val store = ProfileStore(folder)
    if (args.size == 4) store.addProfile(args[1], args[2], args[3])

    // The selection flows update on another thread: wait until they show the current list.
    val profiles = store.profiles.value
    val selected = store.selectedProfile.first { it != null || profiles.isEmpty() }
    // Waits for the ordered list to cover every profile with the selection at its head; with no
    // profiles, the selection is null and an empty list matches at once.
    val ordered = store.otherProfiles.first { it.size == profiles.size && it.firstOrNull() == selected }
    println("Profiles, selected first:")
    ordered.forEach { println("  ${it.name}  android=${it.androidPackageId}  ios=${it.iosAppId}") }
    println("Selected Android package id: ${store.selectedAndroidPackageId}")
    println("Selected iOS app id: ${store.selectedIosAppId}")
    store.close()

    val file = File(folder, ProfileSourceFactory.FILE_NAME)
    if (!file.exists()) return@runBlocking
    println("${file.path}:")
    JsonLineFlattener.flatten(file.readText()).forEach { line ->
        val path = line.path?.let { "    # $it" }.orEmpty()
        // The extra indent level places every JSON line under the heading that names the file.
        println("  ".repeat(line.indent + 1) + line.text + path)
    }
}
