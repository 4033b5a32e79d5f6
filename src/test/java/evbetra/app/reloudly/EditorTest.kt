/*
 * Drives EditLightingThemeActivity through Robolectric with a three-colour theme of id 7. The
 * helpers open the editor with the selectedTheme, addTheme and isSelected extras, pick a colour by
 * clicking a cell and confirming the latest dialog, and delete the first colour. The cases cover
 * the preview, colour edits, the two-colour minimum, saving and restarting the service on leave.
 */
package evbetra.app.reloudly

import android.content.*
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.example.lightningedge.*
import com.example.lightningedge.model.*
import com.example.lightningedge.ui.adapter.ColorsAdapter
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
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    private val pref by lazy { SharePref(app) }
    private val theme = ThemeModel(id = 7, colorList = ColorList(arrayListOf("#FF0000", "#00FF00", "#0000FF")))
    private val dao by lazy { ThemeDatabase.get(app).themeDao() }
    private val greenBlue = arrayListOf("#00FF00", "#0000FF")

    @Before
    fun setUp() = freshViewModelFactory()

    // Every open passes the same theme, and the two flags choose the mode under test.
    private fun open(addTheme: Boolean = false, isSelected: Boolean = false) = Robolectric.buildActivity(
        EditLightingThemeActivity::class.java,
        Intent().putExtra("selectedTheme", theme)
            .putExtra("addTheme", addTheme).putExtra("isSelected", isSelected),
    ).setup().get()

    private fun EditLightingThemeActivity.cell(position: Int) = binding.recyclerColors.holder<ColorsAdapter.Holder>(position)

    private fun EditLightingThemeActivity.pick(position: Int) {
        cell(position).itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets work that the dialog button posted to the main thread finish before the test reads
        // the colours.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun EditLightingThemeActivity.deleteFirst() = cell(1).binding.delete.performClick()
    private val EditLightingThemeActivity.colors get() = themeModel.colorList!!.colorArray
    private val EditLightingThemeActivity.cells get() = binding.recyclerColors.adapter!!.itemCount

    @Test
    fun showsTheThemeWithEdgeLightingStopped() {
        val editor = open()
        assertEquals(EdgeService::class.java.name, stoppedServices().last().component?.className)
        // The preview is drawn with size 50, whatever the theme's own size of 10.
        assertEquals(50, editor.binding.edge.theme?.size)
        assertEquals(theme.colorList, editor.binding.edge.theme?.colorList)
        // Three colours plus the add cell make four cells.
        assertEquals(4, editor.cells)
        assertEquals("Save", editor.binding.btnSave.text)

        val adding = open(addTheme = true)
        assertEquals(ThemeModel().colorList, adding.binding.edge.theme?.colorList)
        assertEquals("Add theme", adding.binding.btnSave.text)
    }

    @Test
    fun pickerAppendsOrReplacesAColour() {
        val editor = open()
        editor.pick(0)
        val picked = editor.colors[3]
        assertEquals(5, editor.cells)
        // Cell 1 maps to colour 0, so the first colour is replaced, and the list now starts and
        // ends with the colour picked earlier.
        editor.pick(1)
        assertEquals(listOf(picked, "#00FF00", "#0000FF", picked), editor.colors)
    }

    @Test
    fun deleteKeepsAtLeastTwoColours() {
        val editor = open()
        editor.deleteFirst()
        assertEquals(greenBlue, editor.colors)
        assertEquals(3, editor.cells)
        // Only two colours are left, so this delete is refused with a toast.
        editor.deleteFirst()
        assertEquals("At least two colours", ShadowToast.getTextOfLatestToast())
        assertEquals(2, editor.colors.size)
    }

    @Test
    fun saveAddsOrUpdatesButRefusesStoredColours() {
        val adding = open(addTheme = true)
        adding.pick(0)
        adding.binding.btnSave.performClick()
        waitFor { adding.isFinishing }
        // A new theme is stored with the default size 10, and its colours become the selected
        // theme.
        runBlocking { assertEquals(10, dao.find(adding.themeModel.colorList!!)?.size) }
        assertEquals(adding.themeModel.colorList, pref.themeModel.colorList)

        // Row 7 must exist so that the isSelected save can update it by id.
        runBlocking { dao.insert(theme) }
        val editing = open(isSelected = true)
        editing.deleteFirst()
        editing.binding.btnSave.performClick()
        waitFor { editing.isFinishing }
        runBlocking { assertEquals(7, dao.find(ColorList(greenBlue))?.id) }
        assertEquals(greenBlue, pref.themeModel.colorList?.colorArray)

        // Deleting the first colour leaves greenBlue, which row 7 now holds, so this save is
        // refused and the editor stays open.
        val duplicate = open()
        duplicate.deleteFirst()
        duplicate.binding.btnSave.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "This theme already exists" }
        assertFalse(duplicate.isFinishing)
    }

    @Test
    fun leavingRestartsEdgeLightingWithTheStoredTheme() {
        pref.setEnable(true)
        ShadowSettings.setCanDrawOverlays(true)
        // Both the system back press and the toolbar back button must restart the service with the
        // stored theme.
        val leaves = listOf<(EditLightingThemeActivity) -> Unit>({ it.onBackPressed() }, { it.binding.imgBack.performClick() })
        for (leave in leaves) {
            val editor = open()
            startedServices()
            leave(editor)
            assertTrue(editor.isFinishing)
            assertEquals(pref.themeModel, startedTheme())
        }
    }
}
