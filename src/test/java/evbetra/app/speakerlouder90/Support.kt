/*
 * Shared helpers give the Robolectric tests the running application, a bounded wait on the main
 * looper, and the shadow's queues of started and stopped services. They also reach the overlay
 * views in the window manager and a RecyclerView's bound holders. Queue reads consume what they
 * return, so a test drains a queue once before the action it checks.
 */
package evbetra.app.speakerlouder90

import android.content.Intent
import android.os.Looper
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.RecyclerView
import com.example.lightningedge.EdgeService
import com.example.lightningedge.model.ThemeModel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

val app get() = RuntimeEnvironment.getApplication()!!

/** Runs the main looper until [done], giving background threads time to answer. */
fun waitFor(done: () -> Boolean) {
    // 150 rounds with 20 ms sleeps give about three seconds before failing; done is tested after
    // each idle, so a condition already true returns after one idle.
    repeat(150) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("never happened")
}

/**
 * generateSequence stops at the first null, so this drains the queue; an immediate second call
 * gives an empty list.
 */
fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

/**
 * single() throws unless exactly one start is queued.
 */
fun startedTheme() = startedServices().single().getParcelableExtra(EdgeService.THEME, ThemeModel::class.java)

@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.holder(position: Int): T {
    // Scrolling first lets layout bind the holder; the cast is unchecked, so a wrong T fails only
    // where the result is used.
    scrollToPosition(position)
    waitFor { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position) as T
}

fun stoppedServices(): List<Intent> = generateSequence { shadowOf(app).nextStoppedService }.toList()

/**
 * Reads the views the window manager shadow holds as added, keeping those of type T.
 */
inline fun <reified T> overlays() =
    Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.filterIsInstance<T>()

/** androidx keeps one AndroidViewModel factory, with the Application it first saw, for the whole JVM. */
fun freshViewModelFactory() =
    AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
