/*
 * Holds a profile list, and its default holds no profiles at all.
 */
package app.profile

import ge.devtool.app.model.AppProfile

internal data class ProfileData(
    val profiles: List<AppProfile>,
) {
    companion object {
        fun default(): ProfileData = ProfileData(emptyList())
    }
}
