/*
 * Value types for what the device reports and what the app shows. DroneManager keeps each one
 * under a string key, and the view models expose them as LiveData. Most are data classes, or
 * classes with accessor methods and no logic. BandStatus maps sixteen RF chain readings to named
 * accessors, ModuleWorkState turns itself into text, and the enums give fixed sets of states;
 * DebugMode also carries the setMode code. TokenStateEvent and its four subclasses go through
 * AppEventBus, where an observer of the base type receives all of them.
 */
package unnamed

/** What the device reports: each reaches the app under a key, see the view models. */
data class Attitude(val pitch: Float, val roll: Float, val windSpeed: Float, val windDirection: Float)

data class MagnetometerInfo(
    val magX: Int,
    val magY: Int,
    val magZ: Int,
    val magStrength: Int,
    val tofHeight: Int,
    val tofAccuracy: Int,
    val tofTemperature: Float,
)

data class PowerState(val battery1: Float, val battery2: Float)

data class DroneStatus(
    val gyroTempOffset: Boolean,
    val isNotBound: Boolean,
    val isIncompatible: Boolean,
    val isDamaged: Boolean,
    val isAuthFailed: Boolean,
    val isOwnerUnbound: Boolean,
)

data class FpvSettingResult(val isSuccess: Boolean)

data class ControllerPower(val voltage: Float, val current: Int, val capacity: Int)

data class ControllerInput(
    val buttonState: Int,
    val buttonFunction: Int,
    val leftStickH: Int,
    val leftStickV: Int,
    val rightStickH: Int,
    val rightStickV: Int,
    val leftDial: Int,
    val rightDial: Int,
)

data class ControllerInfo(val serialNumber: String)

data class PreviewPosition(val videoWidth: Int, val videoHeight: Int)

data class VideoResolution(val width: Int, val height: Int)

data class StreamInfo(val bitrate: Int, val h264: Boolean, val hw: Boolean)

/**
 * chains must hold at least 16 values, because the accessors read indexes 0 to 15. A shorter array
 * throws ArrayIndexOutOfBoundsException at the first missing index.
 */
class BandStatus(
    private val detectedBand: String?,
    private val curFreq: Int,
    private val curMcs: Int,
    private val curApSnr: Int,
    private val curBandWidth: Int,
    private val freqBand: com.torrelin.protocol.data.send.entity.CountryFreqBand?,
    /** tx 2.4 GHz, tx 5.8 GHz, rx 2.4 GHz, rx 5.8 GHz: channel SNR, gain A, gain B, noise each. */
    private val chains: IntArray,
) {
    fun detectedBand() = detectedBand
    fun curFreq() = curFreq
    fun curMcs() = curMcs
    fun curApSnr() = curApSnr
    fun curBandWidth() = curBandWidth
    fun freqBand() = freqBand
    /**
     * Index = 4 × group + field. The groups are tx 2.4, tx 5.8, rx 2.4 and rx 5.8; the fields are
     * SNR, gain A, gain B and noise. For example, rx 5.8 GHz gain A is 4 × 3 + 1 = 13.
     */
    fun tx2gChanSnr() = chains[0]
    fun tx2gGainA() = chains[1]
    fun tx2gGainB() = chains[2]
    fun tx2gNoise() = chains[3]
    fun tx5gChanSnr() = chains[4]
    fun tx5gGainA() = chains[5]
    fun tx5gGainB() = chains[6]
    fun tx5gNoise() = chains[7]
    fun rx2gChanSnr() = chains[8]
    fun rx2gGainA() = chains[9]
    fun rx2gGainB() = chains[10]
    fun rx2gNoise() = chains[11]
    fun rx5gChanSnr() = chains[12]
    fun rx5gGainA() = chains[13]
    fun rx5gGainB() = chains[14]
    fun rx5gNoise() = chains[15]
}

data class FcDeviceInfo(val serial: String?)

/**
 * Any field may be null. txMcs is null unless it is given.
 */
data class RfSideValues(val gainA: Int?, val gainB: Int?, val snr: Int?, val txMcs: Int? = null)

/**
 * Either side may also be null as a whole.
 */
class RfValues(private val rc: RfSideValues?, private val fc: RfSideValues?) {
    fun rcValues() = rc
    fun fcValues() = fc
}

data class SerialInfo(val serial: String?)

data class ConnectionInfo(val state: ConnectState)

class CamHeartbeat(private val text: String?) {
    fun heartbeatText() = text
}

