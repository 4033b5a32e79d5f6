/*
 * Drives ThemeActivity through Robolectric against the preferences, the theme database and the
 * edge service. Each case sets the enable flag and the overlay permission before building the
 * activity. It then checks the list rows, the stored theme and the service intents, and runs
 * EdgeService from a captured intent when the overlay itself is checked.
 */
package com.example.lightningedge

import android.provider.Settings
import com.example.lightningedge.model.*
import com.example.lightningedge.ui.ThemeActivity
import com.example.lightningedge.ui.adapter.ThemeAdapter
import com.example.lightningedge.utils.SharePref
import evbetra.app.reloudly.activities.EditLightingThemeActivity
import evbetra.app.speakerlouder90.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    private val pref by lazy { SharePref(app) }

    @Before
    fun setUp() = freshViewModelFactory()

    /**
     * Both settings are written before setup, so the activity's first checks already see them.
     */
    private fun open(enabled: Boolean = true, overlay: Boolean = true) = run {
        pref.setEnable(enabled)
        ShadowSettings.setCanDrawOverlays(overlay)
        Robolectric.buildActivity(ThemeActivity::class.java).setup()
    }

    private fun ThemeActivity.row(position: Int) = bindings.recyclerTheme.holder<ThemeAdapter.Holder>(position)

    @Test
    fun firstOpenListsTheDefaultThemes() {
        val activity = open().get()
        // The defaults are inserted in a coroutine and reach the list through LiveData, so the
        // test waits for three rows.
        waitFor { activity.bindings.recyclerTheme.adapter?.itemCount == 3 }
        assertEquals(ThemeModel().colorList, activity.row(0).binding.preview.theme?.colorList)
    }

    @Test
    fun pickedThemeIsShownOverOtherAppsAndRestylesTheSameView() {
        val activity = open().get()
        startedServices()
        val picked = activity.row(1).also { it.itemView.performClick() }.binding.preview.theme
        assertEquals(picked, pref.themeModel)
        // The service is built from the very intent the click started, so it receives the picked
        // theme as its extra.
        val service = Robolectric.buildService(EdgeService::class.java, startedServices().single()).create().startCommand(0, 1)
        val edge = overlays<EdgeView>().single()
        assertEquals(picked, edge.theme)
        activity.row(2).itemView.performClick()
        service.withIntent(startedServices().single()).startCommand(0, 2)
        // A second start restyles the existing overlay rather than adding another.
        assertEquals(listOf(edge), overlays<EdgeView>())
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
    fun switchStoresItsStateAndStopsOrStartsTheService() {
        val activity = open().get()
        assertTrue(activity.bindings.swEnable.isChecked)
        startedServices()
        activity.bindings.swEnable.isChecked = false
        assertFalse(pref.isEnable())
        assertEquals(EdgeService::class.java.name, stoppedServices().single().component?.className)
        activity.bindings.swEnable.isChecked = true
        assertEquals(pref.themeModel, startedTheme())
        // A fresh activity opened with the flag off must start no service.
        open(enabled = false)
        assertTrue(startedServices().isEmpty())
    }

    @Test
    fun asksForOverlayPermissionRestartsOnReturnAndClosesOnBack() {
        val controller = open(overlay = false)
        val activity = controller.get()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        ShadowSettings.setCanDrawOverlays(true)
        // Pausing and resuming stands for coming back from the settings screen after the
        // permission is granted.
        controller.pause().resume()
        assertEquals(1, startedServices().size)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themesAreFoundByTheirColoursAndTheSelectionIsStored() = runBlocking {
        val vm = VM(app)
        vm.insert(ThemeModel(colorList = ColorList(arrayListOf("#111111", "#222222"))))
        assertNotNull(vm.isTheme(ColorList(arrayListOf("#111111", "#222222"))))
        // Reversed colours make a different JSON string, so no theme is found.
        assertNull(vm.isTheme(ColorList(arrayListOf("#222222", "#111111"))))
        // Nothing has been stored yet, so the default ThemeModel() comes back.
        assertEquals(ThemeModel(), pref.themeModel)
        pref.themeModel = ThemeModel(id = 4, size = 20)
        assertEquals(ThemeModel(id = 4, size = 20), pref.themeModel)
    }
}
