/*
 * Tests the RID screen's region selector and switches, and the waypoint screen's send button.
 * Choosing a region writes the country to the region store, to the shared preferences as JSON, and
 * to the view model. The waypoint send needs an SD card, and a failed read report shows a toast
 * and leaves no file loaded.
 */
package com.torrelin.atom.fragments.debug

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.logan.uom2.UomHandler2
import com.torrelin.atom.AppTest
import com.torrelin.atom.viewmodels.kernel.WaypointViewModel
import com.torrelin.map.utils.MapUtil
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.CommandType
import unnamed.DebugViewModel
import unnamed.DeviceStandIn
import unnamed.RegionStore
import unnamed.RegionType
import unnamed.SharedPrefs

class RidWaypointTest : AppTest() {
    @Test
    fun ridForcesTheCountryAndSetsItsSwitches() {
        // Clearing the flag first means the later upload switch tap can be seen to set it.
        UomHandler2.getInstance().isUploadOnDebug = false
        val rid = open<DebugRidFragment>("RID")
        val debugViewModel = ViewModelProvider(activity)[DebugViewModel::class.java]
        with(rid.mBind) {
            tap(regionSelector.getChildAt(2))
            assertEquals("JP", RegionStore.currentCountry())
            assertEquals("JP", JSONObject(SharedPrefs.getInstance().getString(MapUtil.KEY_COUNTRY_CODE, null)!!).getString("countryCode"))
            assertEquals("Kod kraju：JP", countryCodeText.text.toString())
            assertEquals(RegionType.JAPAN, debugViewModel.region().value)
            assertTrue(regionSelector.getChildAt(2).isSelected)

            // The fifth choice clears the country: the store gives null, the preference holds an
            // empty string, and the text shows null.
            tap(regionSelector.getChildAt(4))
            assertNull(RegionStore.currentCountry())
            assertEquals("", SharedPrefs.getInstance().getString(MapUtil.KEY_COUNTRY_CODE, null))
            assertEquals("Kod kraju：null", countryCodeText.text.toString())

            tap(ridSwitch)
            assertEquals(true, debugViewModel.ridEnabled().value)
            tap(uploadSwitch)
            assertTrue(UomHandler2.getInstance().isUploadOnDebug)
        }
    }

    @Test
    fun waypointTaskNeedsTheLinkAndAnSdCard() {
        // The link is up and the card is not busy, so only the missing card blocks the send.
        DeviceStandIn.connect(rc = true, drone = true)
        report("sdCardBusy", false)
        report("hasSdCard", false)
        val waypoint = open<DebugWaypointFragment>("Trasa")
        tap(waypoint.mBind.sendButton)
        assertEquals("Włóż kartę SD", toast())
        assertTrue(DeviceStandIn.sent(CommandType.AVIATION_PARA.name).isEmpty())

        report("hasSdCard", true)
        tap(waypoint.mBind.sendButton)
        assertEquals(1, DeviceStandIn.sent(CommandType.AVIATION_PARA.name).size)

        // A false report for the route command stands for a failed card read. Ten seconds are then
        // idled before checking that nothing was loaded.
        report(CommandType.AVIATION_PARA.name, false)
        assertEquals("Nie udało się odczytać pliku trasy z karty SD", toast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertFalse(ViewModelProvider(activity)[WaypointViewModel::class.java].waypointFileLoaded)
    }
}
