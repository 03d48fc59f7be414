/*
 * Hand-written view bindings for the debug screens and result rows. Each class inflates its layout
 * through a companion inflate and looks up every field by id at construction, so the views exist
 * as soon as the binding does. Most classes extend LayoutBinding, whose view helper reads from the
 * root it was given; ItemResultBinding extends RecyclerHolder instead and repeats the lookups
 * itself. A layout lacking any of a binding's ids makes requireViewById throw while that binding
 * is built, so an id renamed in a layout must be renamed here too.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.torrelin.atom.R

/** A binding written by hand, shaped as a generated one: its root and a field a view. */
abstract class LayoutBinding(private val rootView: View) : ViewBinding {
    /**
     * The inflated view. BaseFragment returns it from onCreateView and makes it clickable unless
     * click-through is on.
     */
    override fun getRoot() = rootView

    /**
     * Usable from subclass field initialisers: the LayoutBinding constructor has already stored
     * rootView when they run, in declaration order.
     */
    protected fun <V : View> view(id: Int): V = rootView.requireViewById(id)
}

/** A result row; being the row's holder, it is what the adapter hands to convert. */
class ItemResultBinding(private val rootView: View) : RecyclerHolder(rootView), ViewBinding {
    /**
     * Looked up directly rather than through LayoutBinding.view: this class already extends
     * RecyclerHolder, and Kotlin allows one superclass.
     */
    val index: TextView = rootView.requireViewById(R.id.index)
    val text: TextView = rootView.requireViewById(R.id.text)

    /**
     * The same view the holder was built with.
     */
    override fun getRoot() = rootView

    companion object {
        /**
         * No defaults here. With a parent and false, LayoutInflater applies the parent's layout
         * params without adding the row, and a RecyclerView adds its rows itself.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemResultBinding(inflater.inflate(R.layout.item_result, parent, attachToParent))
    }
}

/**
 * Six read-only text views and no inputs.
 */
class DebugRunningScoreBinding(root: View) : LayoutBinding(root) {
    val scoreText: TextView = view(R.id.scoreText)
    val resolutionText: TextView = view(R.id.resolutionText)
    val bitrateText: TextView = view(R.id.bitrateText)
    val formatText: TextView = view(R.id.formatText)
    val decoderText: TextView = view(R.id.decoderText)
    val encodingText: TextView = view(R.id.encodingText)

    companion object {
        // Defaults of null and false suit fragments: the fragment manager adds the returned root
        // to its container itself, so the binding must not attach it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DebugRunningScoreBinding(inflater.inflate(R.layout.debug_running_score, parent, attachToParent))
    }
}

/**
 * Twenty-eight fields: one command button and twenty-seven text views, each bound to the id of the
 * same name in fragment_debug_fc.
 */
class FragmentDebugFcBinding(root: View) : LayoutBinding(root) {
    val btnDebugCommand: Button = view(R.id.btnDebugCommand)
    val tvSerial: TextView = view(R.id.tvSerial)
    val tvPitch: TextView = view(R.id.tvPitch)
    val tvRoll: TextView = view(R.id.tvRoll)
    val tvWindSpeed: TextView = view(R.id.tvWindSpeed)
    val tvWindDirection: TextView = view(R.id.tvWindDirection)
    val tvMagX: TextView = view(R.id.tvMagX)
    val tvMagY: TextView = view(R.id.tvMagY)
    val tvMagZ: TextView = view(R.id.tvMagZ)
    val tvMagStrength: TextView = view(R.id.tvMagStrength)
    val tvTofHeight: TextView = view(R.id.tvTofHeight)
    val tvTofAccuracy: TextView = view(R.id.tvTofAccuracy)
    val tvTofTemperature: TextView = view(R.id.tvTofTemperature)
    val tvBattery1: TextView = view(R.id.tvBattery1)
    val tvBattery2: TextView = view(R.id.tvBattery2)
    val tvControllerVoltage: TextView = view(R.id.tvControllerVoltage)
    val tvControllerCurrent: TextView = view(R.id.tvControllerCurrent)
    val tvControllerCapacity: TextView = view(R.id.tvControllerCapacity)
    val tvButtonState: TextView = view(R.id.tvButtonState)
    val tvButtonFunction: TextView = view(R.id.tvButtonFunction)
    val tvLeftStickH: TextView = view(R.id.tvLeftStickH)
    val tvLeftStickV: TextView = view(R.id.tvLeftStickV)
    val tvRightStickH: TextView = view(R.id.tvRightStickH)
    val tvRightStickV: TextView = view(R.id.tvRightStickV)
    val tvLeftDial: TextView = view(R.id.tvLeftDial)
    val tvRightDial: TextView = view(R.id.tvRightDial)
    val tvGyroTemp: TextView = view(R.id.tvGyroTemp)
    val tvStartError: TextView = view(R.id.tvStartError)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentDebugFcBinding(inflater.inflate(R.layout.fragment_debug_fc, parent, attachToParent))
    }
}

/**
 * Three switch and text pairs, the same count as FpvDebugSettingInfo's three switches and three
 * values. These are followed by a bandwidth spinner with its text field, a raw command field, and
 * five buttons.
 */
class FragmentDebugFpv2Binding(root: View) : LayoutBinding(root) {
    val swParam1: SwitchView = view(R.id.swParam1)
    val etParam1: EditText = view(R.id.etParam1)
    val swParam2: SwitchView = view(R.id.swParam2)
    val etParam2: EditText = view(R.id.etParam2)
    val swParam3: SwitchView = view(R.id.swParam3)
    val etParam3: EditText = view(R.id.etParam3)
    val btnSend: Button = view(R.id.btnSend)
    val spBandWidth: BandWidthSpinner = view(R.id.spBandWidth)
    val etBandWidth: EditText = view(R.id.etBandWidth)
    val btnSendBandWidth: Button = view(R.id.btnSendBandWidth)
    val etRawCommand: EditText = view(R.id.etRawCommand)
    /**
     * Declared as a Button, so the tv prefix here does not mean a plain TextView; the same holds
     * for tvClearFpvParams.
     */
    val tvSendFpvCmd: Button = view(R.id.tvSendFpvCmd)
    val tvClearFpvParams: Button = view(R.id.tvClearFpvParams)
    val btnSetFactoryFlyMode: Button = view(R.id.btnSetFactoryFlyMode)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentDebugFpv2Binding(inflater.inflate(R.layout.fragment_debug_fpv2, parent, attachToParent))
    }
}

