/*
 * Base for screens built on a view binding. onCreate builds the binding through getViewBinding and
 * shows it, and onResume passes the premium state to updatePremium. It also offers shared lazy
 * helpers and a log tag taken from className.
 */
package evbetra.app.speakerlouder90.activities

import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.google.firebase.analytics.FirebaseAnalytics
import com.mankirat.approck.lib.InAppSubs
import evbetra.app.speakerlouder90.ApplicationGlobal
import evbetra.app.speakerlouder90.util.PermissionManager
import evbetra.app.speakerlouder90.util.SharedPrefManager
import evbetra.app.speakerlouder90.util.UpdateManager

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    lateinit var binding: VB
    open var className = "BaseActivity"
    val sharedPrefManager by lazy { SharedPrefManager(this) }
    val permissionManager = PermissionManager
    val firebaseRemoteConfig get() = ApplicationGlobal.instance.firebaseRemoteConfig
    val updateManager by lazy { UpdateManager(this) }

    /**
     * Read on every access from the music stream, never cached.
     */
    val systemVol get() = getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC)

    abstract fun getViewBinding(): VB

    /**
     * binding is lateinit, so code that may run before onCreate checks this first.
     */
    fun isBindingInitialized() = ::binding.isInitialized

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getViewBinding()
        setContentView(binding.root)
    }

    override fun onResume() {
        super.onResume()
        // A null InAppSubs counts as not premium.
        updatePremium(inAppSubs?.isPremium == true)
    }

    open fun updatePremium(isEnabled: Boolean) {}

    fun log(msg: String) = Log.d(className, msg)

    fun firebaseEvent(name: String) = FirebaseAnalytics.getInstance(this).logEvent(name, null)

    companion object {
        var inAppSubs: InAppSubs? = null
    }
}
