package com.torrelin.atom.fragments.debug

import com.torrelin.atom.AppTest
import com.torrelin.protocol.data.send.entity.CountryFreqBand
import com.torrelin.protocol.data.send.entity.FpvDebugSettingInfo
import com.torrelin.protocol.data.send.entity.FpvWorkFreq
import com.torrelin.protocol.data.send.entity.WorkBandWidth
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.Attitude
import unnamed.BandStatus
import unnamed.DeviceStandIn
import unnamed.DroneStatus
import unnamed.PerformanceStore
import unnamed.PreviewPosition

class FlightScreensTest : AppTest() {
    @Test
    fun fcSendsTheDebugModeAndShowsTheAttitude() {
        val fc = open<DebugFcFragment>("FC")
        tap(fc.mBind.btnDebugCommand)
        assertEquals(listOf<Any?>(1), DeviceStandIn.sent("debugMode"))

        // Attitude's first value appears as pitch and its third as wind speed in m/s, with 3f
        // shown as 3.0.
        report("attitude", Attitude(1.5f, -2f, 3f, 0.5f))
        assertEquals("Kąt pochylenia:1.5", fc.mBind.tvPitch.text.toString())
        assertEquals("Prędkość wiatru:3.0m/s", fc.mBind.tvWindSpeed.text.toString())

        // Only the first flag is true, and the gyro temperature line reports it as present.
        report("droneStatus", DroneStatus(true, false, false, false, false, false))
        assertEquals("Przesunięcie temperatury żyroskopu: Występuje", fc.mBind.tvGyroTemp.text.toString())
    }

    @Test
    fun fpv2SendsSettingsBandWidthCommandsAndTogglesTheFactoryMode() {
        val fpv2 = open<DebugFpv2Fragment>("FPV2")
        assertArrayEquals(byteArrayOf(0), DeviceStandIn.sent("fpvInit").single() as ByteArray)
        with(fpv2.mBind) {
            // The expected settings record carries the 12 from the first field but not the 200
            // typed into the second, and its third value is 1 after the switch tap.
            tap(swParam2)
            etParam1.setText("12")
            etParam2.setText("200")
            tap(btnSend)
            assertEquals(FpvDebugSettingInfo(1, 0, 1, 12, 0, 0), DeviceStandIn.sent("fpvSettings").single())

            // With the bandwidth field empty the tap sends nothing, and 3 is then sent as
            // WorkBandWidth(0, 3).
            tap(btnSendBandWidth)
            assertTrue(DeviceStandIn.sent("bandWidth").isEmpty())
            etBandWidth.setText("3")
            tap(btnSendBandWidth)
            assertEquals(WorkBandWidth(0, 3), DeviceStandIn.sent("bandWidth").single())

            // Non-hex text sends nothing, while mixed-case hex is read two digits per byte: 0a
            // gives 10 and 0B gives 11.
            etRawCommand.setText("zz")
            tap(tvSendFpvCmd)
            assertTrue(DeviceStandIn.sent("fpvCommand").isEmpty())
            etRawCommand.setText("0a0B")
            tap(tvSendFpvCmd)
            assertArrayEquals(byteArrayOf(10, 11), DeviceStandIn.sent("fpvCommand").single() as ByteArray)

            // A reported factory mode of true makes the button offer to switch it off, and the tap
            // sends false.
            report("factoryFlyMode", true)
            assertEquals("Wyłącz fabryczny tryb lotu", btnSetFactoryFlyMode.text.toString())
            tap(btnSetFactoryFlyMode)
            assertEquals(listOf<Any?>(false), DeviceStandIn.sent("factoryFlyMode"))
        }
    }

    @Test
    fun fpv3ScansWhileOpenSetsTheWorkFrequencyAndShowsTheBand() {
        val fpv3 = open<DebugFpv3Fragment>("FPV3")
        assertEquals(listOf<Any?>(true), DeviceStandIn.sent("bandScanEnable"))

        // The third selector child stands for 5G and is marked selected after the tap.
        tap(fpv3.mBind.freqSelector.getChildAt(2))
        assertEquals(listOf<Any?>(FpvWorkFreq.FREQ_5G), DeviceStandIn.sent("workFreq"))
        assertTrue(fpv3.mBind.freqSelector.getChildAt(2).isSelected)

        // The noise array holds 0 to 15, and the expected 5G noise of 15 is its last entry.
        report("bandStatus", BandStatus("5.8G", 5745, 7, 30, 20, CountryFreqBand.DualBand, IntArray(16) { it }))
        assertEquals("cur_freq: 5745", fpv3.mBind.curFreqText.text.toString())
        assertEquals("Dwa pasma", fpv3.mBind.bandTypeText.text.toString())
        assertEquals("rx_5g_noice: 15", fpv3.mBind.rx5gNoiseText.text.toString())

        // Hiding the debug views sends the scan disable, so scanning runs only while the screen is
        // visible.
        activity.debugVisible.value = false
        idle()
        assertEquals(listOf<Any?>(true, false), DeviceStandIn.sent("bandScanEnable"))
    }

    @Test
    fun runningScoreShowsTheStoredScoreWithBothDecoders() {
        PerformanceStore.setScore(70)
        report("previewPosition", PreviewPosition(1920, 1080))
        val score = open<DebugRunningScoreFragment>("Wynik wydajności")
        // The hardware decoder line takes the reported 1920x1080 preview size, while the software
        // decoder line expected here is 1280x720 with no report behind it.
        assertEquals(
            "Wynik wydajności: 70 \nParametry dekodera sprzętowego:\n" +
                "rozdzielczość: 1920x1080, klatki: 30 fps, przepływność: 8000 kbps \n" +
                "Parametry dekodera programowego:\nrozdzielczość: 1280x720, klatki: 24 fps, przepływność: 2000 kbps",
            score.mBind.scoreText.text.toString()
        )
        assertEquals("Bieżąca rozdzielczość: 1920x1080", score.mBind.resolutionText.text.toString())

        // A screen that was left no longer follows the stream's refresh mode.
        open<DebugFcFragment>("FC")
        // No assertion follows: the report only has to pass without error after the score screen
        // was left.
        report("intraRefresh", true)
    }
}
