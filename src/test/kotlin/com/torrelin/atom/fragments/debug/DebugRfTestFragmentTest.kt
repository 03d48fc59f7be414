package com.torrelin.atom.fragments.debug

import com.baselib.log.LocalFileManager
import com.torrelin.atom.AppTest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.DeviceStandIn
import unnamed.FcDeviceInfo
import unnamed.RfSideValues
import unnamed.RfValues
import unnamed.SerialInfo

class DebugRfTestFragmentTest : AppTest() {
    /**
     * RC and FC ranges of 0 to 100 are set so that the sample gains below are judged against known
     * bounds.
     */
    private fun openWithLimits(): DebugRfTestFragment {
        val rf = open<DebugRfTestFragment>("Test RF")
        with(rf.mBind) {
            for ((field, limit) in listOf(etRcMin to "0", etRcMax to "100", etFcMin to "0", etFcMax to "100")) field.setText(limit)
        }
        return rf
    }

    /** Opens the screen with the link up and both serials known. */
    private fun openReadyToTest(): DebugRfTestFragment {
        DeviceStandIn.connect(rc = true, drone = true)
        val rf = openWithLimits()
        report("serialSelected", SerialInfo("RC-1"))
        report("fcDevice", FcDeviceInfo("FC-1"))
        return rf
    }

    /** Starts a test, samples before and after its 3 s, and gives the result file's last line. */
    private fun runTest(rf: DebugRfTestFragment, fcGain: Int): String {
        // Counting the file's lines before the tap lets the wait below tell a new record from an
        // old one.
        val file = File(LocalFileManager.instance.getStorage(), "Test RF.txt")
        val linesBefore = if (file.exists()) file.readLines().size else 0
        tap(rf.mBind.btnSave)
        val sample = RfValues(RfSideValues(50, 60, 360), RfSideValues(fcGain, 40, 360, 7))
        report("rfValues", sample)
        // The second sample is reported only after the three-second window has passed.
        Thread.sleep(3100)
        report("rfValues", sample)
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s until the file gains a line. On timeout the old last
        // line is returned, and the caller's assertions see it.
        while ((!file.exists() || file.readLines().size == linesBefore) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return file.readLines().last()
    }

    @Test
    fun testWithinLimitsPassesAndIsRecordedThenADroneOutsideFails() {
        val rf = openReadyToTest()

        val line = runTest(rf, fcGain = 30)
        assertEquals("Wynik testu: ZALICZONY", rf.mBind.tvRcResult.text.toString())
        assertEquals("Wynik testu: ZALICZONY", rf.mBind.tvFcResult.text.toString())
        assertTrue(line, line.contains("\"rc_sn\": \"RC-1\",\"fc_sn\": \"FC-1\",\"rc_gain_a\": 50,\"rc_gain_b\": 60,\"rcSnr\": 10,\"fc_gain_a\": 30"))

        // An FC gain of 130 exceeds the FC maximum of 100, so only the FC side fails, while RC's
        // 50 and 60 stay within 0 to 100.
        runTest(rf, fcGain = 130)
        assertEquals("Wynik testu: ZALICZONY", rf.mBind.tvRcResult.text.toString())
        assertEquals("Wynik testu: NIEZALICZONY", rf.mBind.tvFcResult.text.toString())
    }

    @Test
    fun aLostLinkAbandonsTheTestAndFreesItsButton() {
        val rf = openReadyToTest()
        tap(rf.mBind.btnSave)
        assertFalse(rf.mBind.btnSave.isClickable)
        DeviceStandIn.connect(rc = false, drone = false)
        idle()
        assertTrue(rf.mBind.btnSave.isClickable)
    }

    @Test
    fun anEmptyLimitRefusesToStart() {
        val rf = openWithLimits()
        rf.mBind.etRcMax.setText("")
        tap(rf.mBind.btnSave)
        assertEquals("Wprowadź prawidłową maksymalną wartość kontrolera", toast())
    }

    @Test
    fun typedLimitsComeBackAndTheLinkRestartsTheTest() {
        openWithLimits().mBind.etFcSnrMax.setText("28")
        open<DebugFcFragment>("FC")
        val rf = open<DebugRfTestFragment>("Test RF")
        assertEquals("100", rf.mBind.etFcMax.text.toString())
        assertEquals("28", rf.mBind.etFcSnrMax.text.toString())

        // Counting earlier starts lets the check confirm that one reconnect with the controller up
        // sends exactly one more start.
        val starts = DeviceStandIn.sent("startRfTest").size
        DeviceStandIn.connect(rc = true, drone = false)
        idle()
        assertEquals(starts + 1, DeviceStandIn.sent("startRfTest").size)
        assertEquals("tx_mcs:", rf.mBind.tvTxMcs.text.toString())
    }
}
