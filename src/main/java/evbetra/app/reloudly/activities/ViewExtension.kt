package evbetra.app.reloudly.activities

import android.view.View

fun View.setSelec(selected: Boolean) {
    isSelected = selected
}