/**
 * Four fields; SelectorView and SwitchView are this package's own view types, looked up like any
 * other view.
 */
class DebugRidBinding(root: View) : LayoutBinding(root) {
    val countryCodeText: TextView = view(R.id.countryCodeText)
    val regionSelector: SelectorView = view(R.id.regionSelector)
    val ridSwitch: SwitchView = view(R.id.ridSwitch)
    val uploadSwitch: SwitchView = view(R.id.uploadSwitch)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DebugRidBinding(inflater.inflate(R.layout.debug_rid, parent, attachToParent))
    }
}

/**
 * A frequency selector and button, six current-state texts, then sixteen link texts: tx and rx,
 * each for 2g and 5g, each with chan SNR, gain A, gain B and noise.
 */
class FragmentDebugFpv3Binding(root: View) : LayoutBinding(root) {
    val freqSelector: SelectorView = view(R.id.freqSelector)
    val btnAllowAllFreq: Button = view(R.id.btnAllowAllFreq)
    val detectedBandText: TextView = view(R.id.detectedBandText)
    val curFreqText: TextView = view(R.id.curFreqText)
    val curMcsText: TextView = view(R.id.curMcsText)
    val curApSnrText: TextView = view(R.id.curApSnrText)
    val curBandWidthText: TextView = view(R.id.curBandWidthText)
    val bandTypeText: TextView = view(R.id.bandTypeText)
    /**
     * The sixteen link fields follow one naming pattern, so another band or direction means four
     * new ids both here and in the layout.
     */
    val tx2gChanSnrText: TextView = view(R.id.tx2gChanSnrText)
    val tx2gGainAText: TextView = view(R.id.tx2gGainAText)
    val tx2gGainBText: TextView = view(R.id.tx2gGainBText)
    val tx2gNoiseText: TextView = view(R.id.tx2gNoiseText)
    val tx5gChanSnrText: TextView = view(R.id.tx5gChanSnrText)
    val tx5gGainAText: TextView = view(R.id.tx5gGainAText)
    val tx5gGainBText: TextView = view(R.id.tx5gGainBText)
    val tx5gNoiseText: TextView = view(R.id.tx5gNoiseText)
    val rx2gChanSnrText: TextView = view(R.id.rx2gChanSnrText)
    val rx2gGainAText: TextView = view(R.id.rx2gGainAText)
    val rx2gGainBText: TextView = view(R.id.rx2gGainBText)
    val rx2gNoiseText: TextView = view(R.id.rx2gNoiseText)
    val rx5gChanSnrText: TextView = view(R.id.rx5gChanSnrText)
    val rx5gGainAText: TextView = view(R.id.rx5gGainAText)
    val rx5gGainBText: TextView = view(R.id.rx5gGainBText)
    val rx5gNoiseText: TextView = view(R.id.rx5gNoiseText)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentDebugFpv3Binding(inflater.inflate(R.layout.fragment_debug_fpv3, parent, attachToParent))
    }
}

