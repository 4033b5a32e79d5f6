/*
 * Reads the two permission states that the permission sheet shows, without asking for either.
 */
package evbetra.app.speakerlouder90.util

import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import android.provider.Settings

object PermissionManager {
    fun checkOverlayPermission(context: Context) = Settings.canDrawOverlays(context)

    /**
     * Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, where the user has not chosen yet,
     * reads as not granted.
     */
    @Suppress("DEPRECATION") // unsafeCheckOpNoThrow needs API 29; the app runs from 26.
    fun checkUsageAccess(context: Context) = context.getSystemService(AppOpsManager::class.java)
        .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
        AppOpsManager.MODE_ALLOWED
}
