/*
 * Writes the packet size, throughput and total size from a TransferStats into the debug AOA
 * fragment's text views.
 */
package com.torrelin.atom.fragments.debug

import unnamed.LinkManager

fun DebugAoaFragment.updateAoaStats(info: LinkManager.TransferStats) {
    this.mBind!!.tvPacketSize.text = "Rozmiar bieżącego pakietu: ${info.packetSize()}"
    this.mBind!!.tvBitrate.text = "Przepływność: ${info.throughput()} MB/S"
    this.mBind!!.tvTotalSize.text = "Łączny rozmiar pakietów: ${info.totalSize()}"

}
