// Stand-in for the billing library's subscription screen: it lists the offered products and sells none.
package com.mankirat.approck.lib.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class SubsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = offered.joinToString("\n").ifEmpty { "No products offered" } })
    }

    companion object {
        private var offered: List<String> = emptyList()
        var selected = ""
            private set

        fun setPurchaseModel(list: List<String>?) {
            offered = list.orEmpty()
        }

        fun setSelectedSubs(id: String) {
            selected = id
        }
    }
}
