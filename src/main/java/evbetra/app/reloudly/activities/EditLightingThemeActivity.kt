/*
 * Lets the user edit an existing lighting edge color theme or build a new one, with a live preview
 * on the edge view. The theme to edit is resolved lazily from intent extras and stored
 * preferences, then initUi stops the service and loads the theme's colors into the adapter and the
 * preview. Adapter callbacks open a color picker or delete a color, mutating themeModel in place
 * and redrawing. Saving rejects duplicate color sets through the view model, then inserts or
 * updates the theme and copies its colors into the stored preference theme.
 */
package evbetra.app.reloudly.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.example.lightningedge.VM
import com.example.lightningedge.model.ThemeModel
import com.example.lightningedge.ui.adapter.ColorsAdapter
import com.example.lightningedge.utils.SharePref
import com.example.lightningedge.utils.checkServiceOrStartService
import com.example.lightningedge.utils.stopService
import com.example.lightningedge.utils.updateView
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import dagger.hilt.android.AndroidEntryPoint
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.databinding.ActivityEditLightingThemeBinding
import evbetra.app.speakerlouder90.util.screenOpenCount
import evbetra.app.speakerlouder90.util.showInterstitial
import evbetra.app.speakerlouder90.util.showNativeAd
import kotlinx.coroutines.launch

@AndroidEntryPoint
class EditLightingThemeActivity : BaseActivity() {
    val binding: ActivityEditLightingThemeBinding by lazy {
        ActivityEditLightingThemeBinding.inflate(layoutInflater)
    }

    private val sharePrefEdge: SharePref by lazy { SharePref(this) }
    private val vm: VM by viewModels()

    /**
     * True means a blank ThemeModel is edited and saving inserts it; false means the passed theme
     * is edited and saving updates it.
     */
    private val addTheme: Boolean by lazy {
        intent.getBooleanExtra("addTheme", false)
    }

    /**
     * On API 33 and above the typed getParcelable is used; older versions use the untyped get with
     * a safe cast, and a missing extra falls back to ThemeModel().
     */
    val themeModel: ThemeModel by lazy {
        val themeModel =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.extras?.getParcelable("selectedTheme", ThemeModel::class.java)
            else
                intent.extras?.get("selectedTheme") as? ThemeModel)
                ?: ThemeModel()

        val prefTheme = sharePrefEdge.themeModel
        prefTheme.notchCheck = false
        prefTheme.holeShape = "No"
        // When the passed theme has the same id as the stored preference theme, the preference
        // object is edited instead, with notchCheck and holeShape reset first.
        val selectedTheme = if (themeModel.id == prefTheme.id) {
            prefTheme
        } else {
            themeModel
        }
        if (addTheme) {
            ThemeModel()
        } else {
            selectedTheme
        }
    }
    internal  val colorAdapter: ColorsAdapter by lazy { ColorsAdapter() }
    /**
     * Read from the intent in initUi; when true, an update also copies the edited colors into the
     * stored preference theme.
     */
    private var isSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initUi and the listeners touch binding views.
        setContentView(binding.root)
        initUi()
        listeners()
        observers()
        binding.btnSave.text =
            if (addTheme) getString(R.string.add_theme) else getString(R.string.save)
        screenOpenCount(this) {
            stopService(this)
        }
        binding.flAdMob.showNativeAd()
    }

    override fun onResume() {
        super.onResume()
        binding.flAdMob.showNativeAd()
    }


    private fun listeners() {
        colorAdapter.setOnColorChange {
            // The adapter value is shifted down by one, so 0 becomes -1 (append a color) and 3
            // replaces colorArray[2].
            changeColorOrAddColor(it - 1)
        }

        colorAdapter.setOnColorDelete {
            // Deletion needs more than two colors, so three colors can drop to two, but two colors
            // only show the warning toast.
            if ((themeModel.colorList?.colorArray?.size ?: 0) > 2) {
                themeModel.colorList?.colorArray?.removeAt(it - 1)
                colorAdapter.loadData(themeModel.colorList?.colorList ?: ArrayList())
                binding.edge.updateView(themeModel)
            } else
                Toast.makeText(
                    this,
                    getString(R.string.atleast_two_color_required),
                    Toast.LENGTH_SHORT
                ).show()
        }

        binding.btnSave.setOnClickListener {
            checkData()
        }

        binding.imgBack.setOnClickListener {
            checkServiceOrStartService(sharePrefEdge.themeModel)
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The stored preference theme is passed to checkServiceOrStartService only while the
        // activity is not destroyed, then the activity finishes.
        if (!isDestroyed)
            checkServiceOrStartService(sharePrefEdge.themeModel)
        finish()
        super.onBackPressed()
    }

    private fun checkData() {
        lifecycleScope.launch {
            // Without a color list nothing is saved and the screen stays open.
            themeModel.colorList ?: return@launch
            // A non-null result from isTheme means a theme with these colors already exists, so
            // only the toast is shown and nothing is saved.
            vm.isTheme(themeModel.colorList!!)?.let {
                Toast.makeText(
                    this@EditLightingThemeActivity,
                    getString(R.string.theme_already_exist),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } ?: run {
                if (addTheme) {
                    // The preview runs at size 50, but the saved theme gets size 10.
                    themeModel.size = 10
                    vm.insert(themeModel)
                    sharePrefEdge.themeModel = sharePrefEdge.themeModel
                        .apply { colorList = themeModel.colorList }
                } else {
                    themeModel.size = 10
                    vm.update(themeModel)
                    if (isSelected)
                        sharePrefEdge.themeModel = sharePrefEdge.themeModel
                            .apply { colorList = themeModel.colorList }
                }
                // The activity finishes first, then the interstitial is requested.
                finish()
                showInterstitial()
            }
        }
    }

    private fun initUi() {
        // Combines the fullscreen window flag with immersive sticky, hidden navigation system UI
        // flags.
        window.attributes = window.attributes.apply {
            flags =
                flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        // The service is stopped while editing, and the theme is enlarged to size 50 before the
        // first preview draw.
        stopService(this)
        themeModel.size = 50
        setDefaultValues(themeModel)
        binding.edge.updateView(themeModel)
        isSelected = intent.getBooleanExtra("isSelected", false)
    }

    /**
     * The default of -1 means a picked color is appended instead of replacing one.
     */
    private fun changeColorOrAddColor(index: Int = -1) {
        val builder = ColorPickerDialog.Builder(this)
        builder.setPositiveButton("Done", ColorEnvelopeListener { envelope, _ ->
            val colorArray = themeModel.colorList?.colorArray
            // The picker's hexCode is stored with a leading '#'.
            val color = "#${envelope.hexCode}"
            // index -1 appends a new color, otherwise the color at index is replaced
            if (index == -1) colorArray?.add(color) else colorArray?.set(index, color)
            colorAdapter.loadData(themeModel.colorList?.colorList ?: ArrayList())
            binding.edge.updateView(themeModel)
        })
        builder.setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface?.dismiss() }
        builder.show()
    }


    /**
     * Attaches the adapter and loads the theme's colors, using an empty list when colorList is
     * null.
     */
    private fun setDefaultValues(themeModel: ThemeModel) {
        binding.recyclerColors.adapter = colorAdapter
        colorAdapter.loadData(themeModel.colorList?.colorList ?: ArrayList())
    }

    override fun onPause() {
        super.onPause()
    }

    private fun observers() {
    }
}
