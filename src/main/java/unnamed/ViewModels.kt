/*
 * View models that mirror device reports as LiveData. DeviceFedViewModel.report gives a
 * MutableLiveData the latest value DroneManager holds for each key and subscribes a listener that
 * passes later reports through update. connection does the same for LinkManager's state. Both
 * record what they register, and onCleared removes it, so a view model stops receiving once it is
 * cleared. The concrete view models are mostly lists of report keys, with a few plain
 * MutableLiveData fields that the app sets and boolean checks on the latest report.
 */
package unnamed

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torrelin.protocol.data.send.entity.CameraProMode

/** Sets the value on the main thread, posts it from any other. */
fun <T> MutableLiveData<T>.update(value: T) {
    // From a background thread postValue merges values: if several are posted before the main
    // thread runs, only the last is delivered. setValue off the main thread would throw.
    if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
}

/** A view model whose fields follow the device: each follows the reports under its keys. */
open class DeviceFedViewModel : ViewModel() {
    /**
     * Written only by report and connection, which the subclasses call from property initializers.
     * onCleared removes exactly these listeners.
     */
    private val subscriptions = ArrayList<Pair<String, (Any?) -> Unit>>()
    private val connectionListeners = ArrayList<ConnectionListener>()

    /** Starts with the latest report under [keys], if any, and follows the next ones. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> report(vararg keys: String): MutableLiveData<T> {
        val live = MutableLiveData<T>()
        for (key in keys) {
            // When several keys already have a report, the last one in keys sets the starting
            // value. With none, the LiveData starts unset rather than null, and a stored null
            // starts it as null.
            if (DroneManager.instance.hasReport(key)) live.value = DroneManager.instance.latest<T>(key) as T
            // The cast is unchecked, so a report of the wrong type fails only where an observer
            // uses the value as T.
            val listener: (Any?) -> Unit = { live.update(it as T) }
            DroneManager.instance.subscribe(key, listener)
            // A new listener is made for each key, so onCleared unsubscribes every key.
            subscriptions.add(key to listener)
        }
        return live
    }

    /** Follows LinkManager's connection state. */
    protected fun <T> connection(map: (ConnectState) -> T): MutableLiveData<T> {
        // The starting value comes from the current state at once, so observers get a value
        // immediately. map runs again on each later change.
        val live = MutableLiveData(map(LinkManager.getInstance().state))
        val listener = ConnectionListener { live.update(map(it)) }
        LinkManager.getInstance().addConnectionListener(listener)
        connectionListeners.add(listener)
        return live
    }

    /**
     * True only when the latest report under key equals true. No report, null or false give false.
     */
    protected fun reported(key: String) = DroneManager.instance.latest<Boolean>(key) == true

    /**
     * Removes every listener that report and connection registered. Without this, DroneManager and
     * LinkManager would keep this view model reachable and keep updating its LiveData.
     */
    override fun onCleared() {
        subscriptions.forEach { (key, listener) -> DroneManager.instance.unsubscribe(key, listener) }
        connectionListeners.forEach { LinkManager.getInstance().removeConnectionListener(it) }
    }
}

/**
 * Each property subscribes when the view model is built. The keys must match those DroneManager
 * receives reports under.
 */
class FlightViewModel : DeviceFedViewModel() {
    val attitude: LiveData<Attitude?> = report("attitude")
    val magnetometer: LiveData<MagnetometerInfo?> = report("magnetometer")
    val powerState: LiveData<PowerState?> = report("powerState")
    val droneStatus: LiveData<DroneStatus?> = report("droneStatus")
    val fpvSettingResult: LiveData<FpvSettingResult> = report(CommandCodes.fpvSettings())
    val factoryFlyMode: LiveData<Boolean> = report(CommandCodes.factoryFlyMode())
    val bandWidthSaved: LiveData<Boolean?> = report(CommandCodes.bandWidth())
    val fpvCmdSaved: LiveData<Boolean?> = report(CommandCodes.fpvCommand())
}

class ControllerViewModel : DeviceFedViewModel() {
    val controllerPower: LiveData<ControllerPower?> = report("controllerPower")
    val controllerInput: LiveData<ControllerInput?> = report("controllerInput")
}

