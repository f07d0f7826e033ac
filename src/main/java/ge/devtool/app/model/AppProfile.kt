package ge.devtool.app.model

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * One app under work. A new profile gets its own random id; saved profiles keep theirs.
 */
@Serializable
data class AppProfile(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val androidPackageId: String,
    val iosAppId: String,
)