data class ModuleWorkState(
    val networkType: Int,
    val registerState: Int,
    val errorCode: Int,
    val powerOn: Boolean,
    val online: Boolean,
    val dialed: Boolean,
    val upgrading: Boolean,
    val linked: Boolean,
    val videoPushing: Boolean,
    val rtmLogin: Boolean,
    val rtcJoined: Boolean,
    val topicJoined: Boolean,
    val heartbeatOk: Boolean,
) {
    /**
     * Takes the data-class toString, such as ModuleWorkState(networkType=1, ...), and keeps what
     * lies between the first "(" and the final ")". The text is therefore the fixed label followed
     * by name=value pairs, and renaming a property changes the text.
     */
    fun toDisplayText() = "Stan pracy modułu 4G:" + toString().substringAfter("(").removeSuffix(")")
}

class ModuleVersionInfo(private val firmware: String?) {
    fun firmwareVersion() = firmware
}

enum class StartErrorState { NONE, NO_SIM, NO_LICENSE, MODULE_ERROR }

class LicenseReport(private val report: String) {
    fun report() = report
}

class RcMemoryInfo(private val memory: String, private val droneSn: String?) {
    fun memoryText() = memory
    /**
     * True only when droneSn is non-null.
     */
    fun hasDroneSn() = droneSn != null
    fun droneSn() = droneSn
}

class PhoneSignal(private val level: Int) {
    fun level() = level
}

class VideoBitRate(private val rxKbps: Int) {
    fun getRxVideoKBitRate() = rxKbps
}

class RcInfo(private val serialNumber: String?) {
    fun serialNumber() = serialNumber
}

class DroneInfo(private val serialNumber: String?) {
    fun serialNumber() = serialNumber
}

class RcHeartbeat(
    private val fc: Boolean,
    private val rc: Boolean,
    private val camera: Boolean,
    private val link: Boolean,
    private val appRelay: Boolean,
) {
    fun isFcConnected() = fc
    fun isRcConnected() = rc
    fun isCameraConnected() = camera
    fun isLinkConnected() = link
    fun isAppRelay() = appRelay
}

class CameraDiagnostics(private val text: String) {
    fun diagnosticText() = text
}

data class DefectTestResult(val isSuccess: Boolean, val defectCount: Int)

class FpnTestResult(val isSuccess: Boolean, private val errorCode: Int) {
    fun errorCode() = errorCode
}

object ResultCode {
    const val FPN_DEFINE_FAIL = 1
}

enum class DeviceType { ATOM3 }

class DeviceInfo(private val type: DeviceType) {
    fun type() = type
}

class CameraLogMessage(private val content: String) {
    fun content() = content
}

class TemperatureInfo(private val value: Float?) {
    fun value() = value
}

data class GeoLocation(val lat: Double, val lng: Double)

enum class SimCardType { SIM, ESIM }

enum class SimState { SIM_READY, SIM_ABNORMAL_NETWORK, SIM_NOT_READY, ESIM_NOT_ACTIVE, UNKNOWN, SIM_ANNOTATED_WEBSITE }

enum class RtmConnectStatus { DISCONNECTED, CONNECTING, CONNECTED }

enum class RtmLink { LOGIN, JOIN }

/** Token states of the cloud services, posted on AppEventBus by the cloud side. */
open class TokenStateEvent(private val state: Int) {
    fun state() = state
}

/**
 * Each subclass only marks the state with its service, so an observer can pick out one service by
 * observing that class.
 */
class DeviceTokenEvent(state: Int) : TokenStateEvent(state)
class RtcTokenEvent(state: Int) : TokenStateEvent(state)
class RtmTokenEvent(state: Int) : TokenStateEvent(state)
class TopicTokenEvent(state: Int) : TokenStateEvent(state)

enum class RegionType { EUROPE, AMERICA, JAPAN, OTHER, UNKNOWN, CHINA }

/** The camera modes the defect tests run in, with the code setMode takes. */
enum class DebugMode(val label: String, val code: Int) {
    /**
     * The codes 0, 1 and 2 follow the declaration order, so code and ordinal agree. label is the
     * text shown for the mode.
     */
    FIRST("4K", 0),
    SECOND("2.7K", 1),
    THIRD("1080P", 2),
}

enum class CameraMode { RECORD }

enum class CameraSubMode { RECORD }

class ModeValue<T>(val mode: T, val value: Int?)
