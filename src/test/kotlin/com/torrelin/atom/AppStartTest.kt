/*
 * Checks that the manifest's application class is the one AppEnv holds and that the opened
 * activity is tracked. It then walks the debug panel through show, hide on false, show again and
 * hide on null.
 */
package com.torrelin.atom

import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.ActivityLifecycleTracker
import unnamed.AppEnv

class AppStartTest : AppTest() {
    @Test
    fun appStartsFromItsManifestAndOpensKernelActivity() {
        assertTrue(activity.application is MyApplication)
        assertSame(activity.application, AppEnv.getApplication())
        assertTrue(activity in ActivityLifecycleTracker.activities)
    }

    @Test
    fun debugPanelShowsIsReusedAndGoes() {
        val container = activity.findViewById<ViewGroup>(R.id.fl_debug)
        assertNull(activity.debugFragment)
        tap(activity.findViewById(R.id.btn_debug))
        val panel = activity.debugFragment!!
        assertTrue(panel.isAdded)
        assertEquals(panel.requireView(), container.getChildAt(0))

        activity.debugVisible.value = false
        idle()
        assertFalse(panel.isAdded)
        assertEquals(0, container.childCount)

        activity.debugVisible.value = true
        idle()
        // The same fragment object returns, so hiding keeps the instance instead of dropping it.
        assertSame(panel, activity.debugFragment)
        assertTrue(panel.isAdded)

        // Null hides the panel just as false does.
        activity.debugVisible.value = null
        idle()
        assertFalse(panel.isAdded)
    }
}