/**
 * The waypoint screen binds only its send button.
 */
class DebugWaypointBinding(root: View) : LayoutBinding(root) {
    val sendButton: Button = view(R.id.sendButton)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DebugWaypointBinding(inflater.inflate(R.layout.debug_waypoint, parent, attachToParent))
    }
}

/**
 * Two identical command groups, each with a command field, a data field, and send and clear
 * buttons. These are followed by three temperature texts, a scroll view and a log text.
 */
class FragmentDebugCameraBinding(root: View) : LayoutBinding(root) {
    val etCmd1: EditText = view(R.id.etCmd1)
    val etData1: EditText = view(R.id.etData1)
    val btnSend1: Button = view(R.id.btnSend1)
    val btnClear1: Button = view(R.id.btnClear1)
    val etCmd2: EditText = view(R.id.etCmd2)
    val etData2: EditText = view(R.id.etData2)
    val btnSend2: Button = view(R.id.btnSend2)
    val btnClear2: Button = view(R.id.btnClear2)
    val tvSocTemp: TextView = view(R.id.tvSocTemp)
    val tvSensorTemp: TextView = view(R.id.tvSensorTemp)
    val tv970Temp: TextView = view(R.id.tv970Temp)
    val scrollView: ScrollView = view(R.id.scrollView)
    val tvLog: TextView = view(R.id.tvLog)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentDebugCameraBinding(inflater.inflate(R.layout.fragment_debug_camera, parent, attachToParent))
    }
}

/**
 * Two mirrored halves, rc then fc. Each has an sn text, live gain A, gain B and snr texts, four
 * limit fields, a result text and three averages, and the fc half adds tvTxMcs. Enter and save
 * buttons bring the count to twenty-seven.
 */
class FragmentDebugRfTestBinding(root: View) : LayoutBinding(root) {
    val btnEnterRfTest: Button = view(R.id.btnEnterRfTest)
    val tvRcSn: TextView = view(R.id.tvRcSn)
    val tvRcGainA: TextView = view(R.id.tvRcGainA)
    val tvRcGainB: TextView = view(R.id.tvRcGainB)
    val tvRcSnr: TextView = view(R.id.tvRcSnr)
    /**
     * The eight limit fields share their names with the eight RfLimitWatcher subclasses, each of
     * which stores a whole number under its own Prefs key.
     */
    val etRcMin: EditText = view(R.id.etRcMin)
    val etRcMax: EditText = view(R.id.etRcMax)
    val etRcSnrMin: EditText = view(R.id.etRcSnrMin)
    val etRcSnrMax: EditText = view(R.id.etRcSnrMax)
    val tvRcResult: TextView = view(R.id.tvRcResult)
    val tvAvgRcGainA: TextView = view(R.id.tvAvgRcGainA)
    val tvAvgRcGainB: TextView = view(R.id.tvAvgRcGainB)
    val tvAvgRcSnr: TextView = view(R.id.tvAvgRcSnr)
    val tvFcSn: TextView = view(R.id.tvFcSn)
    val tvFcGainA: TextView = view(R.id.tvFcGainA)
    val tvFcGainB: TextView = view(R.id.tvFcGainB)
    val tvFcSnr: TextView = view(R.id.tvFcSnr)
    val tvTxMcs: TextView = view(R.id.tvTxMcs)
    val etFcMin: EditText = view(R.id.etFcMin)
    val etFcMax: EditText = view(R.id.etFcMax)
    val etFcSnrMin: EditText = view(R.id.etFcSnrMin)
    val etFcSnrMax: EditText = view(R.id.etFcSnrMax)
    val tvFcResult: TextView = view(R.id.tvFcResult)
    val tvAvgFcGainA: TextView = view(R.id.tvAvgFcGainA)
    val tvAvgFcGainB: TextView = view(R.id.tvAvgFcGainB)
    val tvAvgFcSnr: TextView = view(R.id.tvAvgFcSnr)
    val btnSave: Button = view(R.id.btnSave)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentDebugRfTestBinding(inflater.inflate(R.layout.fragment_debug_rf_test, parent, attachToParent))
    }
}

