/*
 * A thin wrapper over the package-named preferences file. Puts use apply, which writes to disk in
 * the background, and prefs is exposed so services can listen for changes.
 */
package evbetra.app.speakerlouder90.util

import android.content.Context

class SharedPrefManager(context: Context) {
    val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getLong(key: String, default: Long) = prefs.getLong(key, default)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun contains(key: String) = prefs.contains(key)
}
