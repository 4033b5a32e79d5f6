/*
 * Runs block on back press through a callback that the activity's lifecycle removes when the
 * activity is destroyed.
 */
package com.example.lightningedge.ui

import androidx.activity.ComponentActivity
import androidx.activity.addCallback

fun onBackPressed(activity: ComponentActivity, block: () -> Unit) {
    activity.onBackPressedDispatcher.addCallback(activity) { block() }
}
