package com.torrelin.protocol.data.send.entity

import unnamed.CameraMode
import unnamed.CameraSubMode
import unnamed.ModeValue

/** The four stick values of the remote controller. */
data class RemoterRocker(
    var leftRockerVertical: Int = 0,
    var leftRockerHorizontal: Int = 0,
    var rightRockerVertical: Int = 0,
    var rightRockerHorizontal: Int = 0,
)

/** Live-view decoder parameters. */
data class LiveViewParams(val width: Int, val height: Int, val frameRate: Int, val bitRateKbps: Int) {
    fun toExplainString() = "rozdzielczość: ${width}x$height, klatki: $frameRate fps, przepływność: $bitRateKbps kbps"
}

/** The live-view decoder parameters that a performance score from 0 to 100 allows. */
class Score(score: Int) {
    val hwLiveViewParams = when {
        score >= 60 -> LiveViewParams(1920, 1080, 30, 8000)
        else -> LiveViewParams(1280, 720, 30, 4000)
    }
    val swLiveViewParams = when {
        score >= 80 -> LiveViewParams(1280, 720, 30, 4000)
        score >= 50 -> LiveViewParams(1280, 720, 24, 2000)
        else -> LiveViewParams(854, 480, 24, 1000)
    }
}

data class FpvDebugSettingInfo(
    val switch1: Byte,
    val switch2: Byte,
    val switch3: Byte,
    val value1: Byte,
    val value2: Byte,
    val value3: Byte,
)

/** mode is the index of the chosen bandwidth, ratio the typed ratio. */
data class WorkBandWidth(val mode: Int, val ratio: Int)

enum class FpvWorkFreq { AUTO, FREQ_2G, FREQ_5G }

enum class CountryFreqBand { SingleBand, DualBand, TriBand }

data class CameraProMode(val cameraMode: ModeValue<CameraMode>, val cameraSubMode: ModeValue<CameraSubMode>)

/** Defect pixel correction: type 1 black pixels, 0 white pixels. */
class DPCCorrection(val type: Byte, val threshold: ByteArray, val extra: ByteArray?)

class FPNCorrection(val type: Byte, val enable: Boolean, val level: Int)