/**
 * Twenty-three fields: two switches and twenty-one text views covering link, heartbeat, serial,
 * token, SIM and signal states.
 */
class FragmentDebug4gLinkBinding(root: View) : LayoutBinding(root) {
    val tvEnvironment: TextView = view(R.id.tvEnvironment)
    val switch4gTransmission: SwitchView = view(R.id.switch4gTransmission)
    val switchSim: SwitchView = view(R.id.switchSim)
    val tvRcHeartbeat: TextView = view(R.id.tvRcHeartbeat)
    val tvDroneSn: TextView = view(R.id.tvDroneSn)
    val tvRcSn: TextView = view(R.id.tvRcSn)
    val tvRcMemoryInfo: TextView = view(R.id.tvRcMemoryInfo)
    val tvCameraHeartbeat: TextView = view(R.id.tvCameraHeartbeat)
    val tvCameraDiagnostics: TextView = view(R.id.tvCameraDiagnostics)
    val tvVideoBitrate: TextView = view(R.id.tvVideoBitrate)
    val tv4gStartError: TextView = view(R.id.tv4gStartError)
    /**
     * tvRtmState and tvTopicState match by name the two states RtmConnectInfo carries, and
     * tvSignalStrength matches the readings of SignalStrengthBean.
     */
    val tvRtmState: TextView = view(R.id.tvRtmState)
    val tvPhoneSignal: TextView = view(R.id.tvPhoneSignal)
    val tv4gModuleState: TextView = view(R.id.tv4gModuleState)
    val tv4gFirmwareVersion: TextView = view(R.id.tv4gFirmwareVersion)
    val tvSimState: TextView = view(R.id.tvSimState)
    val tvLicenseError: TextView = view(R.id.tvLicenseError)
    val tvActivationState: TextView = view(R.id.tvActivationState)
    val tvDeviceTokenState: TextView = view(R.id.tvDeviceTokenState)
    val tvRtcState: TextView = view(R.id.tvRtcState)
    val tvRtmTokenState: TextView = view(R.id.tvRtmTokenState)
    val tvTopicState: TextView = view(R.id.tvTopicState)
    val tvSignalStrength: TextView = view(R.id.tvSignalStrength)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FragmentDebug4gLinkBinding(inflater.inflate(R.layout.fragment_debug_4g_link, parent, attachToParent))
    }
}

/**
 * Light and dark buttons with a result text each, bad-point and FPN texts, a final result text and
 * a list.
 */
class DebugCameraDefineBinding(root: View) : LayoutBinding(root) {
    val btnLight: Button = view(R.id.btnLight)
    val btnDark: Button = view(R.id.btnDark)
    val tvBadPoint: TextView = view(R.id.tvBadPoint)
    val tvFpn: TextView = view(R.id.tvFpn)
    val tvLightResult: TextView = view(R.id.tvLightResult)
    val tvDarkResult: TextView = view(R.id.tvDarkResult)
    val tvFinalResult: TextView = view(R.id.tvFinalResult)
    /**
     * ItemResultBinding, with its index and text views, is the only row binding in this file.
     */
    val recyclerView: RecyclerView = view(R.id.recyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DebugCameraDefineBinding(inflater.inflate(R.layout.debug_camera_define, parent, attachToParent))
    }
}

/**
 * Bound by DebugAoaFragment, which listens for LinkManager stats only while this binding is held.
 */
class DebugAoaBinding(root: View) : LayoutBinding(root) {
    val tvPacketSize: TextView = view(R.id.tvPacketSize)
    val tvBitrate: TextView = view(R.id.tvBitrate)
    val tvTotalSize: TextView = view(R.id.tvTotalSize)

    companion object {
        // DebugAoaFragment passes its container and false, so the root takes the container's
        // layout params but is added by the fragment manager.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DebugAoaBinding(inflater.inflate(R.layout.debug_aoa, parent, attachToParent))
    }
}
