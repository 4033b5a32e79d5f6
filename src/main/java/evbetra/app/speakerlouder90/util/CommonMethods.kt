/*
 * Builds both store links from the package name and tries the market scheme first.
 */
package evbetra.app.speakerlouder90.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object CommonMethods {
    /** Opens this app's store page, on the web when no store app takes it. */
    fun rateUs(context: Context) {
        val id = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed app handles the market scheme, so the https link opens in
            // a browser instead.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id"))
            )
        }
    }
}
