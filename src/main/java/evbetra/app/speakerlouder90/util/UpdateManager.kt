/*
 * Asks Play for update info and starts the immediate update flow from the activity when an update
 * is available and that type is allowed. The outcome comes back to the activity's onActivityResult
 * under REQUEST_CODE, and activityResult expects those codes from there.
 */
package evbetra.app.speakerlouder90.util

import android.app.Activity
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class UpdateManager(private val activity: Activity) {
    private val appUpdateManager by lazy { AppUpdateManagerFactory.create(activity) }

    fun start() {
        // This call is asynchronous, and a failed query has no effect because only a success
        // listener is attached.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                @Suppress("DEPRECATION") // The result comes back through onActivityResult.
                appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE)
            }
        }
    }

    fun activityResult(requestCode: Int, resultCode: Int) {
        // Other request codes are ignored, and any result other than RESULT_OK, RESULT_CANCELED
        // included, is logged.
        if (requestCode == REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            Log.w(TAG, "update not completed, result $resultCode")
        }
    }

    companion object {
        const val REQUEST_CODE = 1201
        const val TAG = "UpdateManager"
    }
}
