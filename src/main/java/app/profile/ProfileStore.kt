/*
 * Keeps the list of app profiles and the selected profile id in memory as state flows, loading
 * both at construction and writing changes back in the background. Each edit replaces the list
 * value and then asks the debouncer to save it on the serial executor. Several quick edits can
 * therefore share one save, which writes whatever list is current when it runs. The selection is
 * saved separately on the same executor, and close() cancels both the flow scope and that
 * executor.
 */
package app.profile

import ge.devtool.app.model.AppProfile
import ge.devtool.app.storage.ConfigStore
import ge.devtool.app.storage.supervisedScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class ProfileStore internal constructor(
    private val source: ProfileSource<List<AppProfile>>,
    private val config: ConfigStore<String>,
    dispatcher: CoroutineDispatcher,
    executorDispatcher: CoroutineDispatcher,
) {
    private val scope = supervisedScope(dispatcher)
    private val executor = SerialExecutor(executorDispatcher)
    private val debouncer = DebouncedRunner(executor, ::persistProfiles)

    private val profilesState = MutableStateFlow<List<AppProfile>>(emptyList())
    val profiles: StateFlow<List<AppProfile>> = profilesState.asStateFlow()

    /**
     * Starts from the saved id, where an empty string means nothing is selected. An id that
     * matches no profile leaves selectedProfile null.
     */
    private val selectedId = MutableStateFlow(config.load())
    val selectedProfile: StateFlow<AppProfile?> =
        combine(profilesState, selectedId) { list, id -> list.firstOrNull { it.id == id } }
            .stateIn(scope, SharingStarted.Eagerly, null)

    // All profiles, with the selected one moved to the front.
    val otherProfiles: StateFlow<List<AppProfile>> =
        combine(profilesState, selectedId) { list, id ->
            list.filter { it.id == id } + list.filter { it.id != id }
        }.stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * With no saved selection and at least one loaded profile, the first profile is selected and
     * its id is saved.
     */
    init {
        profilesState.value = source.load()
        if (selectedId.value.isBlank() && profilesState.value.isNotEmpty()) {
            selectProfile(profilesState.value.first().id)
        }
    }

    /**
     * Builds the store from a data directory, running the flows on Dispatchers.Default and the
     * serialized saves on Dispatchers.IO.
     */
    constructor(dataDir: String) : this(
        ProfileSourceFactory.create(dataDir),
        ConfigStoreFactory.createForConfig(dataDir, "selected_profile_id.json"),
        dispatcher = Dispatchers.Default,
        executorDispatcher = Dispatchers.IO,
    )

    val selectedAndroidPackageId: String
        get() = selectedProfile.value?.androidPackageId ?: ""

    val selectedIosAppId: String
        get() = selectedProfile.value?.iosAppId ?: ""

    fun close() {
        scope.cancel()
        executor.cancel()
    }

    /**
     * Returns false and leaves state alone when the source reports no change. A reload replaces
     * any in-memory edits not yet saved.
     */
    fun reloadProfiles(): Boolean {
        if (!source.hasUpdate()) return false
        profilesState.value = source.load()
        return true
    }

    /**
     * Null clears the selection by storing an empty string. The flow updates at once, while the
     * write happens later on the executor.
     */
    fun selectProfile(id: String?) {
        val value = id.orEmpty()
        selectedId.value = value
        executor.execute { persistSelectedId(value) }
    }

    fun addProfile(name: String, androidPackageId: String, iosAppId: String): AppProfile {
        val profile = AppProfile(
            name = name.trim(),
            androidPackageId = androidPackageId.trim(),
            iosAppId = iosAppId.trim(),
        )
        val list = profilesState.value + profile
        profilesState.value = list
        debouncer.schedule()
        // Only the first profile added becomes the selection, because a list of size 1 means the
        // list was empty before.
        if (list.size == 1) {
            selectProfile(profile.id)
        }
        return profile
    }

    /**
     * If no id matches, the list stays the same but a save is still scheduled.
     */
    fun updateProfile(profile: AppProfile) {
        profilesState.value = profilesState.value.map {
            if (it.id == profile.id) profile else it
        }
        debouncer.schedule()
    }

    fun removeProfile(id: String) {
        val list = profilesState.value.filterNot { it.id == id }
        profilesState.value = list
        debouncer.schedule()
        // Removing the selected profile selects the first remaining one, or clears the selection
        // when no profiles remain.
        if (selectedId.value == id) {
            selectProfile(list.firstOrNull()?.id)
        }
    }

    private fun persistProfiles() {
        source.save(profilesState.value)
    }

    private fun persistSelectedId(value: String) {
        config.save(value)
    }
}
