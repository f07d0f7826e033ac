/*
 * Tests ProfileStore in a fresh folder for each test instance: adding, updating, selecting and
 * removing profiles, getting them back on reopen, and reloading after the file is edited outside.
 * It also checks that EmptyProfileSource keeps nothing, and that a DebouncedRunner on a
 * SerialExecutor merges queued schedules into one run but runs again for a schedule made during a
 * run.
 */
package app.profile

import ge.devtool.app.model.AppProfile
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class ProfileStoreTest {
    // A folder that does not exist yet, so the store must make it.
    private val dataDir = File(Files.createTempDirectory("profiles").toFile(), "data").path

    /**
     * Waits up to five seconds for a matching value, because the store updates its selection flows
     * on another thread.
     */
    private fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T =
        runBlocking { withTimeout(5_000) { first(predicate) } }

    private fun ProfileStore.awaitSelected(id: String?) = selectedProfile.await { it?.id == id }

    @Test
    fun addUpdateAndRemoveMoveTheSelection() {
        val store = ProfileStore(dataDir)
        // The padded input shows that addProfile trims each value, as the next assertion proves.
        val first = store.addProfile(" My App ", " com.example.app ", " 123 ")
        val second = store.addProfile("Second", "com.example.two", "999")
        assertEquals(AppProfile(first.id, "My App", "com.example.app", "123"), first)
        assertTrue(first.id != second.id)
        store.awaitSelected(first.id)
        assertEquals("com.example.app", store.selectedAndroidPackageId)
        assertEquals("123", store.selectedIosAppId)

        store.updateProfile(second.copy(name = "Renamed"))
        // This profile has a fresh random id that is not in the list, so the update must leave the
        // list unchanged.
        store.updateProfile(AppProfile(name = "Unknown", androidPackageId = "x", iosAppId = "y"))
        assertEquals(listOf(first, second.copy(name = "Renamed")), store.profiles.value)

        store.selectProfile(second.id)
        // Once the selection moves, the selected profile leads otherProfiles and the rest follow.
        store.otherProfiles.await { it.map(AppProfile::id) == listOf(second.id, first.id) }
        // Removing the selected profile moves the selection to the profile that remains.
        store.removeProfile(second.id)
        store.awaitSelected(first.id)
        store.removeProfile(first.id)
        store.awaitSelected(null)
        // With nothing selected, the id getters return empty strings.
        assertEquals("", store.selectedAndroidPackageId)
        assertEquals("", store.selectedIosAppId)
        store.close()
    }

    @Test
    fun profilesAndSelectionComeBackFromTheFolder() {
        val store = ProfileStore(dataDir)
        store.addProfile("One", "a.one", "1")
        val second = store.addProfile("Two", "a.two", "2")
        store.selectProfile(second.id)
        // The store is closed first so that the reopened store reads everything this one saved.
        store.close()

        val reopened = ProfileStore(dataDir)
        assertEquals(store.profiles.value, reopened.profiles.value)
        reopened.awaitSelected(second.id)
        // A blank saved selection selects the first profile at the next start.
        reopened.selectProfile(null)
        reopened.close()
        val third = ProfileStore(dataDir)
        third.awaitSelected(store.profiles.value.first().id)
        third.close()
    }

    @Test
    fun reloadPicksUpAProfilesFileChangedOutside() {
        ProfileStore(dataDir).apply { addProfile("One", "a.one", "1") }.close()
        val store = ProfileStore(dataDir)
        // Nothing has changed since this store loaded, so reloadProfiles reports no reload.
        assertFalse(store.reloadProfiles())

        val file = File(dataDir, ProfileSourceFactory.FILE_NAME)
        val modified = file.lastModified()
        file.writeText("""[{"id":"x","name":"Other","androidPackageId":"b","iosAppId":"2"}]""")
        // Moving the time forward makes the edit visible even if the write lands within the file
        // system's time resolution of the last save.
        file.setLastModified(modified + 10_000)
        assertTrue(store.reloadProfiles())
        assertEquals(listOf(AppProfile("x", "Other", "b", "2")), store.profiles.value)
        // The reload recorded the new time, so asking again finds nothing new.
        assertFalse(store.reloadProfiles())
        store.close()
    }

    @Test
    fun emptySourceYieldsDefaultsAndDropsSaves() {
        val data = ProfileData(listOf(AppProfile(name = "One", androidPackageId = "a", iosAppId = "i")))
        // Saving is ignored, so the load below still returns the empty default.
        EmptyProfileSource.save(data)
        assertEquals(ProfileData.default(), EmptyProfileSource.load())
        assertFalse(EmptyProfileSource.hasUpdate())
    }

    @Test
    fun debouncedRunnerCoalescesAndQueuesAScheduleMadeDuringARun() {
        val executor = SerialExecutor(Dispatchers.IO)
        val release = CountDownLatch(1)
        val inFirstRun = CountDownLatch(1)
        val finishFirstRun = CountDownLatch(1)
        var state = 0
        val saved = mutableListOf<Int>()
        // The first run blocks until the test has scheduled again, so that schedule is made while
        // a run is in progress.
        val runner = DebouncedRunner(executor) {
            saved += state
            if (saved.size == 1) {
                inFirstRun.countDown()
                finishFirstRun.await()
            }
        }
        // Holds the executor so the schedules below queue up behind it.
        executor.execute { release.await() }
        for (value in 1..3) {
            state = value
            runner.schedule()
        }
        release.countDown()
        // Three schedules were queued behind the blocker, and only one run started, reading the
        // latest state, which is 3.
        inFirstRun.await()
        state = 4
        // This schedule comes during the first run, so it must lead to a second run instead of
        // being merged into the first.
        runner.schedule()
        finishFirstRun.countDown()
        // cancel waits for the queued second run, so the list is complete before the assertion.
        executor.cancel()
        // The expected list is 3 and then 4: one merged run for the first three schedules, and one
        // more for the schedule made during that run.
        assertEquals(listOf(3, 4), saved)
    }
}
