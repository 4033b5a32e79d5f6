/*
 * Has no behaviour of its own, and returns null from onBind so it cannot be bound.
 */
package evbetra.app.speakerlouder90.music_player

import android.app.Service
import android.content.Intent

class PlayerService : Service() {
    override fun onBind(intent: Intent?) = null
}
