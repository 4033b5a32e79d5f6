/*
 * The whole screen is a single TextView showing the settings string, with no layout file and no
 * other controls.
 */
package evbetra.app.speakerlouder90.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import evbetra.app.speakerlouder90.R

class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.settings) })
    }
}
