/*
 * Builds KernelActivity through its full start and sets debugVisible so the debug panel appears.
 * It then forces a layout at a fixed phone-sized screen and prints each view, indented by depth,
 * with its class, resource id name and text.
 */
package com.torrelin.atom

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrelin.atom.activitys.KernelActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's start: boots the app, opens KernelActivity, shows the debug panel and prints the screen. */
@RunWith(RobolectricTestRunner::class)
class AppLaunch {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(KernelActivity::class.java).setup().get()
        activity.debugVisible.value = true
        // Draining the main looper lets work queued by the debugVisible change run before the tree
        // is measured.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("SCREEN of " + activity.javaClass.name + " (app " + activity.application.javaClass.name + ")")
        dump(root, 1)
    }

    private fun dump(v: View, depth: Int) {
        val text = if (v is TextView) " text=\"" + v.text + "\"" else ""
        // Ids without a resource entry make the lookup throw, and such views print with no id.
        val id = if (v.id != View.NO_ID) try { " id=" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
