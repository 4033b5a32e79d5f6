package evbetra.app.reloudly.activities

import android.view.View

/** Marks a tab as the highlighted one; its selector background shows it. */
fun View.setSelec(selected: Boolean) {
    isSelected = selected
}
