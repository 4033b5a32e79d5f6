/*
 * An open AppCompatActivity with no members of its own, left for subclasses.
 */
package evbetra.app.reloudly.activities

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
