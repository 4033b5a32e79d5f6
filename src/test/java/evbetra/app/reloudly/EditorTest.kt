package evbetra.app.reloudly

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.example.lightningedge.EdgeService
import com.example.lightningedge.ThemeDatabase
import com.example.lightningedge.model.ColorList
import com.example.lightningedge.model.ThemeModel
import com.example.lightningedge.ui.adapter.ColorsAdapter
import com.example.lightningedge.utils.SharePref
import evbetra.app.reloudly.activities.EditLightingThemeActivity
import evbetra.app.speakerlouder90.app
import evbetra.app.speakerlouder90.startedServices
import evbetra.app.speakerlouder90.stoppedServices
import evbetra.app.speakerlouder90.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    private val pref by lazy { SharePref(app) }
    private val theme = ThemeModel(id = 7, colorList = ColorList(arrayListOf("#FF0000", "#00FF00", "#0000FF")))
    private val dao by lazy { ThemeDatabase.get(app).themeDao() }

    private fun open(addTheme: Boolean = false, isSelected: Boolean = false) = Robolectric.buildActivity(
        EditLightingThemeActivity::class.java,
        Intent(app, EditLightingThemeActivity::class.java).putExtra("selectedTheme", theme)
            .putExtra("addTheme", addTheme).putExtra("isSelected", isSelected),
    ).setup().get()

    private fun EditLightingThemeActivity.cell(position: Int): ColorsAdapter.Holder {
        binding.recyclerColors.scrollToPosition(position)
        waitFor { binding.recyclerColors.findViewHolderForAdapterPosition(position) != null }
        return binding.recyclerColors.findViewHolderForAdapterPosition(position) as ColorsAdapter.Holder
    }

    private fun EditLightingThemeActivity.pick(position: Int) {
        cell(position).itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val EditLightingThemeActivity.colors get() = themeModel.colorList!!.colorArray
    private val EditLightingThemeActivity.cells get() = binding.recyclerColors.adapter!!.itemCount

    @Test
    fun opensTheThemeInPreviewAndListWithEdgeLightingStopped() {
        val editor = open()
        assertEquals(EdgeService::class.java.name, stoppedServices().last().component?.className)
        assertEquals(50, editor.binding.edge.theme?.size)
        assertEquals(theme.colorList, editor.binding.edge.theme?.colorList)
        assertEquals(4, editor.cells)
        assertEquals("Save", editor.binding.btnSave.text)

        val adding = open(addTheme = true)
        assertEquals(ThemeModel().colorList, adding.binding.edge.theme?.colorList)
        assertEquals("Add theme", adding.binding.btnSave.text)
    }

    @Test
    fun pickerAppendsFromTheAddCellAndReplacesATappedColour() {
        val editor = open()
        editor.pick(0)
        val picked = editor.colors[3]
        assertEquals(5, editor.cells)
        editor.pick(1)
        assertEquals(listOf(picked, "#00FF00", "#0000FF", picked), editor.colors)
        assertEquals(Color.parseColor(picked), (editor.cell(1).binding.swatch.background as ColorDrawable).color)
    }

    @Test
    fun deleteKeepsAtLeastTwoColours() {
        val editor = open()
        editor.cell(1).binding.delete.performClick()
        assertEquals(listOf("#00FF00", "#0000FF"), editor.colors)
        assertEquals(3, editor.cells)
        editor.cell(1).binding.delete.performClick()
        assertEquals("At least two colours are required", ShadowToast.getTextOfLatestToast())
        assertEquals(2, editor.colors.size)
    }

    @Test
    fun saveAddsOrUpdatesAndRefusesColoursThatAreStored() {
        val adding = open(addTheme = true)
        adding.pick(0)
        adding.binding.btnSave.performClick()
        waitFor { adding.isFinishing }
        runBlocking { assertEquals(10, dao.find(adding.themeModel.colorList!!)?.size) }
        assertEquals(adding.themeModel.colorList, pref.themeModel.colorList)

        runBlocking { dao.insert(theme) }
        val editing = open(isSelected = true)
        editing.cell(1).binding.delete.performClick()
        editing.binding.btnSave.performClick()
        waitFor { editing.isFinishing }
        runBlocking { assertEquals(7, dao.find(ColorList(arrayListOf("#00FF00", "#0000FF")))?.id) }
        assertEquals(listOf("#00FF00", "#0000FF"), pref.themeModel.colorList?.colorArray)

        val duplicate = open()
        duplicate.cell(1).binding.delete.performClick()
        duplicate.binding.btnSave.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "This theme already exists" }
        assertFalse(duplicate.isFinishing)
    }

    @Test
    fun backOrTheBackArrowRestartsEdgeLightingWithTheStoredThemeAndCloses() {
        pref.setEnable(true)
        ShadowSettings.setCanDrawOverlays(true)
        val leaves = listOf<(EditLightingThemeActivity) -> Unit>({ it.onBackPressed() }, { it.binding.imgBack.performClick() })
        for (leave in leaves) {
            val editor = open()
            startedServices()
            leave(editor)
            assertTrue(editor.isFinishing)
            assertEquals(pref.themeModel, startedServices().single().getParcelableExtra(EdgeService.THEME, ThemeModel::class.java))
        }
    }
}