/** The controller that the app is linked to, as it last reported itself. */
object ControllerManager {
    /**
     * Null until a controllerInfo report arrives, and also when that report itself was null.
     */
    fun currentInfo(): ControllerInfo? = DroneManager.instance.latest("controllerInfo")
}

class DebugFpv3ViewModel : DeviceFedViewModel() {
    val bandStatus: LiveData<BandStatus?> = report("bandStatus")
    /**
     * One LiveData for two keys: it holds whichever of workFreq and allowAllFreq replied last.
     */
    val bandResult: LiveData<Any?> = report(ProtocolKeys.workFreq(), ProtocolKeys.allowAllFreq())
}

/** The live view: its resolution and stream listeners are called on the reporting thread. */
class LiveViewModel : DeviceFedViewModel() {
    /**
     * Plain fields with no lock. Each report reads the field as it is at that moment, and a report
     * that arrives before a listener is set is not delivered later.
     */
    private var resolutionListener: ((Int, Int) -> Unit)? = null
    private var streamInfoListener: ((Int, Boolean, Boolean) -> Unit)? = null
    private val intraRefresh: LiveData<Boolean> = report("intraRefresh")
    /**
     * Every report under resolution must be a non-null VideoResolution, and every report under
     * streamInfo a non-null StreamInfo; the casts throw otherwise.
     */
    private val resolution: (Any?) -> Unit = { (it as VideoResolution).let { r -> resolutionListener?.invoke(r.width, r.height) } }
    private val streamInfo: (Any?) -> Unit = { (it as StreamInfo).let { i -> streamInfoListener?.invoke(i.bitrate, i.h264, i.hw) } }

    /**
     * These two are subscribed directly, not through report, so onCleared below must unsubscribe
     * them itself.
     */
    init {
        DroneManager.instance.subscribe("resolution", resolution)
        DroneManager.instance.subscribe("streamInfo", streamInfo)
    }

    fun setResolutionListener(listener: (width: Int, height: Int) -> Unit) { resolutionListener = listener }

    fun setStreamInfoListener(listener: (bitrate: Int, h264: Boolean, hw: Boolean) -> Unit) { streamInfoListener = listener }

    fun intraRefresh() = intraRefresh

    override fun onCleared() {
        // super first removes the subscriptions made by report; the two direct ones are removed
        // after it.
        super.onCleared()
        DroneManager.instance.unsubscribe("resolution", resolution)
        DroneManager.instance.unsubscribe("streamInfo", streamInfo)
    }
}

class DebugViewModel : DeviceFedViewModel() {
    private val previewPosition: LiveData<PreviewPosition?> = report("previewPosition")
    /**
     * region and ridEnabled are not fed by reports. They hold whatever the app sets through the
     * MutableLiveData that is returned.
     */
    private val region = MutableLiveData<RegionType>()
    private val ridEnabled = MutableLiveData<Boolean>()
    /**
     * The reply to CommandSink.send(CommandType.AVIATION_PARA) arrives under the constant's name.
     */
    private val waypointFileResult: LiveData<Boolean> = report(CommandType.AVIATION_PARA.name)
    private val loadingFinished: LiveData<Any?> = report("loadingFinished")

    fun previewPosition() = previewPosition
    fun region() = region
    fun ridEnabled() = ridEnabled
    /**
     * Read on each call, not observed.
     */
    fun isConnected() = LinkManager.getInstance().isConnected()
    fun hasSdCard() = reported("hasSdCard")
    fun waypointFileResult() = waypointFileResult
    fun loadingFinished() = loadingFinished
}

class SdCardViewModel : DeviceFedViewModel() {
    private val busy: LiveData<Boolean?> = report("sdCardBusy")

    fun busy() = busy
}

class CameraViewModel : DeviceFedViewModel() {
    private val logData: LiveData<CameraLogMessage> = report("cameraLog")
    private val socTemperature: LiveData<Any?> = report("socTemperature")
    private val sensorTemperature: LiveData<Any?> = report("sensorTemperature")
    private val temperature970: LiveData<TemperatureInfo?> = report("temperature970")
    private val cameraDiagnostics: LiveData<CameraDiagnostics> = report("cameraDiagnostics")

