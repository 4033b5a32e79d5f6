/*
 * Launches the home screen and finishes at once, so going back from home does not return here.
 */
package evbetra.app.speakerlouder90.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import evbetra.app.reloudly.activities.NewHomeActivity

class StartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the start, so it is already true when the home screen is created.
        tabCountEnable = true
        startActivity(Intent(this, NewHomeActivity::class.java))
        finish()
    }

    companion object {
        /** Set while the home screen opened from here lives. */
        var tabCountEnable = false
    }
}
