/*
 * Before each test this waits for DeviceStandIn to report an open link, empties its record of sent
 * messages and builds KernelActivity. After each test it tears the activity down and resets the
 * link and Firebase. The helpers drain the main looper after every action, so a test can assert
 * right after a tap or a report.
 */
package com.torrelin.atom

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.firebase.FirebaseApp
import com.torrelin.atom.activitys.KernelActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import unnamed.DeviceStandIn

/** Starts the app from its manifest and opens KernelActivity; screens open through the debug panel. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<KernelActivity>
    /**
     * Read through the controller on each access, so it is valid only after startApp has run.
     */
    val activity: KernelActivity get() = controller.get()

    @Before
    fun startApp() {
        // initSdks runs on its own thread; LinkManager.init near its end opens the link.
        val deadline = System.currentTimeMillis() + 20_000
        // Polls every 10 ms; the check below fails the test if the 20 second deadline passes with
        // the link still shut.
        while (!DeviceStandIn.isOpen() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        check(DeviceStandIn.isOpen()) { "the app did not start" }
        // Emptied so each test's sent lists hold only what that test caused.
        DeviceStandIn.sent.clear()
        controller = Robolectric.buildActivity(KernelActivity::class.java).setup()
    }

    @After
    fun stopApp() {
        controller.pause().stop().destroy()
        DeviceStandIn.connect(rc = false, drone = false)
        DeviceStandIn.close()
        FirebaseApp.clearInstancesForTest()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Shows the debug panel and taps the button of the screen named [label]. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> open(label: String): T {
        activity.debugVisible.value = true
        idle()
        val panel = activity.debugFragment!!
        val buttons = panel.requireView().findViewById<LinearLayout>(R.id.debug_buttons)
        (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.first { it.text == label }.performClick()
        idle()
        // The cast is unchecked, so a wrong T only fails where the caller uses the result.
        return panel.childFragmentManager.findFragmentById(R.id.debug_content) as T
    }

    fun report(key: String, value: Any?) {
        DeviceStandIn.report(key, value)
        idle()
    }

    fun tap(view: View) {
        view.performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
