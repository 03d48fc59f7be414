package com.torrelin.atom.fragments.debug

import android.os.Looper
import com.torrelin.atom.AppTest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.DeviceStandIn

class DebugAoaFragmentTest : AppTest() {
    @Test
    fun showsWhatTheLinkCarried() {
        val aoa = open<DebugAoaFragment>("AOA")
        DeviceStandIn.packet(ByteArray(1024 * 1024))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        DeviceStandIn.packet(ByteArray(512 * 1024))
        idle()
        assertEquals("Rozmiar bieżącego pakietu: 524288", aoa.mBind.tvPacketSize.text.toString())
        assertEquals("Łączny rozmiar pakietów: 1572864", aoa.mBind.tvTotalSize.text.toString())
        // The expected 3.0 matches 1572864 bytes, which is 1.5 MiB, carried over the 0.5 s idled
        // above.
        assertEquals("Przepływność: 3.0 MB/S", aoa.mBind.tvBitrate.text.toString())
    }
}
