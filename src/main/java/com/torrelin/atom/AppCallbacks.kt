package com.torrelin.atom

import com.baselib.log.Logger
import unnamed.ConnectState
import unnamed.ConnectionListener
import unnamed.PerformanceCallback
import unnamed.PerformanceStore

/** The app's connection listener on LinkManager: logs each change of connection. */
object BleListener : ConnectionListener {
    override fun onConnectionChanged(state: ConnectState) {
        Logger.log("BleListener", "connection: $state")
    }
}

/** Stores the score that PerformanceTest reports. */
class PerfCallback : PerformanceCallback {
    override fun onScore(score: Int) {
        PerformanceStore.setScore(score)
    }
}
