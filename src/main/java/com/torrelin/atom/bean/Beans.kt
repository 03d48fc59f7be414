package com.torrelin.atom.bean

import unnamed.RtmConnectStatus
import unnamed.RtmLink

/** The RTM service's connection, posted on AppEventBus by the cloud side. */
class RtmConnectInfo(
    val rtmState: RtmConnectStatus,
    val topicState: RtmConnectStatus,
    val link: RtmLink,
    val reason: String?,
)

/** One reading of the phone's signal. */
class SignalStrengthBean(val rsrp: Int?, val rssi: Int?, val snr: Int?)
