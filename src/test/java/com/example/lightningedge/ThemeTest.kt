package com.example.lightningedge

import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import com.example.lightningedge.model.ColorList
import com.example.lightningedge.model.ThemeModel
import com.example.lightningedge.ui.ThemeActivity
import com.example.lightningedge.ui.adapter.ThemeAdapter
import com.example.lightningedge.utils.SharePref
import evbetra.app.reloudly.activities.EditLightingThemeActivity
import evbetra.app.speakerlouder90.app
import evbetra.app.speakerlouder90.overlays
import evbetra.app.speakerlouder90.startedServices
import evbetra.app.speakerlouder90.stoppedServices
import evbetra.app.speakerlouder90.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    private val pref by lazy { SharePref(app) }

    private fun open(enabled: Boolean = true, overlay: Boolean = true) = run {
        pref.setEnable(enabled)
        ShadowSettings.setCanDrawOverlays(overlay)
        Robolectric.buildActivity(ThemeActivity::class.java).setup()
    }

    private fun ThemeActivity.row(position: Int): ThemeAdapter.Holder {
        val list = findViewById<RecyclerView>(R.id.recyclerTheme)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position) as ThemeAdapter.Holder
    }

    @Test
    fun firstOpenStoresAndListsDefaultThemes() {
        val activity = open().get()
        waitFor { (activity.bindings.recyclerTheme.adapter?.itemCount ?: 0) == 3 }
        assertEquals(ThemeModel().colorList, activity.row(0).binding.preview.theme?.colorList)
    }

    @Test
    fun pickingAThemeShowsItOverOtherAppsAndRestylesTheSameView() {
        val activity = open().get()
        startedServices()
        val picked = activity.row(1).also { it.itemView.performClick() }.binding.preview.theme!!
        assertEquals(picked, pref.themeModel)
        val service = Robolectric.buildService(EdgeService::class.java, startedServices().single()).create().startCommand(0, 1)
        waitFor { overlays<EdgeView>().isNotEmpty() }
        val edge = overlays<EdgeView>().single()
        assertEquals(picked, edge.theme)

        activity.row(2).itemView.performClick()
        service.withIntent(startedServices().single()).startCommand(0, 2)
        assertSame(edge, overlays<EdgeView>().single())
        assertEquals(pref.themeModel, edge.theme)

        service.destroy()
        assertTrue(overlays<EdgeView>().isEmpty())
    }

    @Test
    fun editButtonOpensTheEditorWithThatTheme() {
        val activity = open().get()
        val row = activity.row(0).also { it.binding.btnEdit.performClick() }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(EditLightingThemeActivity::class.java.name, intent.component?.className)
        assertEquals(row.binding.preview.theme, intent.getParcelableExtra("selectedTheme", ThemeModel::class.java))
    }

    @Test
    fun switchStoresTheStateAndStopsOrStartsTheService() {
        val activity = open().get()
        assertTrue(activity.bindings.swEnable.isChecked)
        startedServices()
        activity.bindings.swEnable.isChecked = false
        assertEquals(false, pref.isEnable())
        assertEquals(EdgeService::class.java.name, stoppedServices().single().component?.className)
        activity.bindings.swEnable.isChecked = true
        assertEquals(pref.themeModel, startedServices().single().getParcelableExtra(EdgeService.THEME, ThemeModel::class.java))

        open(enabled = false)
        assertTrue(startedServices().isEmpty())
    }

    @Test
    fun asksForOverlayPermissionClosesOnBackAndRestartsOnReturn() {
        val controller = open(overlay = false)
        val activity = controller.get()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        ShadowSettings.setCanDrawOverlays(true)
        controller.pause().resume()
        assertEquals(1, startedServices().size)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themesAreFoundByTheirColoursAndTheSelectionIsStored() = runBlocking {
        val vm = VM(app)
        val colors = ColorList(arrayListOf("#111111", "#222222"))
        vm.insert(ThemeModel(colorList = colors))
        assertEquals(colors, vm.isTheme(ColorList(arrayListOf("#111111", "#222222")))?.colorList)
        assertNull(vm.isTheme(ColorList(arrayListOf("#222222", "#111111"))))

        assertEquals(ThemeModel(), pref.themeModel)
        assertNotNull(ThemeModel().colorList?.colorList?.takeIf { it.size >= 2 })
        pref.themeModel = ThemeModel(id = 4, colorList = colors)
        assertEquals(ThemeModel(id = 4, colorList = colors), pref.themeModel)
    }
}
