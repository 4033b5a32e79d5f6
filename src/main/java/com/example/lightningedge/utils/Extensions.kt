/*
 * Holds context and view helpers used by the edge screens. The service helpers store the chosen
 * theme as well as deliver it, so the service and preferences stay in step.
 */
package com.example.lightningedge.utils

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.example.lightningedge.EdgeService
import com.example.lightningedge.EdgeView
import com.example.lightningedge.model.ThemeModel

fun Context.checkServiceOrStartService(theme: ThemeModel) {
    val pref = SharePref(this)
    // Stored even when the service is not started, so a later start without an intent still shows
    // this theme.
    pref.themeModel = theme
    if (pref.isEnable() && Settings.canDrawOverlays(this)) {
        startService(Intent(this, EdgeService::class.java).putExtra(EdgeService.THEME, theme))
    }
}

fun Context.stopService(context: Context = this) =
    context.stopService(Intent(context, EdgeService::class.java))

/** A second tap within 600 ms of an accepted one is dropped, so a double tap acts once. */
fun View.onSafeClick(block: (View) -> Unit) {
    // Kept per view by the listener closure. A tap accepted at 1000 ms sets this to 1600, so a tap
    // at 1500 is dropped and a tap at 1600 runs.
    var next = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now >= next) {
            next = now + 600
            block(it)
        }
    }
}

fun Context.createAnyDialog(view: View): AlertDialog = AlertDialog.Builder(this).setView(view).create()

fun EdgeView.updateView(theme: ThemeModel) {
    this.theme = theme
    invalidate()
}
