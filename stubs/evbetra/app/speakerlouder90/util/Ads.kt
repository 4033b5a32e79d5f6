// Stand-in for the app's AdMob helpers: AdMob is not served here, so no ad is ever filled.
package evbetra.app.speakerlouder90.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup

fun ViewGroup.showNativeAd() {
    removeAllViews()
    visibility = View.GONE
}

fun Activity.showInterstitial(onDone: () -> Unit = {}) = onDone()

var screenOpens = 0
    private set

/** Counts the screens opened; [beforeAd] would run before an ad, and none shows. */
fun screenOpenCount(activity: Activity, beforeAd: () -> Unit) {
    screenOpens++
}
