/*
 * Defines the theme record, which serves as a Room row, a Parcelable intent extra and the JSON
 * kept in preferences. An id of 0 lets Room assign the key on insert.
 */
package com.example.lightningedge.model

import android.graphics.Color
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/** `ThemeModel()` carries default colours, since adding a theme starts from it. */
@Parcelize
@Entity
data class ThemeModel(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var size: Int = 10,
    var colorList: ColorList? = ColorList(arrayListOf("#E91E63", "#2196F3", "#FFEB3B")),
    var notchCheck: Boolean = false,
    var holeShape: String = "No",
) : Parcelable

@Parcelize
data class ColorList(var colorArray: ArrayList<String> = ArrayList()) : Parcelable {
    /**
     * Parsed again on every read, and Color.parseColor throws IllegalArgumentException for a
     * string it cannot read.
     */
    val colorList: List<Int> get() = colorArray.map(Color::parseColor)
}