    fun logData() = logData
    fun socTemperature() = socTemperature
    fun sensorTemperature() = sensorTemperature
    fun temperature970() = temperature970
    fun cameraDiagnostics() = cameraDiagnostics
}

class DeviceViewModel : DeviceFedViewModel() {
    val connectionState: LiveData<ConnectionInfo> = connection { ConnectionInfo(it) }

    /**
     * Written by setForeground and read from any thread. Volatile makes the write visible without
     * a lock.
     */
    @Volatile
    var foreground = false
        private set

    fun setForeground(foreground: Boolean) {
        this.foreground = foreground
    }
}

class RfViewModel : DeviceFedViewModel() {
    val fcDevice: LiveData<FcDeviceInfo> = report("fcDevice")
    val rfValues: LiveData<RfValues?> = report("rfValues")
    /**
     * Exposed as MutableLiveData, so the UI can also set it. The next report under startRfTest
     * overwrites it.
     */
    val testRunning: MutableLiveData<Any?> = report(BleCommands.startRfTest())
}

class SerialViewModel : DeviceFedViewModel() {
    val serialSelected: LiveData<SerialInfo> = report("serialSelected")
}

class DeviceConnectViewModel : DeviceFedViewModel() {
    /**
     * The last state the mapping saw, and null before the first. Worked: DISCONNECT, then
     * RC_CONNECT, then DRONE_CONNECT give (DISCONNECT, null), (RC_CONNECT, DISCONNECT) and
     * (DRONE_CONNECT, RC_CONNECT). It is declared before connectState, so its initializer runs
     * before the first mapping writes to it; declared after, it would reset that write to null.
     */
    private var previous: ConnectState? = null

    /** The state and the one before it. */
    private val connectState: LiveData<Pair<ConnectState, ConnectState?>> =
        connection { state -> Pair(state, previous).also { previous = state } }

    fun isConnect() = LinkManager.getInstance().isConnected()

    fun connectState() = connectState
}

class CellularViewModel : DeviceFedViewModel() {
    private val simCardType: LiveData<SimCardType?> = report("simCardType")
    /**
     * Set only by updateSimSwitching, from any thread through update.
     */
    private val simSwitching = MutableLiveData<Boolean?>()
    private val simSwitchResult: LiveData<Any?> = report(CommandIds.simSwitch())
    private val camHeartbeat: LiveData<CamHeartbeat?> = report("camHeartbeat")
    private val activationState: LiveData<String?> = report("activationState")
    private val enhanced4gState: LiveData<Boolean?> = report(CommandIds.enhanced4g())
    private val moduleWorkState: LiveData<ModuleWorkState?> = report("moduleWorkState")
    /**
     * The module fields arrive both as one ModuleWorkState report and under separate keys. Each is
     * its own LiveData, and nothing ties them together.
     */
    private val moduleNetworkType: LiveData<Any?> = report("moduleNetworkType")
    private val moduleRegisterState: LiveData<Any?> = report("moduleRegisterState")
    private val moduleErrorCode: LiveData<Any?> = report("moduleErrorCode")
    private val modulePowerOn: LiveData<Any?> = report("modulePowerOn")
    private val moduleOnline: LiveData<Any?> = report("moduleOnline")
    private val moduleDialed: LiveData<Any?> = report("moduleDialed")
    private val moduleUpgrading: LiveData<Any?> = report("moduleUpgrading")
    private val moduleLinked: LiveData<Any?> = report("moduleLinked")
    private val moduleVideoPushing: LiveData<Any?> = report("moduleVideoPushing")
    private val moduleRtmLogin: LiveData<Any?> = report("moduleRtmLogin")
    private val moduleRtcJoined: LiveData<Any?> = report("moduleRtcJoined")
    private val moduleTopicJoined: LiveData<Any?> = report("moduleTopicJoined")
    private val moduleHeartbeatOk: LiveData<Any?> = report("moduleHeartbeatOk")
    private val moduleVersionInfo: LiveData<ModuleVersionInfo?> = report("moduleVersionInfo")
    private val startErrorState: LiveData<StartErrorState?> = report("startErrorState")
    private val simState: LiveData<SimState?> = report("simState")
    private val licenseReport: LiveData<LicenseReport?> = report("licenseReport")
    private val rcMemoryInfo: LiveData<RcMemoryInfo?> = report("rcMemoryInfo")
    private val phoneSignal: LiveData<PhoneSignal?> = report("phoneSignal")
    private val videoBitRate: LiveData<VideoBitRate?> = report("videoBitRate")

