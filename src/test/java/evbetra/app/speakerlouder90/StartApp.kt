/*
 * Follows the launch chain from the launcher intent, building each activity in turn. While an
 * activity finishes itself, the loop moves on to the intent it started; it stops at the first
 * activity that stays open or starts nothing. The main looper is then given time for background
 * image loads. Last, the window's decor view is drawn into a bitmap and written out as PNG.
 */
package evbetra.app.speakerlouder90

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the app as the launcher does and saves the screen it reaches to target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // activity?.isFinishing != false holds when activity is null or finishing, so the first
        // pass always runs.
        while (intent != null && activity?.isFinishing != false) {
            // asSubclass throws ClassCastException if the named component is not an Activity.
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = shadowOf(activity).nextStartedActivity
        }
        // Glide decodes the guide's GIF off the main thread; give it a moment to land.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        val root = activity!!.window.decorView
        // Uses the decor view's laid-out size; createBitmap throws if either is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
