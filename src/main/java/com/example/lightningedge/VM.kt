/*
 * Gives screens the theme list as LiveData and wraps the DAO's suspend calls. check() seeds three
 * themes when it finds the table empty, and the first of them uses ThemeModel()'s default colours.
 */
package com.example.lightningedge

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lightningedge.model.ColorList
import com.example.lightningedge.model.ThemeModel
import kotlinx.coroutines.launch

class VM(app: Application) : AndroidViewModel(app) {
    private val dao = ThemeDatabase.get(app).themeDao()
    val list = dao.all()

    /** Puts the default themes in when the store is empty, so a first open has themes to pick. */
    fun check() = viewModelScope.launch {
        if (dao.count() == 0) dao.insert(*defaults.map { ThemeModel(colorList = ColorList(ArrayList(it))) }.toTypedArray())
    }

    suspend fun isTheme(colorList: ColorList) = dao.find(colorList)

    suspend fun insert(theme: ThemeModel) = dao.insert(theme)

    suspend fun update(theme: ThemeModel) = dao.update(theme)

    /**
     * These are plain hex strings, turned into ints by ColorList.colorList only when they are
     * read.
     */
    private val defaults = listOf(
        ThemeModel().colorList!!.colorArray,
        listOf("#00E676", "#00B0FF"),
        listOf("#FF5722", "#FFC107", "#9C27B0"),
    )
}
