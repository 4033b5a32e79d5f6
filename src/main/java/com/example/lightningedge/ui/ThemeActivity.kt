/*
 * Lists lighting themes from the view model in a RecyclerView and drives the edge-lighting service
 * from them. BaseActivity runs init, listeners and observer in that order during onCreate, so the
 * adapter is attached before the observer submits the list. Picking a theme starts or checks the
 * service with that theme, and the edit action opens EditLightingThemeActivity. onResume starts or
 * checks the service again with the saved theme whenever the enabled flag is set.
 */
package com.example.lightningedge.ui

import android.content.Intent
import android.view.Menu
import androidx.activity.viewModels
import com.example.lightningedge.R
import com.example.lightningedge.VM
import com.example.lightningedge.databinding.ActivityThemeBinding
import com.example.lightningedge.model.ThemeModel
import com.example.lightningedge.ui.adapter.ThemeAdapter
import com.example.lightningedge.ui.base.BaseActivity
import com.example.lightningedge.utils.askOverlayPermission
import com.example.lightningedge.utils.checkServiceOrStartService
import com.example.lightningedge.utils.stopService
import dagger.hilt.android.AndroidEntryPoint
import evbetra.app.reloudly.activities.EditLightingThemeActivity

@AndroidEntryPoint
class ThemeActivity : BaseActivity<ActivityThemeBinding>() {


    override fun getBinding(): ActivityThemeBinding =
        ActivityThemeBinding.inflate(layoutInflater)

    private val adapter: ThemeAdapter by lazy {
        ThemeAdapter()
    }
    private val vm by viewModels<VM>()
    override fun init() {
        // This runs before listeners() attaches the switch callback, so setting isChecked here
        // does not stop or start the service.
        bindings.swEnable.isChecked = sharePref.isEnable()
        vm.check()
        bindings.recyclerTheme.adapter = adapter
        // If drawing over other apps is not granted, this opens the overlay settings screen every
        // time the activity is created.
        askOverlayPermission()

    }


    override fun listeners() {

        adapter.setOnThemeChange {
            changeEdgeLightning(it)
        }
        adapter.setOnEdit { theme, _ ->
            val intent = Intent(this, EditLightingThemeActivity::class.java)
            // The extra key must match the one EditLightingThemeActivity reads.
            intent.putExtra("selectedTheme", theme)
            startActivity(intent)
        }
        // Turning the switch off stops the service. Turning it on starts or checks it with the
        // saved theme, which picking a theme in the adapter stores.
        bindings.swEnable.setOnCheckedChangeListener { _, b ->
            sharePref.setEnable(b)
            if (!b) {
                stopService()
            } else {
                checkServiceOrStartService(sharePref.themeModel)
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar, menu)
        // The switch in this toolbar item is a separate view from bindings.swEnable, and no
        // listener is attached to it here.
        menu?.findItem(R.id.enableEdge)?.setActionView(R.layout.layout_switch)
        return super.onCreateOptionsMenu(menu)
    }

    private fun changeEdgeLightning(model: ThemeModel = ThemeModel()) {
        checkServiceOrStartService(model)
    }


    override fun observer() {
        vm.list.observe(this) {
            adapter.submitList(it)
        }
    }

    override fun onBacked() {
        super.onBacked()
        finish()
    }

    override fun onResume() {
        super.onResume()
        if(sharePref.isEnable()){
            checkServiceOrStartService(sharePref.themeModel)
        }
    }

}
