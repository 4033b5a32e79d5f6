/*
 * Hosts the main screen: a navigation host with four bottom-bar destinations, a floating-bubble
 * toggle that needs overlay and usage-access permissions, a first-install guide, an exit dialog
 * and premium-driven ad visibility. `onCreate` wires the bottom bar, the guide, a destination
 * listener that retitles the screen and refreshes the bubble, the back handler and the ad buttons,
 * then shows an interstitial and checks for updates in its callback. The bubble state lives in
 * three places kept in step: `isChecked`, the `floating_widget_state` preference and the checked
 * state of the bubble button. `setUpExitDialog` has to run before a back press can show
 * `exitDialog`.
 */
package evbetra.app.reloudly.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.example.lightningedge.utils.checkServiceOrStartService
import com.example.lightningedge.utils.createAnyDialog
import com.example.lightningedge.utils.SharePref
import com.example.lightningedge.utils.onSafeClick
import com.example.lightningedge.utils.stopService
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.mankirat.approck.lib.Utils
import com.mankirat.approck.lib.activity.SubsActivity
import dagger.hilt.android.AndroidEntryPoint
import evbetra.app.reloudly.bottomsheet.PermissionBottomSheet
import evbetra.app.reloudly.util.NativeAdStyle
import evbetra.app.speakerlouder90.ApplicationGlobal
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.activities.BaseActivity
import evbetra.app.speakerlouder90.activities.SettingActivity
import evbetra.app.speakerlouder90.activities.StartActivity
import evbetra.app.speakerlouder90.databinding.ActivityNewHomeBinding
import evbetra.app.speakerlouder90.databinding.DialogVideoViewBinding
import evbetra.app.speakerlouder90.databinding.LayoutExitBinding
import evbetra.app.speakerlouder90.fragments.BoostFragment
import evbetra.app.speakerlouder90.fragments.EqFragment
import evbetra.app.speakerlouder90.fragments.MusicFragment
import evbetra.app.speakerlouder90.music_player.PlayerService
import evbetra.app.speakerlouder90.util.AppMethods
import evbetra.app.speakerlouder90.util.CommonMethods
import evbetra.app.speakerlouder90.util.showInterstitial
import evbetra.app.speakerlouder90.util.showNativeAd
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class NewHomeActivity : BaseActivity<ActivityNewHomeBinding>() {
    /**
     * Stays null until `setUpExitDialog` builds it in `onCreate`, so the back handler uses a safe
     * call.
     */
    private var exitDialog: AlertDialog? = null
    /**
     * In-memory bubble state. `floatingBubble` flips it and `updateFloatingWidget` recomputes it
     * from permissions, the preference and the running service.
     */
    private var isChecked = false
    /**
     * Current page of the first-install guide. `userGuide` raises it to 1 before any click, and
     * each Next click advances it up to 4.
     */
    private var guideStep = 0
    companion object {
        /**
         * Lives on the class, not on each instance, so every `NewHomeActivity` shares it. This
         * file only ever sets it to false, in `onPause` and when premium is enabled.
         */
        var isNativeAdShow = false
    }

    /**
     * Built on first use. The callback's flag picks the target: true opens this package's overlay
     * settings page, false opens the usage-access settings list.
     */
    private val bottomSheet: PermissionBottomSheet by lazy {
        PermissionBottomSheet({ isOverlayPermission: Boolean ->
            if (isOverlayPermission) {
                // The launcher's result handler refreshes the sheet's permission indicator once
                // the user returns from settings.
                overlayPermissionLauncher.launch(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                )
            } else {
                // Returning from usage-access settings dismisses the sheet rather than refreshing
                // it.
                usageAccessPermissionLauncher.launch(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }
        }, context = this)
    }
    private val defaultNativeAdStyle = NativeAdStyle()
    /**
     * Distinct from `sharedPrefManager`. It supplies the enable flag and theme model that
     * `onResume` uses to stop or start the edge service.
     */
    private val sharePrefEdge: SharePref by lazy { SharePref(this) }

    /**
     * The getter runs again on every read, so it reflects whichever fragment the nav host holds at
     * that moment.
     */
    private val boostFragment: BoostFragment? get() = shownFragment()

    private val eqFragment: EqFragment? get() = shownFragment()

    private val musicFragment: MusicFragment? get() = shownFragment()

    /**
     * Returns the first child of the navigation host that is of type `T`, or null when the shown
     * destination is some other type.
     */
    private inline fun <reified T> shownFragment() =
        navHostFragment.childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    override var className: String = "NewHomeActivity"

    private val navHostFragment: NavHostFragment by lazy {
        // The cast assumes `R.id.nav_host_fragment` is a `NavHostFragment`; any other type throws
        // `ClassCastException` on first access.
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    }

    val navController: NavController by lazy {
        navHostFragment.navController
    }

    /**
     * Inflated with no parent so the view can be handed to the exit dialog's `setView`.
     */
    private val exitBinding: LayoutExitBinding by lazy {
        LayoutExitBinding.inflate(layoutInflater, null, false)
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity is started, as the Activity Result API requires.
     */
    val overlayPermissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        bottomSheet.updatePermissionSign()
    }

    val usageAccessPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            bottomSheet.dismiss()
        }


    override fun getViewBinding() = ActivityNewHomeBinding.inflate(layoutInflater)

    private val bindingDialog: DialogVideoViewBinding by lazy {
        DialogVideoViewBinding.inflate(layoutInflater)
    }


    /**
     * Uses `bindingDialog`'s root as its content. `onCreate` then makes the window background
     * transparent and the height full-screen.
     */
    private val videoDialog: AlertDialog by lazy {
        this.createAnyDialog(bindingDialog.root)
    }


    /**
     * Simulates a tap on the bubble button, so callers get the same permission check and toggle as
     * a real tap.
     */
    fun openDialog(
    ) {
        binding.floatButtonContainer.btnFloatingBubble.performClick()
    }

    /**
     * Builds a progressive (non-adaptive) source for the URI and wraps that single source in a
     * concatenating source.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(this, "exoplayer-codelab")
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(uri))
        return ConcatenatingMediaSource(videoSource)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpBottomNavigation()

        // The default of true means a missing key counts as a first install and shows the guide.
        // The guide's final step writes false.
        if (sharedPrefManager.getBoolean("is_first_install", true)) {
            binding.clUserGuide.visibility = View.VISIBLE
            userGuide()
        } else {
            binding.clUserGuide.visibility = View.GONE
        }
        videoDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        videoDialog.window?.attributes?.apply {
            height = resources.displayMetrics.heightPixels
            gravity = Gravity.CENTER
        }
        defaultNativeAdStyle.setColorTheme(
            ContextCompat.getColor(
                this,
                R.color.app_pink
            )
        )


        // Runs on every destination change. The bubble refresh is posted to the main thread, and
        // the title changes only for the four listed ids; any other id keeps the previous title.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            Log.d("onCreate:", "CHANGED")
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    updateFloatingWidget()
                }

            }
            when (destination.id) {
                R.id.eqHolderFragment -> {
                    binding.currentScreen.text = getString(R.string.equalizer)
                }

                R.id.videoFragmentNew -> {

                    binding.currentScreen.text = getString(R.string.play_music)

                }

                R.id.cleanFragmentNew -> {

                    binding.currentScreen.text = getString(R.string.cleaner)

                }

                R.id.edgeLightningFragment -> {
                    binding.currentScreen.text = getString(R.string.edge_lighting)

                }
            }
        }



        // The button is unchecked first. With both permissions, `floatingBubble` flips the stored
        // state and `updateFloatingWidget` re-derives the real checked state. Without them, the
        // permission sheet opens instead.
        binding.floatButtonContainer.btnFloatingBubble.setOnClickListener {
            binding.floatButtonContainer.btnFloatingBubble.isChecked = false
            if (
                Settings.canDrawOverlays(this) &&
                permissionManager.checkUsageAccess(this)

            ) {
                floatingBubble()
                updateFloatingWidget()
            } else {
                openBottomSheet()
            }
        }

        binding.btnSetting.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        setUpExitDialog()

        // On the equalizer tab, back reloads the exit ad and shows the exit dialog. On any other
        // tab it reselects the equalizer and navigates there, so back never pops straight through
        // the other tabs.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (navController.currentDestination?.id == R.id.eqHolderFragment) {
                        exitBinding.flAdMob.showNativeAd()
                        exitDialog?.show()
                    } else {
                        toggleBottomNavFrag(false)
                        CoroutineScope(Dispatchers.IO).launch {
                            withContext(Dispatchers.Main) {
                                navController.navigate(R.id.eqHolderFragment)
                            }

                        }
                    }
                }
            },
        )


        binding.btnRemoveAds.onSafeClick {
            // Both static setters run before `startActivity`, so `SubsActivity` reads the product
            // list and the selection chosen by remote config.
            SubsActivity.setPurchaseModel(BaseActivity.inAppSubs?.allProductList)
            SubsActivity.setSelectedSubs(firebaseRemoteConfig.getString("selected_subs"))
            startActivity(Intent(this, SubsActivity::class.java))
        }
        // Reads the store link and app id from remote config on each tap and logs an analytics
        // event first.
        binding.ivCrossPromo.setOnClickListener {
            firebaseEvent("click_promo_button")
            val playStoreLink =
                ApplicationGlobal.instance.firebaseRemoteConfig.getString("floating_button_link")
            val appName =
                ApplicationGlobal.instance.firebaseRemoteConfig.getString("app_id")
            Utils.openPlayStore(this, playStoreLink, appName)

        }

        // The update check runs inside the interstitial's callback, so it waits until the ad flow
        // finishes.
        showInterstitial {
            openAutoUpdateDialog()
        }


    }

    private fun setUpBottomNavigation() {

        // Each tab does nothing when its destination is already current. Otherwise it marks its
        // own index (0 equalizer, 1 music, 2 cleaner, 3 edge lighting) and navigates.
        binding.eqHolderFragment.onSafeClick {
            if (navController.currentDestination?.id == R.id.eqHolderFragment) return@onSafeClick
            toggleBottomNavFrag(false)
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    navController.navigate(R.id.eqHolderFragment)
                }
            }
        }
        binding.musicFragmentNew.onSafeClick {
            // The music tab maps to the `videoFragmentNew` destination.
            if (navController.currentDestination?.id == R.id.videoFragmentNew) return@onSafeClick
            toggleBottomNavFrag(false, 1)
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    navController.navigate(R.id.videoFragmentNew)
                }
            }
        }
        binding.cleanerFragmentNew.onSafeClick {
            if (navController.currentDestination?.id == R.id.cleanFragmentNew) return@onSafeClick
            toggleBottomNavFrag(false, 2)
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    navController.navigate(R.id.cleanFragmentNew)
                }
            }
        }
        binding.edgeLightning.onSafeClick {
            if (navController.currentDestination?.id == R.id.edgeLightningFragment) return@onSafeClick
            toggleBottomNavFrag(false, 3)
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    navController.navigate(R.id.edgeLightningFragment)
                }
            }
        }
    }


    /**
     * Exactly one tab ends up selected by index. For example, `(false, 2)` selects only the
     * cleaner, and a true `fromBackPress` forces the equalizer on whatever the position. It also
     * records that in-app navigation happened.
     */
    private fun toggleBottomNavFrag(
        fromBackPress: Boolean, position: Int = 0
    ) {
        sharedPrefManager.putBoolean("is_fragment_navigated", true)
        binding.eqHolderFragment.setSelected(
            if (fromBackPress) true else position == 0
        )

        binding.musicFragmentNew.setSelected(position == 1)

        binding.cleanerFragmentNew.setSelected(position == 2)

        binding.edgeLightning.setSelected(position == 3)

    }

    /**
     * With no stored time, it saves the current time and starts the update manager. With a stored
     * time, it starts only once the current epoch milliseconds reach that value; for example,
     * stored 1000 and now 2000 starts it. The −1 default is never read, because `contains` is
     * checked first.
     */
    private fun openAutoUpdateDialog() {
        val currentTime = Calendar.getInstance().time
        if (sharedPrefManager.contains("is_update_available")) {
            val dailyTime = sharedPrefManager.getLong("is_update_available", -1)
            if (currentTime.time >= dailyTime) {
                updateManager.start()
            }

        } else {
            sharedPrefManager.putLong("is_update_available", currentTime.time)
            updateManager.start()
        }

    }

    /**
     * Loads the native ad into the exit layout up front. The dialog can't be cancelled, so only
     * its buttons close it. Yes finishes every activity in the task, and the neutral button opens
     * the rate-us flow.
     */
    private fun setUpExitDialog() {
        log("setUpExitDialog")
        exitBinding.flAdMob.showNativeAd()
        exitDialog =
            MaterialAlertDialogBuilder(this, R.style.RoundShapeTheme).setCancelable(false)
                .setTitle(getString(R.string.exit_msg))
                .setPositiveButton(getString(R.string.yes)) { _, _ -> finishAffinity() }
                .setNegativeButton(getString(R.string.no), null)
                .setNeutralButton(getString(R.string.rate_us)) { _, _ ->
                    CommonMethods.rateUs(
                        this
                    )
                }.setView(
                    exitBinding.root
                ).create()
    }

    /**
     * The `isShowing` guard stops a second tap from showing the sheet again while it is open.
     */
    private fun openBottomSheet() {
        if (bottomSheet.isShowing) return
        bottomSheet.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bottomSheet.show()
    }

    /**
     * With both permissions it flips and persists the state, starting the sound service only on an
     * off-to-on flip. Without them it just unchecks the button.
     */
    private fun floatingBubble() {
        if (permissionManager.checkOverlayPermission(this) &&
            permissionManager.checkUsageAccess(this)
        ) {

            isChecked = !isChecked
            sharedPrefManager.putBoolean("floating_widget_state", isChecked)
            if (isChecked) {
                AppMethods.startSoundService(this, systemVol)
            }
            firebaseEvent("allow_permission_to_float")
        } else {
            binding.floatButtonContainer.btnFloatingBubble.isChecked = false

        }
    }

    /**
     * The bubble counts as on only when both permissions are granted, the stored state is true
     * (default true) and the sound service is running. For example, with permissions granted, no
     * stored key and the service stopped, the result is off.
     */
    private fun updateFloatingWidget() {
        log("updateFloatingWidget")

        isChecked =
            if (
                permissionManager.checkOverlayPermission(this) &&
                permissionManager.checkUsageAccess(this)
            ) {
                sharedPrefManager.getBoolean(
                    "floating_widget_state", true
                ) && AppMethods.isSoundServiceRunning(this)
            } else {
                false
            }
        // The guard lets this run from callbacks that may fire before the binding exists.
        if (isBindingInitialized()) {
            binding.floatButtonContainer.btnFloatingBubble.isChecked = isChecked
        }
        // Only a true result is written back. An off result leaves the stored preference
        // unchanged.
        if (isChecked) {
            sharedPrefManager.putBoolean("floating_widget_state", isChecked)
        }

    }


    override fun onResume() {
        super.onResume()
        // Refreshes the bubble after returning from settings, then stops or starts the edge
        // service from `sharePrefEdge`'s enable flag and theme.
        updateFloatingWidget()
        if (!sharePrefEdge.isEnable()) {
            stopService()
        } else {
            checkServiceOrStartService(
                sharePrefEdge.themeModel
            )
        }

    }

    /**
     * Premium hides every ad container. Leaving premium restores only the remove-ads button and
     * the exit-dialog ad, and the full-screen native stays hidden. Of the three fragments, only the
     * one the navigation host shows is told.
     */
    override fun updatePremium(isEnabled: Boolean) {
        log("updatePremium : isEnabled = $isEnabled")
        if (isEnabled) {
            binding.btnRemoveAds.visibility = View.INVISIBLE
            exitBinding.flAdMob.visibility = View.GONE

            binding.flFullScreenNative.visibility = View.GONE
            binding.rlAds.visibility = View.GONE
            // Keeps the shared flag in step with the hidden native container.
            isNativeAdShow = false
        } else {
            binding.btnRemoveAds.visibility = View.VISIBLE
            exitBinding.flAdMob.visibility = View.VISIBLE
        }
        boostFragment?.updatePremium(isEnabled)
        eqFragment?.updatePremium(isEnabled)
        musicFragment?.updatePremium(isEnabled)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the update manager that `openAutoUpdateDialog` started.
        updateManager.activityResult(requestCode, resultCode)
    }

    override fun onDestroy() {
        // Clears the flag on `StartActivity` and stops `PlayerService` before the superclass tears
        // the activity down.
        StartActivity.tabCountEnable = false
        stopService(Intent(this, PlayerService::class.java))
        super.onDestroy()
    }

    override fun onPause() {
        // Hides both ad containers and clears the shared flag whenever the activity leaves the
        // foreground.
        binding.flFullScreenNative.visibility = View.GONE
        binding.rlAds.visibility = View.GONE
        isNativeAdShow = false
        super.onPause()
    }

    /**
     * Loads the first GIF, then sets `guideStep` to 1 before registering Next. Each click checks
     * the step, swaps the visible bubble overlay, text and GIF, then advances the step. The click
     * at step 4 hides the guide and writes the completion flags.
     */
    private fun userGuide() {
        // Glide is given the application context, so the request is tied to the application
        // context and not to this activity. The custom target sets the drawable directly.
        Glide.with(ApplicationGlobal.instance.applicationContext).asGif()
            .load(R.raw.loudly_gif)
            .into(object : ImageViewTarget<GifDrawable>(binding.ivGifPlay) {
                override fun setResource(resource: GifDrawable?) {
                    binding.ivGifPlay.setImageDrawable(resource)
                }
            })

        guideStep++
        binding.btnNext.setOnClickListener {
            if (guideStep == 1) {


                binding.clBubbleGuide.visibility = View.INVISIBLE
                binding.clBubbleGuideTwo.visibility = View.VISIBLE
                binding.btnNext.text = getString(R.string.next)
                guideStep++
                binding.tvText.text =
                    getString(R.string.please_checkout_equalizer_feature)

                Glide.with(ApplicationGlobal.instance.applicationContext).asGif()
                    .load(R.raw.home_feature_guide_2)
                    .into(object : ImageViewTarget<GifDrawable>(binding.ivGifPlay) {
                        override fun setResource(resource: GifDrawable?) {
                            binding.ivGifPlay.setImageDrawable(resource)
                        }
                    })

            } else if (guideStep == 2) {
                binding.clBubbleGuideTwo.visibility = View.INVISIBLE
                binding.clBubbleGuideThree.visibility = View.VISIBLE
                binding.btnNext.text = getString(R.string.next)
                binding.tvText.text =
                    getString(R.string.please_checkout_speaker_cleaner_feature)

                guideStep++


                Glide.with(ApplicationGlobal.instance.applicationContext).asGif()
                    .load(R.raw.cleaner_video_user_guide)
                    .into(object : ImageViewTarget<GifDrawable>(binding.ivGifPlay) {
                        override fun setResource(resource: GifDrawable?) {
                            binding.ivGifPlay.setImageDrawable(resource)
                        }
                    })


            } else if (guideStep == 3) {


                // The last page enlarges the animation holder to 420sdp high and narrows the card
                // to 200sdp. The params are reassigned and layout is requested so the new sizes
                // take effect.
                val layoutParams: ViewGroup.LayoutParams = binding.clAnimHolder.layoutParams
                val cvLayoutParams: ViewGroup.LayoutParams = binding.cv.layoutParams

// Set new height and width
                layoutParams.height =
                    resources.getDimension(com.intuit.sdp.R.dimen._420sdp).toInt()
                cvLayoutParams.width =
                    resources.getDimension(com.intuit.sdp.R.dimen._200sdp).toInt()

// Apply the new height and width

                binding.clAnimHolder.layoutParams = layoutParams
                binding.cv.layoutParams = cvLayoutParams

                binding.root.requestLayout()

                binding.clBubbleGuideThree.visibility = View.INVISIBLE
                binding.clBubbleGuideFour.visibility = View.VISIBLE
                binding.btnNext.text = getString(R.string.finish)
                binding.tvText.text =
                    getString(R.string.please_checkout_edge_lighting_feature)
                guideStep++

                Glide.with(ApplicationGlobal.instance.applicationContext).asGif()
                    .load(R.raw.edge_lighting)
                    .into(object : ImageViewTarget<GifDrawable>(binding.ivGifPlay) {
                        override fun setResource(resource: GifDrawable?) {
                            binding.ivGifPlay.setImageDrawable(resource)
                        }
                    })

            } else {
                // The three flags mark the guide as done, so the next `onCreate` hides it.
                binding.clUserGuide.visibility = View.GONE
                sharedPrefManager.putBoolean("is_first_install", false)
                sharedPrefManager.putBoolean("is_first_time_open", false)
                sharedPrefManager.putBoolean("is_tutorial_finished", true)
            }


        }
    }


}
