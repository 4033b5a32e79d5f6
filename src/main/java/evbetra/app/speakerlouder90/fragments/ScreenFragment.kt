/*
 * Five screens share one layout and differ only in their title. Each binds the view, sets its
 * title and fills the ad container with a native ad. EdgeLightningFragment also reveals a button
 * that opens the theme list.
 */
package evbetra.app.speakerlouder90.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.example.lightningedge.ui.ThemeActivity
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.databinding.FragmentScreenBinding
import evbetra.app.speakerlouder90.util.showNativeAd

open class ScreenFragment(@StringRes private val title: Int) : Fragment(R.layout.fragment_screen) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FragmentScreenBinding.bind(view).apply {
            tvTitle.setText(title)
            flAdMob.showNativeAd()
        }
    }

    /** Premium hides the ad container; before the view exists there is none to hide. */
    fun updatePremium(isEnabled: Boolean) {
        // Binds the existing view again instead of keeping a binding. A false value never shows
        // the container again.
        if (isEnabled) view?.let(FragmentScreenBinding::bind)?.flAdMob?.isVisible = false
    }
}

class EqFragment : ScreenFragment(R.string.equalizer)

class MusicFragment : ScreenFragment(R.string.play_music)

class BoostFragment : ScreenFragment(R.string.boost)

class CleanFragment : ScreenFragment(R.string.cleaner)

class EdgeLightningFragment : ScreenFragment(R.string.edge_lighting) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentScreenBinding.bind(view).btnOpen.apply {
            // Only this subclass makes the button visible.
            isVisible = true
            setOnClickListener { startActivity(Intent(requireContext(), ThemeActivity::class.java)) }
        }
    }
}
