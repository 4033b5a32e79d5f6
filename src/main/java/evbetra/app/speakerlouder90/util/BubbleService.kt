/*
 * Shows a floating text bubble with a volume over other apps. Unlike the edge overlay it can take
 * touches. onCreate raises isRunning and starts listening to preferences, and onStartCommand sets
 * the text and adds the bubble. onDestroy undoes both, and writing false under STATE from anywhere
 * stops the service.
 */
package evbetra.app.speakerlouder90.util

import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.TextView
import com.example.lightningedge.utils.addViewOnWindows
import com.example.lightningedge.utils.requireRemoveView
import evbetra.app.speakerlouder90.R

class BubbleService : Service() {
    private val windowManager by lazy { getSystemService(WINDOW_SERVICE) as WindowManager }
    /**
     * This is the same file SharePref uses, so edge writes also reach the listener, which ignores
     * every key but STATE.
     */
    private val prefs by lazy { SharedPrefManager(this).prefs }
    private val bubble by lazy {
        TextView(this).apply {
            setBackgroundResource(R.color.app_pink)
            setTextColor(Color.WHITE)
            setPadding(32, 32, 32, 32)
        }
    }

    // A field, since preferences hold their listeners weakly. Switching the bubble off ends it.
    private val stateListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == STATE && !prefs.getBoolean(STATE, true)) stopSelf()
    }

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        // A missing key reads as true, so only an explicit false stops the service.
        prefs.registerOnSharedPreferenceChangeListener(stateListener)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent without VOLUME shows 0.
        bubble.text = intent?.getIntExtra(VOLUME, 0).toString()
        windowManager.addViewOnWindows(
            bubble,
            LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION_OVERLAY,
                LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT,
            ),
        )
        // Not sticky, so the system does not bring back a killed bubble.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(stateListener)
        windowManager.requireRemoveView(bubble)
        isRunning = false
        super.onDestroy()
    }

    companion object {
        const val VOLUME = "volume"
        const val STATE = "floating_widget_state"
        var isRunning = false
            private set
    }
}
