/*
 * Exercises library code: FlightRevSetting read from a byte frame, its defaults and clone,
 * CountryCodeBus's fixed country, and ContextUtils' unit conversion, clipboard copy and file
 * provider authority.
 */
package com.torrelin.atom

import android.content.ClipboardManager
import android.content.Context
import com.torrelin.map.bean.CountryCodeBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import unnamed.ContextUtils.copyToClipboard
import unnamed.ContextUtils.dpToPx
import unnamed.ContextUtils.dpToPxFloat
import unnamed.ContextUtils.getFileProviderAuthority
import unnamed.ContextUtils.pxToDp
import unnamed.FlightRevSetting
import unnamed.LostActionType
import unnamed.RockerMode
import unnamed.SpeedMode

class LibraryTest : AppTest() {
    /**
     * Two-byte fields are little-endian: 0x20, 0x03 gives 0x0320 = 800 and 0xF4, 0x01 gives 0x01F4
     * = 500.
     */
    private val frame = byteArrayOf(
        9, 9, // bytes before the frame
        0x21, 0, 1, 0, // head: command 0x21, sequence 1, result 0
        0x20, 0x03, // limit height 800
        0xF4.toByte(), 0x01, // limit distance 500
        0x78, 0, // return height 120
        1, 2, 2, 0, // beginner mode, stick mode, lost-link action, speed mode
        10, 20, 0xF0.toByte(), 40, // sticks
    )

    @Test
    fun flightSettingsParseFromAFrame() {
        val setting = FlightRevSetting()
        val rocker = setting.rocker
        // Offset 2 skips the two leading bytes, and length frame.size - 2 = 20 covers the rest.
        setting.parse(frame, 2, frame.size - 2)
        assertEquals(800, setting.limitHeight)
        assertEquals(500, setting.limitDistance)
        assertEquals(120, setting.returnHeight)
        assertTrue(setting.beginnerModeOpen)
        assertEquals(RockerMode.CHINESE_HANDS, setting.rockerMode)
        assertEquals(LostActionType.LAND, setting.lostAction)
        assertEquals(SpeedMode.SPEED_LOW, setting.speedMode)
        assertTrue(setting.isSuccess())
        // parse fills the existing rocker object rather than replacing it.
        assertSame(rocker, setting.rocker)
        // 0xF0 is -16 as a signed byte but reads back as 240, so the stick bytes are taken
        // unsigned.
        assertEquals(listOf(10, 20, 240, 40), with(rocker) { listOf(leftRockerVertical, leftRockerHorizontal, rightRockerVertical, rightRockerHorizontal) })

        // Index 5 is the head's result byte (offset 2 plus 3); a result of 3 makes the parse
        // report failure.
        frame[5] = 3
        // frame is a field, and JUnit builds a fresh test object for each test, so this change
        // stays within this test.
        FlightRevSetting().apply { parse(frame, 2, frame.size - 2) }.let { assertFalse(it.isSuccess()) }
    }

    @Test
    fun flightSettingsDefaultsAndClone() {
        // applyDefaults sets 800, 500 and 120 even with the speed mode high.
        val setting = FlightRevSetting().apply { speedMode = SpeedMode.SPEED_HIGH; applyDefaults() }
        assertEquals(listOf(800, 500, 120), listOf(setting.limitHeight, setting.limitDistance, setting.returnHeight))
        // The low-speed defaults cut the distance to 30 and switch the speed mode itself to low.
        setting.applyLowSpeedDefaults()
        assertEquals(30, setting.limitDistance)
        assertEquals(SpeedMode.SPEED_LOW, setting.speedMode)

        val copy = setting.clone()
        assertNotSame(setting, copy)
        assertEquals(setting.toString(), copy.toString())
        // Changing the copy leaves the original at 800, so the clone holds its own fields.
        copy.limitHeight = 100
        assertEquals(800, setting.limitHeight)
    }

    @Test
    fun countryCodeBusIsAlwaysUs() {
        // Whatever code is passed, countryCode reads "US". Buses built with different codes but
        // the same flag are therefore equal, while a different flag makes them unequal, and copy
        // with "KR" still yields "US".
        val bus = CountryCodeBus("JP", true)
        assertEquals("US", bus.countryCode)
        assertEquals(CountryCodeBus("DE", true), bus)
        assertFalse(CountryCodeBus("US", false) == bus)
        assertEquals("US", bus.copy(countryCode = "KR").component1())
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun contextUtilsConvertAndCopy() {
        // hdpi is 1.5 px per dp, so 3 dp is 4.5 px, expected here as 5.
        assertEquals(5, activity.dpToPx(3))
        assertEquals(20f, activity.pxToDp(activity.dpToPxFloat(20f)))
        activity.copyToClipboard("SN-1")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("SN-1", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("com.raveyos.potensiceve.fileprovider", activity.getFileProviderAuthority())
    }
}
