/*
 * Keeps the edge border on screen over other apps as a started service. Each start command
 * restyles one lazily made EdgeView with the intent's theme, or with the stored theme when there
 * is no intent. It then passes the view to two window helpers with the same params. ThemeTest
 * expects repeated starts to leave one overlay, restyled, and destroying the service takes that
 * overlay away.
 */
package com.example.lightningedge

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import androidx.core.content.IntentCompat
import com.example.lightningedge.model.ThemeModel
import com.example.lightningedge.utils.SharePref
import com.example.lightningedge.utils.addViewOnWindows
import com.example.lightningedge.utils.requireRemoveView
import com.example.lightningedge.utils.updateView
import com.example.lightningedge.utils.updateViewCheck

class EdgeService : Service() {
    private val windowManager by lazy { getSystemService(WINDOW_SERVICE) as WindowManager }
    /**
     * Made once per service, so every start command restyles this same view rather than a new one.
     */
    private val edge by lazy { EdgeView(this) }

    // Never touchable or focusable, so the apps below keep every touch and key.
    private val params = LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_APPLICATION_OVERLAY,
        LayoutParams.FLAG_NOT_TOUCHABLE or LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT,
    )

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart has no intent: the stored theme is the last one shown.
        val theme = intent?.let { IntentCompat.getParcelableExtra(it, THEME, ThemeModel::class.java) }
        // The theme is set before the view is handed to the window, so the view already has a
        // theme when it is first drawn.
        edge.updateView(theme ?: SharePref(this).themeModel)
        windowManager.addViewOnWindows(edge, params)
        windowManager.updateViewCheck(edge, params)
        return START_STICKY
    }

    override fun onDestroy() {
        windowManager.requireRemoveView(edge)
        super.onDestroy()
    }

    companion object {
        const val THEME = "theme"
    }
}
