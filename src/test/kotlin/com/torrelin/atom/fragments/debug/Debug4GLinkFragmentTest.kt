/*
 * Tests the 4G link debug screen with rc and drone both connected. It covers the enhanced 4G
 * switch needing a saved account, the SIM switch ignoring taps while a switch is pending, the RC
 * serial text resetting on disconnect, RTM and RTC states from AppEventBus, and the phone's LTE
 * signal.
 */
package com.torrelin.atom.fragments.debug

import android.content.Context
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.CellSignalStrengthWcdma
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import com.torrelin.atom.AppTest
import com.torrelin.atom.bean.RtmConnectInfo
import com.torrelin.atom.utils.LoginUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.AppEventBus
import unnamed.DeviceStandIn
import unnamed.RcInfo
import unnamed.RtcTokenEvent
import unnamed.RtmConnectStatus
import unnamed.RtmLink
import unnamed.SharedPrefs

class Debug4GLinkFragmentTest : AppTest() {
    private fun openConnected(): Debug4GLinkFragment {
        DeviceStandIn.connect(rc = true, drone = true)
        return open("Łącze 4G")
    }

    @Test
    fun enhanced4gNeedsAnAccountThenSends() {
        val link = openConnected()
        tap(link.mBind.switch4gTransmission)
        assertEquals("Zaloguj się na konto", toast())
        // The switch falls back to off, and the single enhanced4g entry below shows this first tap
        // sent nothing.
        assertFalse(link.mBind.switch4gTransmission.isChecked())

        SharedPrefs.getInstance().putString(LoginUtil.KEY_ACCOUNT, "pilot")
        // With an account saved and these two states reported, the next tap sends 1.
        report("isEnhancedFpvEnabled", true)
        report("is4gAvailable", true)
        tap(link.mBind.switch4gTransmission)
        assertEquals(listOf<Any?>(1), DeviceStandIn.sent("enhanced4g"))
    }

    @Test
    fun simSwitchWaitsForItsResult() {
        val link = openConnected()
        // These states are reported before the SIM taps: a module, a SIM card, not flying and no
        // 4G transmission running.
        for ((key, value) in listOf("is4gModuleConnected" to true, "hasSimCard" to true, "flyingState" to false, "is4gTransmitting" to false)) {
            report(key, value)
        }
        tap(link.mBind.switchSim)
        tap(link.mBind.switchSim)
        // The second tap while the first is pending sends nothing and shows the switching toast.
        assertEquals(listOf<Any?>(1), DeviceStandIn.sent("simSwitch"))
        assertEquals(activity.getString(com.torrelin.resource.R.string.Toast_Switching), toast())

        // Once the result is reported, a tap sends again.
        report("simSwitch", true)
        tap(link.mBind.switchSim)
        assertEquals(2, DeviceStandIn.sent("simSwitch").size)
    }

    @Test
    fun showsTheLinkItsEventsAndResetsOnDisconnect() {
        val link = openConnected()
        report("rcInfo", RcInfo("RC-7"))
        assertEquals("SN kontrolera:RC-7", link.mBind.tvRcSn.text.toString())
        DeviceStandIn.connect(rc = false, drone = false)
        idle()
        // Disconnecting resets the serial text to the not-fetched label.
        assertEquals("SN kontrolera:Nie pobrano", link.mBind.tvRcSn.text.toString())

        // Only the first status, the link name and the reason show; the second status doesn't
        // appear in the text.
        AppEventBus.post(RtmConnectInfo(RtmConnectStatus.CONNECTED, RtmConnectStatus.DISCONNECTED, RtmLink.LOGIN, "ok"))
        AppEventBus.post(RtcTokenEvent(2))
        // idle lets the posted events reach the screen before it is read.
        idle()
        assertEquals("RTM:zalogowano\tlink:LOGIN\nPowód:ok", link.mBind.tvRtmState.text.toString())
        assertEquals("APP Rtc Token pobrany", link.mBind.tvRtcState.text.toString())
    }

    @Test
    fun showsThePhoneSignal() {
        val link = openConnected()
        // The constructor takes rssi, rsrp, rsrq, rssnr, cqi and timing advance in that order. So
        // rssi -70, rsrp -95 and snr 12 are what the text shows, while rsrq -10 is left out.
        val lte = CellSignalStrengthLte(-70, -95, -10, 12, 0, 0)
        val signal = SignalStrength(CellSignalStrengthCdma(), CellSignalStrengthGsm(), CellSignalStrengthWcdma(),
            CellSignalStrengthTdscdma(), lte, CellSignalStrengthNr())
        shadowOf(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSignalStrength(signal)
        idle()
        // Draining twice lets work queued during the first pass run too.
        idle()
        assertEquals("rsrp: -95, rssi: -70, snr: 12", link.mBind.tvSignalStrength.text.toString())
    }
}
