package evbetra.app.speakerlouder90

import android.content.Intent
import android.os.Looper
import android.view.WindowManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

val app get() = RuntimeEnvironment.getApplication()!!

/** Runs the main looper until [done] holds, giving Room's and Glide's threads time to answer. */
fun waitFor(done: () -> Boolean) {
    repeat(150) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("never happened")
}

fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

fun stoppedServices(): List<Intent> = generateSequence { shadowOf(app).nextStoppedService }.toList()

/** The windows' views of type [T], such as those shown over other apps. */
inline fun <reified T> overlays() =
    Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.filterIsInstance<T>()
