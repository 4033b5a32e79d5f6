/*
 * Drives the home screen through Robolectric: each test builds the activity, clicks its views, and
 * checks the navigation destination, view visibility, preference values, started activities and
 * services, dialogs and log output that follow. The home helper writes the first-run flag before
 * building the activity, so most tests start past the guide. The extension properties read the
 * current destination, the next started intent and the bubble toggle. Preferences and
 * remote-config defaults are written before the activity is built, then read back after the click.
 * Service queues are drained first, so only starts and stops caused by the step under test are
 * seen.
 */
package evbetra.app.reloudly

import android.app.*
import android.content.DialogInterface
import android.media.AudioManager
import android.os.*
import android.provider.Settings
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import com.example.lightningedge.EdgeService
import com.example.lightningedge.utils.SharePref
import com.mankirat.approck.lib.activity.SubsActivity
import evbetra.app.reloudly.activities.NewHomeActivity
import evbetra.app.reloudly.bottomsheet.PermissionBottomSheet
import evbetra.app.speakerlouder90.*
import evbetra.app.speakerlouder90.activities.*
import evbetra.app.speakerlouder90.music_player.PlayerService
import evbetra.app.speakerlouder90.util.*
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    // Lazy, so it is made from the current test's application on first use; JUnit builds a fresh
    // test instance for every test.
    private val prefs by lazy { SharedPrefManager(app) }
    // A getter, so each read goes back to ApplicationGlobal.instance instead of keeping one config
    // object.
    private val config get() = ApplicationGlobal.instance.firebaseRemoteConfig

    // With guideSeen true, is_first_install is stored false before the build, so the guide is
    // expected hidden. setup() takes the activity through create, start and resume, and returns
    // the controller for later lifecycle calls.
    private fun home(guideSeen: Boolean = true) = run {
        if (guideSeen) prefs.putBoolean("is_first_install", false)
        Robolectric.buildActivity(NewHomeActivity::class.java).setup()
    }

    private val NewHomeActivity.destination get() = navController.currentDestination?.id
    // nextStartedActivity removes the intent it returns from the shadow's queue, so each read
    // yields the next start, or null when none is left.
    private val NewHomeActivity.started get() = shadowOf(this).nextStartedActivity
    private val NewHomeActivity.bubble get() = binding.floatButtonContainer.btnFloatingBubble

    // Clicks a dialog button, then drains the main looper so work posted by the click has run
    // before the caller asserts.
    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Sets the overlay flag through ShadowSettings and the usage-stats app-op for this uid and
    // package through the AppOpsManager shadow; MODE_IGNORED is used for denied.
    private fun grant(overlay: Boolean, usage: Boolean) {
        ShadowSettings.setCanDrawOverlays(overlay)
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName,
            if (usage) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED,
        )
    }

    @Test
    fun launcherOpensHomeOnTheEqualizer() {
        // StartActivity is expected to finish after forwarding; its started intent then builds the
        // home activity, so the real launch path is followed.
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertTrue(start.isFinishing)
        val home = Robolectric.buildActivity(NewHomeActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        assertEquals(R.id.eqHolderFragment, home.destination)
        assertEquals("Equalizer", home.binding.currentScreen.text)
    }

    @Test
    fun firstRunGuideTakesFourSteps() {
        // guideSeen is false, so the flag is not pre-written and the guide is expected on screen.
        val b = home(guideSeen = false).get().binding
        assertEquals(View.VISIBLE, b.clUserGuide.visibility)
        // Each click moves the guide one step: the button reads Next on steps two and three and
        // Finish on step four. The click after the loop closes it.
        val steps = listOf(b.clBubbleGuideTwo to "Next", b.clBubbleGuideThree to "Next", b.clBubbleGuideFour to "Finish")
        for ((step, label) in steps) {
            b.btnNext.performClick()
            assertEquals(View.VISIBLE, step.visibility)
            assertEquals(label, b.btnNext.text)
        }
        b.btnNext.performClick()
        assertEquals(View.GONE, b.clUserGuide.visibility)
        // getBoolean's default is true only for is_first_install, so false there proves the key
        // was written, not left absent. Expected in key order: false, false, true.
        assertEquals(listOf(false, false, true), listOf("is_first_install", "is_first_time_open", "is_tutorial_finished").map { prefs.getBoolean(it, it == "is_first_install") })
        // A second activity built without pre-marking still hides the guide, so the finished state
        // is read back from preferences.
        assertEquals(View.GONE, home(guideSeen = false).get().binding.clUserGuide.visibility)
    }

    @Test
    fun tabsNavigateRetitleAndHighlight() {
        val home = home().get()
        val b = home.binding
        // Tabs and destinations pair by index; the music tab leads to videoFragmentNew.
        val tabs = listOf(b.eqHolderFragment, b.musicFragmentNew, b.cleanerFragmentNew, b.edgeLightning)
        val destinations = listOf(R.id.eqHolderFragment, R.id.videoFragmentNew, R.id.cleanFragmentNew, R.id.edgeLightningFragment)
        // Visits music, cleaner and edge, then returns to the equalizer, so the first tab is
        // checked after being left and not only at start.
        for (i in listOf(1, 2, 3, 0)) {
            tabs[i].performClick()
            // Navigation completes through posted work, so the looper is polled until the
            // destination matches.
            waitFor { home.destination == destinations[i] }
            assertEquals(tabs[i].text, b.currentScreen.text)
            // Exactly one tab is selected: for i = 2 the expected list is false, false, true,
            // false.
            assertEquals(tabs.indices.map { it == i }, tabs.map { it.isSelected })
        }
        assertTrue(prefs.getBoolean("is_fragment_navigated", false))
        // Advances the main looper clock by one second before the last click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        b.eqHolderFragment.performClick()
        // waitFor { true } returns after a single idle, which is enough to run the posted
        // navigation.
        waitFor { true }
        // After returning to the equalizer, the edge screen is expected as the entry just below it
        // on the back stack.
        assertEquals(R.id.edgeLightningFragment, home.navController.previousBackStackEntry?.destination?.id)
    }

    @Test
    fun backReturnsToEqualizerThenAsksToExit() {
        val home = home().get()
        home.binding.musicFragmentNew.performClick()
        waitFor { home.destination == R.id.videoFragmentNew }
        // Back from music is expected to land on the equalizer; the next back, from the equalizer,
        // opens the exit dialog.
        home.onBackPressedDispatcher.onBackPressed()
        waitFor { home.destination == R.id.eqHolderFragment }
        home.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The ad frame inside the exit dialog is expected to hold no child views.
        assertEquals(0, dialog.findViewById<FrameLayout>(R.id.flAdMob)!!.childCount)
        // Negative closes the dialog and leaves the activity running.
        dialog.press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialog.isShowing || home.isFinishing)
        // show() reopens the same dialog so each button can be pressed in turn: neutral opens the
        // store page for this package, positive finishes the activity.
        dialog.show()
        dialog.press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("market://details?id=${app.packageName}", home.started.dataString)
        dialog.show()
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(home.isFinishing)
    }

    @Test
    fun settingsButtonOpensTheSettingsScreen() {
        val home = home().get()
        home.binding.btnSetting.performClick()
        val intent = home.started
        assertEquals(SettingActivity::class.java.name, intent.component?.className)
        // SettingActivity is built from the captured intent; its first content child is cast to
        // TextView and read as the title.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        assertEquals("Settings", settings.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { it as TextView }.text)
    }

    @Test
    fun updateCheckAsksPlayWhenDue() {
        // Clears the log, optionally stores a last-check time, builds a home, and reports whether
        // anything was logged under PlayCore, which is taken as the sign that a check ran.
        fun asks(stored: Long?): Boolean {
            ShadowLog.clear()
            stored?.let { prefs.putLong("is_update_available", it) }
            home()
            return ShadowLog.getLogsForTag("PlayCore").isNotEmpty()
        }
        // Nothing stored: the check runs and the key is then written. Long.MAX_VALUE keeps the
        // check from being due; 0 makes it due again.
        assertTrue(asks(null))
        assertTrue(prefs.contains("is_update_available"))
        assertFalse(asks(Long.MAX_VALUE))
        assertTrue(asks(0))
        // A cancelled result for UpdateManager's request code is expected to be logged under its
        // TAG.
        shadowOf(home().get()).callOnActivityResult(UpdateManager.REQUEST_CODE, Activity.RESULT_CANCELED, null)
        assertTrue(ShadowLog.getLogsForTag(UpdateManager.TAG).isNotEmpty())
    }

    @Test
    fun premiumHidesTheAds() {
        val controller = home()
        val b = controller.get().binding
        // The ad frame is forced visible first, so finding it GONE after resume shows premium hid
        // it.
        val ad = controller.get().findViewById<View>(R.id.flAdMob).apply { visibility = View.VISIBLE }
        // inAppSubs is set directly, and a pause/resume cycle follows so the activity reads it
        // again.
        BaseActivity.inAppSubs!!.isPremium = true
        controller.pause().resume()
        // Remove-ads is expected INVISIBLE, unlike the three ad containers, which are GONE.
        assertEquals(View.INVISIBLE, b.btnRemoveAds.visibility)
        assertEquals(List(3) { View.GONE }, listOf(b.flFullScreenNative.visibility, b.rlAds.visibility, ad.visibility))
        BaseActivity.inAppSubs!!.isPremium = false
        controller.pause().resume()
        assertEquals(View.VISIBLE, b.btnRemoveAds.visibility)
    }

    @Test
    fun resumePauseAndDestroy() {
        ShadowSettings.setCanDrawOverlays(true)
        val controller = home()
        val b = controller.get().binding
        // Edge lighting is enabled, and earlier starts are drained on the next line. This leaves
        // only the start made by this resume in the queue.
        val edge = SharePref(app).apply { setEnable(true) }
        startedServices()
        controller.pause().resume()
        // startedTheme calls single(), so exactly one service may start on this resume, and its
        // THEME extra must equal the saved theme.
        assertEquals(edge.themeModel, startedTheme())
        b.flFullScreenNative.visibility = View.VISIBLE
        // Pausing is expected to hide a full-screen native view that was made visible.
        controller.pause()
        assertEquals(View.GONE, b.flFullScreenNative.visibility)
        edge.setEnable(false)
        // Drains earlier stops so the following resume's stop of EdgeService is the only one read.
        stoppedServices()
        controller.resume()
        assertEquals(EdgeService::class.java.name, stoppedServices().single().component?.className)
        StartActivity.tabCountEnable = true
        // Full teardown is expected to stop PlayerService last and to reset tabCountEnable.
        controller.pause().stop().destroy()
        assertEquals(PlayerService::class.java.name, stoppedServices().last().component?.className)
        assertFalse(StartActivity.tabCountEnable)
    }

    @Test
    fun bubbleTogglesWithTheVolume() {
        grant(overlay = true, usage = true)
        // Music volume 7 with no flags; the overlay is later expected to show "7".
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        val controller = home()
        val button = controller.get().bubble
        // Drains earlier starts so the bubble service's start is the only one queued.
        startedServices()
        button.performClick()
        assertTrue(prefs.getBoolean("floating_widget_state", false))
        assertFalse(button.isChecked)
        // Robolectric does not run started services, so BubbleService is built from the queued
        // intent; startCommand(0, 1) passes flags 0 and start id 1.
        val service = Robolectric.buildService(BubbleService::class.java, startedServices().single()).create().startCommand(0, 1)
        assertEquals("7", overlays<TextView>().single().text)
        controller.pause().resume()
        assertTrue(button.isChecked)
        // The second click turns the bubble off: the preference is false, the toggle unchecked,
        // and the service stops itself.
        button.performClick()
        assertFalse(prefs.getBoolean("floating_widget_state", true) || button.isChecked)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        // Destroying the service is expected to remove its overlay view from the window manager.
        service.destroy()
        assertTrue(overlays<TextView>().isEmpty())
    }

    @Test
    fun permissionSheetAsksForEach() {
        grant(overlay = false, usage = false)
        val home = home().get()
        // Two clicks with both permissions denied must show one sheet, not two stacked dialogs.
        repeat(2) { home.bubble.performClick() }
        assertFalse(home.bubble.isChecked)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val sheet = ShadowDialog.getLatestDialog() as PermissionBottomSheet
        fun view(id: Int) = sheet.findViewById<View>(id)!!
        view(R.id.btnOverlay).performClick()
        val overlayPage = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayPage.action)
        assertEquals("package:${app.packageName}", overlayPage.dataString)
        assertFalse(view(R.id.ivOverlayGranted).isShown)
        // The permission is granted before the result is delivered, so the sheet's refresh on
        // result sees it and shows the tick.
        grant(overlay = true, usage = false)
        shadowOf(home).receiveResult(overlayPage, Activity.RESULT_OK, null)
        assertTrue(view(R.id.ivOverlayGranted).isShown)
        view(R.id.btnUsage).performClick()
        val usagePage = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usagePage.action)
        // Returning from the usage page is expected to close the sheet.
        shadowOf(home).receiveResult(usagePage, Activity.RESULT_OK, null)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun removeAdsSellsNothing() {
        // The default is set before the build so the activity reads yearly when the button is
        // clicked.
        config.setDefaultsAsync(mapOf("selected_subs" to "yearly"))
        val home = home().get()
        home.binding.btnRemoveAds.performClick()
        assertEquals("yearly", SubsActivity.selected)
        assertEquals(SubsActivity::class.java.name, home.started.component?.className)
    }

    @Test
    fun crossPromoOpensTheConfiguredLink() {
        // The link is set before the build; the click is expected to log click_promo_button and
        // open exactly this address.
        config.setDefaultsAsync(mapOf("floating_button_link" to "https://example.org/app"))
        val home = home().get()
        home.binding.ivCrossPromo.performClick()
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { "click_promo_button" in it.msg })
        assertEquals("https://example.org/app", home.started.dataString)
    }
}
