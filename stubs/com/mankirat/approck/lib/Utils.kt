// Stand-in for the store-link helper of a library that is not served here.
package com.mankirat.approck.lib

import android.content.Context
import android.content.Intent
import android.net.Uri

object Utils {
    fun openPlayStore(context: Context, link: String, appName: String) {
        val url = link.ifBlank { "market://details?id=$appName" }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
