/*
 * Holds one optional colour, which stays null until setColorTheme stores one.
 */
package evbetra.app.reloudly.util

class NativeAdStyle {
    var color: Int? = null

    fun setColorTheme(color: Int) {
        this.color = color
    }
}
