/*
 * A profile source that always loads defaults, discards saves and never reports updates.
 */
package app.profile

internal object EmptyProfileSource : ProfileSource<ProfileData> {
    override fun load(): ProfileData = ProfileData.default()

    override fun save(data: ProfileData) {
    }

    override fun hasUpdate(): Boolean = false
}
