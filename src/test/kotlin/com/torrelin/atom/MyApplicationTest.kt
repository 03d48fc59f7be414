/*
 * Checks what MyApplication does at start and stop: a stored performance score within 0 to 100,
 * serif as the app typeface and a saved language tag restored by initSdks. It also checks that a
 * locale change is stored and reloads the models, that the font scale is pinned at 1, and that
 * onTerminate closes the link and stops FrequencyController.
 */
package com.torrelin.atom

import android.content.res.Configuration
import android.graphics.Typeface
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.AppEnv
import unnamed.DeviceStandIn
import unnamed.FrequencyController
import unnamed.ModelManager
import unnamed.PerformanceStore
import unnamed.SharedPrefs

class MyApplicationTest : AppTest() {
    private val app get() = activity.application as MyApplication

    @Test
    fun startStoresAScoreRestoresTheLanguageAndReplacesSerif() {
        assertTrue(PerformanceStore.getScore() in 0..100)
        assertSame(AppEnv.getAppTypeface(), Typeface.SERIF)

        SharedPrefs.getInstance().putString("key_system_language", "de-DE")
        app.initSdks()
        assertEquals("de-DE", AppEnv.getLanguageTag())
    }

    @Test
    fun anotherLanguageTagIsStoredAndAnotherLanguageReloadsTheModels() {
        // A known tag and locale are set first, so the Polish locale below counts as a change.
        AppEnv.setLanguageTag("en-US")
        AppEnv.setSystemLocale(Locale.US)
        // Releasing the models first means the context check at the end can only pass if the
        // configuration change loads them again.
        ModelManager.getInstance().release()
        app.onConfigurationChanged(Configuration(app.resources.configuration).apply { setLocale(Locale("pl", "PL")) })

        assertEquals("pl-PL", SharedPrefs.getInstance().getString("key_system_language", null))
        assertEquals("pl-PL", AppEnv.getLanguageTag())
        assertFalse(FrequencyController.running)
        assertEquals("pl", AppEnv.getSystemLocale()?.language)
        assertSame(app, ModelManager.getInstance().context)
    }

    @Test
    fun fontScaleStaysOne() {
        val base = app.baseContext.resources
        base.updateConfiguration(Configuration(base.configuration).apply { fontScale = 1.3f }, base.displayMetrics)
        assertEquals(1.3f, base.configuration.fontScale)
        // The base context's resources take 1.3 while the app's own stay at 1, so the app's
        // resources don't follow the base font scale.
        assertEquals(1f, app.resources.configuration.fontScale)
    }

    @Test
    fun terminateReleasesWhatStartStarted() {
        app.onTerminate()
        assertFalse(DeviceStandIn.isOpen())
        assertFalse(FrequencyController.running)
    }
}
