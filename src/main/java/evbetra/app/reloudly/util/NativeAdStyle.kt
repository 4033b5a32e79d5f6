package evbetra.app.reloudly.util

/** The look of the app's native ads: the theme colour that the screen gives them. */
class NativeAdStyle {
    var color: Int? = null
        private set

    fun setColorTheme(color: Int) {
        this.color = color
    }
}
