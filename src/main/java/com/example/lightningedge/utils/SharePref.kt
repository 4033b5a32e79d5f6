/*
 * Keeps the edge on/off flag and the chosen theme, as Gson JSON, in the package-named preferences
 * file, which is the same file SharedPrefManager opens.
 */
package com.example.lightningedge.utils

import android.content.Context
import com.example.lightningedge.model.ThemeModel
import com.google.gson.Gson

class SharePref(context: Context) {
    private val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun isEnable() = prefs.getBoolean("edge_enable", false)

    fun setEnable(enable: Boolean) = prefs.edit().putBoolean("edge_enable", enable).apply()

    /**
     * Reading falls back to ThemeModel(), so a first read returns the default colours, and writes
     * are applied in the background.
     */
    var themeModel: ThemeModel
        get() = prefs.getString("edge_theme", null)?.let { gson.fromJson(it, ThemeModel::class.java) } ?: ThemeModel()
        set(value) = prefs.edit().putString("edge_theme", gson.toJson(value)).apply()
}
