/*
 * Starts the volume bubble with a volume to show. The running check ignores its context and reads
 * the bubble's own flag.
 */
package evbetra.app.speakerlouder90.util

import android.content.Context
import android.content.Intent

object AppMethods {
    fun startSoundService(context: Context, volume: Int) {
        context.startService(Intent(context, BubbleService::class.java).putExtra(BubbleService.VOLUME, volume))
    }

    fun isSoundServiceRunning(context: Context) = BubbleService.isRunning
}
