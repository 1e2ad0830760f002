package permission

import android.Manifest
import com.fenvaro.camera.core.R

/** A runtime permission as the permission dialog lists it. */
class PermissionItem(val permission: String, val titleRes: Int, val descriptionRes: Int)

object PermissionUtils {
    /** One item per kind of access the permissions ask for, in the order first asked. */
    @JvmStatic
    fun getPermissionItems(permissions: List<String>): List<PermissionItem> {
        val items = LinkedHashMap<Int, PermissionItem>()
        for (permission in permissions) {
            val (title, description) = when (permission) {
                Manifest.permission.CAMERA -> R.string.permission_camera to R.string.permission_camera_description
                Manifest.permission.RECORD_AUDIO -> R.string.permission_microphone to R.string.permission_microphone_description
                Manifest.permission.ACCESS_MEDIA_LOCATION -> R.string.permission_location to R.string.permission_location_description
                else -> R.string.permission_storage to R.string.permission_storage_description
            }
            items.getOrPut(title) { PermissionItem(permission, title, description) }
        }
        return items.values.toList()
    }
}
