/*
 * A bottom sheet with one button for each of two permissions, each with a tick showing whether
 * that permission is granted.
 */
package evbetra.app.reloudly.bottomsheet

import android.content.Context
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialog
import evbetra.app.speakerlouder90.databinding.SheetPermissionBinding
import evbetra.app.speakerlouder90.util.PermissionManager

/** Allow hands on `true` for display over other apps, `false` for usage access. */
class PermissionBottomSheet(onAllow: (Boolean) -> Unit, context: Context) : BottomSheetDialog(context) {
    private val binding = SheetPermissionBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        binding.btnOverlay.setOnClickListener { onAllow(true) }
        binding.btnUsage.setOnClickListener { onAllow(false) }
        // The ticks are read only here and whenever updatePermissionSign is called again, so a
        // grant made while the sheet is open shows only after another call.
        updatePermissionSign()
    }

    fun updatePermissionSign() {
        binding.ivOverlayGranted.isVisible = PermissionManager.checkOverlayPermission(context)
        binding.ivUsageGranted.isVisible = PermissionManager.checkUsageAccess(context)
    }
}
