/*
 * Sets the global instance and a fresh InAppSubs when the process starts. instance must not be
 * read before onCreate runs, and the remote config object is obtained lazily on first use.
 */
package evbetra.app.speakerlouder90

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mankirat.approck.lib.InAppSubs
import evbetra.app.speakerlouder90.activities.BaseActivity

class ApplicationGlobal : Application() {
    val firebaseRemoteConfig: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    override fun onCreate() {
        super.onCreate()
        instance = this
        BaseActivity.inAppSubs = InAppSubs()
    }

    companion object {
        lateinit var instance: ApplicationGlobal
    }
}
