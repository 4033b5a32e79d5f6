/*
 * Helpers for running coroutines on IO or Main and for adding, updating and removing overlay views
 * through a WindowManager. iO and main build a new CoroutineScope on each call, so the returned
 * Job is the only way to cancel the work. The window helpers print and swallow any exception.
 */
package com.example.lightningedge.utils

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import androidx.core.view.ViewCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun Any.iO(block: suspend CoroutineScope.() -> Unit) =
    CoroutineScope(Dispatchers.IO).launch {
        block()
    }

fun Any.main(block: suspend CoroutineScope.() -> Unit) =
    CoroutineScope(Dispatchers.Main).launch {
        block()
    }


suspend fun <T> CoroutineScope.iOContext(block: suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.IO) {
        block()
    }
}

suspend fun <T> CoroutineScope.mainContext(block: suspend CoroutineScope.() -> T): T {
    return withContext(Dispatchers.Main) {
        block()
    }
}

fun WindowManager.addViewOnWindows(
    mView: View,
    mParams: LayoutParams,
    onAddedView: ((Boolean) -> Unit)? = null
) {
    try {
        // A view that already has a window token or a parent is skipped, and onAddedView is not
        // called at all in that case.
        if (mView.windowToken == null && mView.parent == null) {
            if (!ViewCompat.isAttachedToWindow(mView)) {
                // If addView throws, the catch below prints the error and onAddedView is never
                // invoked.
                addView(mView, mParams)
                onAddedView?.invoke(true)
            } else {
                onAddedView?.invoke(false)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun Context.askOverlayPermission() {
    if (!Settings.canDrawOverlays(this)) {
        startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
    }
}

fun WindowManager.requireRemoveView(view: View) {
    try {
        if (ViewCompat.isAttachedToWindow(view)) {
            removeViewImmediate(view)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun WindowManager.updateViewCheck(mView: View, mParams: LayoutParams) {
    try {
        // The update is skipped unless the view is fully added, so calling this before
        // addViewOnWindows does nothing.
        if (mView.windowToken != null && mView.parent != null) {
            if (ViewCompat.isAttachedToWindow(mView)) {
                updateViewLayout(mView, mParams)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
