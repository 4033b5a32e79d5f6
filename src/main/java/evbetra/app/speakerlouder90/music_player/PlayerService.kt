package evbetra.app.speakerlouder90.music_player

import android.app.Service
import android.content.Intent

/** The music player's service; the home screen stops it when it closes. */
class PlayerService : Service() {
    override fun onBind(intent: Intent?) = null
}
