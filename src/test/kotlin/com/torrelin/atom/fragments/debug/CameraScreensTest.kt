/*
 * Drives the camera debug screens through DeviceStandIn. The Kamera screen turns typed fields into
 * a packet and shows log and temperature reports. For each DebugMode, the definition screen's
 * light and dark tests send setMode and wait for the mode to be reported and a second to pass.
 * They then send a correction request and move on when a result arrives or a timeout runs out.
 */
package com.torrelin.atom.fragments.debug

import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torrelin.atom.AppTest
import com.torrelin.resource.R
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.CameraLogMessage
import unnamed.DebugMode
import unnamed.DefectTestResult
import unnamed.DeviceInfo
import unnamed.DeviceStandIn
import unnamed.DeviceType
import unnamed.TemperatureInfo

class CameraScreensTest : AppTest() {
    /**
     * Moves the main looper's clock forward, firing delayed work due in that span.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun cameraSendsPacketsAndShowsItsLogAndTemperatures() {
        val camera = open<DebugCameraFragment>("Kamera")
        with(camera.mBind) {
            etCmd1.setText("5")
            etData1.setText("ab")
            tap(btnSend1)
            // The command byte comes first, then the data text as its ASCII bytes: "ab" gives
            // 0x61, 0x62.
            assertArrayEquals(byteArrayOf(5, 0x61, 0x62), DeviceStandIn.sent("cameraDebug").single() as ByteArray)
            tap(btnClear1)
            assertEquals("", etCmd1.text.toString() + etData1.text)

            report("cameraLog", CameraLogMessage("sensor ok"))
            // Only the text after the " : " separator is checked.
            assertTrue(tvLog.text.endsWith(" : sensor ok"))
            report("temperature970", TemperatureInfo(41.7f))
            // 41.7 shows as 41, so the fraction is dropped.
            assertEquals("Temperatura 970: 41", tv970Temp.text.toString())
        }
    }

    /**
     * With no device reported, the runs step through DebugMode.entries; the camera is marked ready
     * and the starting mode set before the screen opens.
     */
    private fun openDefine(mode: DebugMode): DebugCameraDefineFragment {
        report("currentDevice", null)
        report("isCameraReady", true)
        report("currentMode", mode)
        return open("Definicja kamery")
    }

    private fun rows(define: DebugCameraDefineFragment): List<TextView> {
        val list = define.mBind.recyclerView
        // Rows exist as children only after measure and layout, here into a tall 5000 px area.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(com.torrelin.atom.R.id.text) }
    }

    @Test
    fun brightFieldRunsOverEveryModeAndPasses() {
        val define = openDefine(DebugMode.THIRD)
        tap(define.mBind.btnLight)
        for (mode in DebugMode.entries) {
            assertEquals(mode.code, DeviceStandIn.sent("setMode").last())
            report("currentMode", mode)
            advance(1000)
            // One more dpcCorrection goes out per mode: the first mode's request makes the count
            // 1, the second 2, and so on.
            assertEquals(mode.ordinal + 1, DeviceStandIn.sent("dpcCorrection").size)
            report("dpcCorrection", DefectTestResult(true, 2))
        }
        assertEquals("PASS", define.mBind.tvLightResult.text.toString())
        val passed = rows(define).first { it.text.contains("POWODZENIE") }
        assertEquals(ContextCompat.getColor(activity, R.color.green), passed.currentTextColor)
    }

    @Test
    fun fpnOnlyRunSwitchesToTheFirstModeAndATimeoutFails() {
        val define = openDefine(DebugMode.SECOND)
        tap(define.mBind.tvFpn)
        tap(define.mBind.btnDark)
        // The FPN-only run switches only to FIRST, though the screen started in SECOND.
        assertEquals(listOf<Any?>(DebugMode.FIRST.code), DeviceStandIn.sent("setMode"))
        report("currentMode", DebugMode.FIRST)
        advance(1000)
        assertEquals(1, DeviceStandIn.sent("fpnCorrection").size)

        // No answer within 120 s marks the row as timed out in red and sets the camera back to the
        // starting mode.
        advance(120_000)
        val failed = rows(define).first { it.text.contains("przekroczony czas") }
        assertEquals(ContextCompat.getColor(activity, R.color.red), failed.currentTextColor)
        assertEquals(DebugMode.SECOND.code, DeviceStandIn.sent("setMode").last())
    }

    @Test
    fun whiteOnlyRunGoesFromModeToModeWithoutFpn() {
        val define = openDefine(DebugMode.FIRST)
        tap(define.mBind.tvBadPoint)
        tap(define.mBind.btnDark)
        // The run starts already in FIRST, so no setMode goes out for it, and the reported result
        // moves the run straight to SECOND.
        report("dpcCorrection", DefectTestResult(true, 0))
        assertEquals(listOf<Any?>(DebugMode.SECOND.code), DeviceStandIn.sent("setMode"))
        report("currentMode", DebugMode.SECOND)
        advance(1000)
        // Sixty seconds with no result are enough for the run to give up on SECOND and move to
        // THIRD.
        advance(60_000)
        assertEquals(DebugMode.THIRD.code, DeviceStandIn.sent("setMode").last())
        report("currentMode", DebugMode.THIRD)
        advance(1000)
        report("dpcCorrection", DefectTestResult(true, 0))
        assertTrue(DeviceStandIn.sent("fpnCorrection").isEmpty())
        // One mode without a result makes the dark run FAIL, and the light button is enabled again
        // once the run ends.
        assertEquals("FAIL", define.mBind.tvDarkResult.text.toString())
        assertTrue(define.mBind.btnLight.isEnabled)
    }

    @Test
    fun atom3TakesItsModesFromTheCamera() {
        report("currentDevice", DeviceInfo(DeviceType.ATOM3))
        report("isCameraReady", true)
        report("currentMode", DebugMode.FIRST)
        val define = open<DebugCameraDefineFragment>("Definicja kamery")
        // Opening the screen on an ATOM3 asks for deviceInfo once, with no payload.
        assertEquals(listOf<Any?>(null), DeviceStandIn.sent("deviceInfo"))
        tap(define.mBind.btnLight)
        // Before the list arrives, a run can't start and an error toast is shown.
        assertTrue(toast()!!.startsWith("Nie udało się pobrać danych kamery"))

        // With the camera's list, even an FPN-only run starts from the list's first mode.
        report("deviceInfo", mutableListOf(DebugMode.SECOND, DebugMode.THIRD))
        tap(define.mBind.tvFpn)
        tap(define.mBind.btnDark)
        // No fpnCorrection goes out yet, because the camera must first report that it is in
        // SECOND.
        assertTrue(DeviceStandIn.sent("fpnCorrection").isEmpty())
        assertEquals(listOf<Any?>(DebugMode.SECOND.code), DeviceStandIn.sent("setMode"))
    }
}