    /**
     * These checks read the latest report when called, and stay false until it says true.
     */
    fun isEnhancedFpvEnabled() = reported("isEnhancedFpvEnabled")
    fun is4gAvailable() = reported("is4gAvailable")
    fun is4gModuleConnected() = reported("is4gModuleConnected")
    fun hasSimCard() = reported("hasSimCard")
    fun is4gTransmitting() = reported("is4gTransmitting")
    fun simCardType() = simCardType
    fun simSwitching(): LiveData<Boolean?> = simSwitching
    fun updateSimSwitching(switching: Boolean) = simSwitching.update(switching)
    fun simSwitchResult() = simSwitchResult
    fun getCamHeartbeat() = camHeartbeat
    fun activationState() = activationState
    fun enhanced4gState() = enhanced4gState
    fun moduleWorkState() = moduleWorkState
    fun moduleNetworkType() = moduleNetworkType
    fun moduleRegisterState() = moduleRegisterState
    fun moduleErrorCode() = moduleErrorCode
    fun modulePowerOn() = modulePowerOn
    fun moduleOnline() = moduleOnline
    fun moduleDialed() = moduleDialed
    fun moduleUpgrading() = moduleUpgrading
    fun moduleLinked() = moduleLinked
    fun moduleVideoPushing() = moduleVideoPushing
    fun moduleRtmLogin() = moduleRtmLogin
    fun moduleRtcJoined() = moduleRtcJoined
    fun moduleTopicJoined() = moduleTopicJoined
    fun moduleHeartbeatOk() = moduleHeartbeatOk
    fun moduleVersionInfo() = moduleVersionInfo
    fun startErrorState() = startErrorState
    fun simState() = simState
    fun licenseReport() = licenseReport
    fun rcMemoryInfo() = rcMemoryInfo
    fun phoneSignal() = phoneSignal
    fun videoBitRate() = videoBitRate
}

class LinkViewModel : DeviceFedViewModel() {
    private val rcInfo: LiveData<RcInfo?> = report("rcInfo")

    fun rcInfo() = rcInfo
}

class RtmViewModel : DeviceFedViewModel() {
    private val flyingState: LiveData<Boolean?> = report("flyingState")
    private val droneInfo: LiveData<DroneInfo?> = report("droneInfo")
    private val rcHeartbeat: LiveData<RcHeartbeat?> = report("rcHeartbeat")

    fun flyingState() = flyingState
    fun droneInfo() = droneInfo
    fun rcHeartbeat() = rcHeartbeat
}

class DebugCameraDefineViewModel : DeviceFedViewModel() {
    private val cameraMode: MutableLiveData<CameraProMode> = report("cameraMode")
    private val currentMode: LiveData<DebugMode?> = report("currentMode")
    /**
     * The deviceInfo reply gives the list of DebugMode steps. The dpcCorrection and fpnCorrection
     * replies give the results shown as testResult and darkResult.
     */
    private val stepList: LiveData<MutableList<DebugMode>> = report(CameraCommand.Factory.deviceInfo())
    private val testResult: MutableLiveData<DefectTestResult?> = report(CameraCommand.Factory.dpcCorrection())
    private val darkResult: MutableLiveData<FpnTestResult?> = report(CameraCommand.Factory.fpnCorrection())

    fun isCameraReady() = reported("isCameraReady")
    fun isCameraBusy() = reported("isCameraBusy")
    fun cameraModeLiveData() = cameraMode
    fun currentMode() = currentMode
    fun stepListLiveData() = stepList
    fun testResultLiveData() = testResult
    fun darkResultLiveData() = darkResult
}

/** The device kind, as the camera last reported it. */
class DeviceInfoManager private constructor() {
    /**
     * Null until a currentDevice report arrives.
     */
    fun currentDevice(): DeviceInfo? = DroneManager.instance.latest("currentDevice")

    companion object {
        private val instance = DeviceInfoManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
