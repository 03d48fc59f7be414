/*
 * Drives a debug screen for the drone's cellular video link. It writes status labels from several
 * activity-scoped view models and from event-bus token events, and offers two switches that send
 * enhanced-4G and SIM-switch commands. Each switch handler first checks connection, login and
 * module conditions; on a failed check it shows a toast and flips the switch back instead of
 * sending. The 4G module work-state label is written only by refreshWorkState, which is called by
 * a two-second polling job that runs between onResume and onPause and by the module field
 * observers. When the signal-monitor setting is not disabled, the fragment registers as a listener
 * in initData and unregisters and stops the monitor in onDestroy, so those two calls must stay
 * paired under the same check.
 */
package com.torrelin.atom.fragments.debug

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.atom.common.base.BaseFragment
import com.baselib.log.LogUtil
import com.torrelin.atom.bean.RtmConnectInfo
import com.torrelin.atom.bean.SignalStrengthBean
import com.torrelin.atom.utils.LoginUtil
import com.torrelin.resource.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import unnamed.AppEventBus
import unnamed.AppSettings
import unnamed.CameraViewModel
import unnamed.CellularViewModel
import unnamed.CommandIds
import unnamed.CommandSender
import unnamed.ConnectState
import unnamed.DeviceConnectViewModel
import unnamed.DeviceTokenEvent
import unnamed.FragmentDebug4gLinkBinding
import unnamed.LinkViewModel
import unnamed.RtcTokenEvent
import unnamed.RtmConnectStatus
import unnamed.RtmLink
import unnamed.RtmTokenEvent
import unnamed.RtmViewModel
import unnamed.ServerEnvironment
import unnamed.SignalStrengthListener
import unnamed.SignalStrengthMonitor
import unnamed.SimCardType
import unnamed.SimState
import unnamed.TimeUtil
import unnamed.TopicTokenEvent
import unnamed.UiHelper

/**
 * Gets its view models through activityViewModels, so values posted by other screens of the same
 * activity appear here, and state such as the SIM-switching flag is shared with them. Implements
 * SignalStrengthListener to receive readings from SignalStrengthMonitor.
 */
class Debug4GLinkFragment : BaseFragment<FragmentDebug4gLinkBinding>(), SignalStrengthListener {
    private val droneViewModel: DeviceConnectViewModel by activityViewModels()
    private val cellularViewModel: CellularViewModel by activityViewModels()
    private val cameraViewModel: CameraViewModel by activityViewModels()
    private val linkViewModel: LinkViewModel by activityViewModels()
    private val rtmViewModel: RtmViewModel by activityViewModels()
    /**
     * Holds the running poll loop. Null means no loop, and startPolling checks for that so a
     * second onResume does not start a second loop.
     */
    private var pollingJob: Job? = null

    /**
     * Writes to LogUtil only when the debug-log setting is on; calls made while it is off are
     * dropped, and no label update depends on them.
     */
    private fun log(log: String) {
        if (AppSettings.isDebugLogEnabled()) {
            LogUtil.print("Debug4GLinkFragment", log)
        }
    }

    /**
     * Passes false for attachToParent, so the inflated view is returned unattached to the
     * container.
     */
    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentDebug4gLinkBinding {
        return FragmentDebug4gLinkBinding.inflate(inflater, container, false)
    }

    /**
     * Picks the environment label by checking dev first and then test; anything that is neither
     * gets the production label.
     */
    override fun initData() {
        if (ServerEnvironment.isDev()) {
            mBind.tvEnvironment.text = "Bieżące środowisko: deweloperskie"
        } else if (ServerEnvironment.isTest()) {
            mBind.tvEnvironment.text = "Bieżące środowisko: testowe"
        } else {
            mBind.tvEnvironment.text = "Bieżące środowisko: produkcyjne"
        }
        // Starts the shared monitor and then adds this listener. onDestroy removes the listener
        // and stops the monitor under the same setting check, so changing one side without the
        // other leaves the monitor running or a listener registered.
        if (!AppSettings.isSignalMonitorDisabled()) {
            SignalStrengthMonitor.getInstance().start()
            SignalStrengthMonitor.getInstance().addListener(this)
        }
    }

    override fun initListener() {
        // The checks run in this order: device connection, then login, then the enhanced-FPV
        // setting, then 4G availability. Only when all pass is the enhanced-4G command sent,
        // carrying 1 for on and 0 for off. The switch then stays as toggled until the
        // enhanced4gState observer sets it.
        mBind.switch4gTransmission.setOnCheckChangeListener { isChecked ->
            if (!droneViewModel.isConnect()) {
                UiHelper.showToast(this, "Urządzenie niepołączone")
                // With no device the switch is forced off rather than inverted, so even an attempt
                // to turn it off while disconnected ends unchecked.
                mBind.switch4gTransmission.setChecked(false)
                return@setOnCheckChangeListener
            }
            run {
                if (LoginUtil.isLogin()) {
                    if (cellularViewModel.isEnhancedFpvEnabled()) {
                        if (cellularViewModel.is4gAvailable()) {
                            CommandSender.getInstance().send(CommandIds.enhanced4g(), if (isChecked) 1 else 0)
                        } else {
                            UiHelper.showToast(this, "Funkcja 4G jest niedostępna")
                            // Reverts the user's toggle by inverting the current checked state;
                            // for example, a switch just turned on is set back off.
                            mBind.switch4gTransmission.setChecked(!mBind.switch4gTransmission.isChecked())
                        }
                    } else {
                        UiHelper.showToast(
                            this,
                            "Wzmocniona transmisja FPV przez 4G jest wyłączona"
                        )
                        mBind.switch4gTransmission.setChecked(!mBind.switch4gTransmission.isChecked())
                    }
                } else {
                    UiHelper.showToast(this, "Zaloguj się na konto")
                    mBind.switch4gTransmission.setChecked(!mBind.switch4gTransmission.isChecked())
                }
            }
        }
        // Uses the same connection check as the 4G switch, then a chain of refusals. Each refusal
        // shows a toast, reverts the switch and returns: no usable SIM, drone flying, 4G
        // transmitting, or a switch already in progress.
        mBind.switchSim.setOnCheckChangeListener { isChecked ->
            if (!droneViewModel.isConnect()) {
                UiHelper.showToast(this, "Urządzenie niepołączone")
                mBind.switchSim.setChecked(false)
                return@setOnCheckChangeListener
            }
            // The refusal checks and the command below run only when the 4G module reports
            // connected; otherwise control falls through to the module-not-connected toast.
            if (cellularViewModel.is4gModuleConnected()) {
                // The condition reduces to: no SIM card is reported and the card type is not SIM.
                // When hasSimCard is true nothing is refused here, and hasSimCard false with type
                // SIM also passes on to the next check.
                if (!cellularViewModel.hasSimCard() &&
                    (cellularViewModel.hasSimCard() || cellularViewModel.simCardType().value != SimCardType.SIM)
                ) {
                    UiHelper.showToast(this, "Karta SIMnie włożono")
                    mBind.switchSim.setChecked(!mBind.switchSim.isChecked())
                    return@setOnCheckChangeListener
                }
                // flyingState is compared with true, so a null value counts as not flying.
                if (rtmViewModel.flyingState().value == true) {
                    UiHelper.showToast(
                        this,
                        "Nie można przełączyć karty SIM podczas lotu."
                    )
                    mBind.switchSim.setChecked(!mBind.switchSim.isChecked())
                    return@setOnCheckChangeListener
                }
                if (cellularViewModel.is4gTransmitting()) {
                    UiHelper.showToast(
                        this,
                        "Nie można przełączyć karty SIM podczas transmisji 4G."
                    )
                    mBind.switchSim.setChecked(!mBind.switchSim.isChecked())
                    return@setOnCheckChangeListener
                }
                // The simSwitching flag blocks overlapping requests. It is set to true just before
                // sending and is cleared only when simSwitchResult emits. A null flag counts as
                // not switching.
                if (cellularViewModel.simSwitching().value != true) {
                    cellularViewModel.updateSimSwitching(true)
                    CommandSender.getInstance().send(CommandIds.simSwitch(), if (isChecked) 1 else 0)
                } else {
                    UiHelper.showToastRes(this, R.string.Toast_Switching)
                    mBind.switchSim.setChecked(!mBind.switchSim.isChecked())
                }
                // Returning here makes sure the module-not-connected toast below shows only when
                // is4gModuleConnected is false.
                return@setOnCheckChangeListener
            }
            UiHelper.showToast(this, "Moduł 4G nie jest podłączony")
            mBind.switchSim.setChecked(!mBind.switchSim.isChecked())
        }
    }

    override fun initObserver() {
        droneViewModel.connectState().observe(this) {
            // The first element of the pair is the new state. DISCONNECT resets every
            // label. RC_CONNECT resets only the drone-side labels and keeps the controller
            // heartbeat, controller SN, memory info, start error, RTM and phone signal. Other
            // states change nothing.
            when (it.first) {
                ConnectState.DISCONNECT -> {
                    mBind.tvRcHeartbeat.text = "Sygnał kontrolny kontrolera:Nie pobrano"
                    mBind.tvDroneSn.text = "SN drona:Nie pobrano"
                    mBind.tvRcSn.text = "SN kontrolera:Nie pobrano"
                    mBind.tvRcMemoryInfo.text = "Informacje pamięci kontrolera:Nie pobrano"
                    mBind.tvCameraHeartbeat.text = "Sygnał kontrolny kamery:Nie pobrano"
                    mBind.tvVideoBitrate.text = "Przepływność wideo:Nie pobrano"
                    mBind.tv4gStartError.text = "Stan błędu uruchomienia 4G:Nie pobrano"
                    mBind.tvRtmState.text = "Logowanie RTM:nie zalogowano"
                    mBind.tvPhoneSignal.text = "Siła sygnału telefonu:Nie pobrano"
                    mBind.tv4gModuleState.text = "Stan modułu 4G:Nie pobrano"
                    mBind.tv4gFirmwareVersion.text = "Wersja oprogramowania modułu 4G:Nie pobrano"
                    mBind.tvSimState.text = "Stan karty SIM: nie pobrano"
                    mBind.tvLicenseError.text = "Raport błędu licencji:Nie pobrano"
                    mBind.tvActivationState.text = "Stan aktywacji drona:Nie pobrano"

                }
                ConnectState.RC_CONNECT -> {
                    mBind.tvDroneSn.text = "SN drona:Nie pobrano"
                    mBind.tvCameraHeartbeat.text = "Sygnał kontrolny kamery:Nie pobrano"
                    mBind.tvVideoBitrate.text = "Przepływność wideo:Nie pobrano"
                    mBind.tv4gModuleState.text = "Stan modułu 4G:Nie pobrano"
                    mBind.tv4gFirmwareVersion.text = "Wersja oprogramowania modułu 4G:Nie pobrano"
                    mBind.tvSimState.text = "Stan karty SIM: nie pobrano"
                    mBind.tvLicenseError.text = "Raport błędu licencji:Nie pobrano"
                    mBind.tvActivationState.text = "Stan aktywacji drona:Nie pobrano"
                }
                else -> {

                }
            }
        }
        // A null item and a null heartbeat text both fall back to the not-fetched label.
        cellularViewModel.getCamHeartbeat().observe(this) { camItem ->
            val heartbeat = camItem?.heartbeatText()
            if (heartbeat != null) {
                mBind.tvCameraHeartbeat.text = heartbeat
            } else {
                mBind.tvCameraHeartbeat.text = "Sygnał kontrolny kamery:Nie pobrano"
            }
        }
        cameraViewModel.cameraDiagnostics().observe(this) {
            mBind.tvCameraDiagnostics.text = "Informacje diagnostyczne kamery:" + it.diagnosticText()
        }

        cellularViewModel.activationState().observe(this) { activation ->
            if (activation != null) {
                mBind.tvActivationState.text = activation
            } else {
                mBind.tvActivationState.text = "Stan aktywacji drona:Nie pobrano"
            }
        }
        // Mirrors the enhanced-4G state, with null counting as off. This observer, not the switch
        // listener, sets the switch after a command is sent.
        cellularViewModel.enhanced4gState().observe(this) {
            mBind.switch4gTransmission.setChecked(it == true)
        }
        // A null info and a null serial both reset the controller SN label to not fetched.
        linkViewModel.rcInfo().observe(this) {
            val serial = it?.serialNumber()
            if (serial != null) {
                mBind.tvRcSn.text = "SN kontrolera:${serial}"
            } else {
                mBind.tvRcSn.text = "SN kontrolera:Nie pobrano"
            }
        }
        // A null drone info leaves the label untouched, unlike the rcInfo observer above, which
        // resets it. An empty serial shows not fetched.
        rtmViewModel.droneInfo().observe(this) {
            it?.let {
                if (!TextUtils.isEmpty(it.serialNumber())) {
                    mBind.tvDroneSn.text = "SN drona:${it.serialNumber()}"
                } else {
                    mBind.tvDroneSn.text = "SN drona:Nie pobrano"

                }
            }
        }
        // Clears the switching flag on any emitted value without inspecting it, so success and
        // failure both let the SIM switch send again.
        cellularViewModel.simSwitchResult().observe(this) { result ->
            cellularViewModel.updateSimSwitching(false)
        }
        // The switch is checked only when the card type equals SIM; any other type, or null,
        // unchecks it.
        cellularViewModel.simCardType().observe(this) {
            if (it != null) {
                mBind.switchSim.setChecked(it == SimCardType.SIM)
            } else {
                mBind.switchSim.setChecked(false)
            }
        }
        // Stamps the label with the phone's current time when the heartbeat is observed, not with
        // a time carried in the heartbeat. The text has two lines of flags: flight controller,
        // controller and camera, then the wireless link and the relay mode.
        rtmViewModel.rcHeartbeat().observe(this) {
            if (it != null) {
                val formatTime =
                    TimeUtil.formatTime(System.currentTimeMillis())
                mBind.tvRcHeartbeat.text =
                    "Sygnał kontrolny kontrolera: (${formatTime})\n${if (it.isFcConnected()) "Kontroler lotu połączony  " else "Kontroler lotu rozłączony  "}${if (it.isRcConnected()) "Kontroler połączony  " else "Kontroler rozłączony  "}${if (it.isCameraConnected()) "Kamera połączona\n" else "Kamera rozłączona\n"}${if (it.isLinkConnected()) "Łącze bezprzewodowe połączone  " else "Łącze bezprzewodowe rozłączone  "}${if (it.isAppRelay()) "Stan przekazywania kontrolera:APP" else "Stan przekazywania kontrolera:FPV"}"
            } else {
                mBind.tvRcHeartbeat.text = "Sygnał kontrolny kontrolera:Nie pobrano"
            }
        }

        // Only a null work state redraws here, which sets the not-fetched label. A non-null value
        // is drawn by the next poll or by the next non-null module field below.
        cellularViewModel.moduleWorkState().observe(this) {
            if (it == null) {
                refreshWorkState()
            }
        }

        // Every module field below only triggers a redraw from the current moduleWorkState value,
        // and null field values trigger nothing.
        cellularViewModel.moduleNetworkType().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleRegisterState().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleErrorCode().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.modulePowerOn().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleOnline().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleDialed().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleUpgrading().observe(this) { if (it != null) refreshWorkState() }

        cellularViewModel.moduleLinked().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleVideoPushing().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleRtmLogin().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleRtcJoined().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleTopicJoined().observe(this) { if (it != null) refreshWorkState() }
        cellularViewModel.moduleHeartbeatOk().observe(this) { if (it != null) refreshWorkState() }

        // takeIf treats an empty version string the same as a missing one, so both show not
        // fetched.
        cellularViewModel.moduleVersionInfo().observe(this) {
            val version = it?.firmwareVersion()?.takeIf { it.isNotEmpty() }
            if (version != null) {
                mBind.tv4gFirmwareVersion.text = "Wersja oprogramowania modułu 4G:${version}"
            } else {
                mBind.tv4gFirmwareVersion.text = "Wersja oprogramowania modułu 4G:Nie pobrano"
            }
        }
        // Appends the value's name property as it is, with no translation into label text.
        cellularViewModel.startErrorState().observe(this) {
            if (it != null) {
                mBind.tv4gStartError.text = "Stan błędu uruchomienia 4G:" + it.name
            } else {
                mBind.tv4gStartError.text = "Stan błędu uruchomienia 4G:Nie pobrano"
            }

        }
        cellularViewModel.simState().observe(this) { simStatus ->
            if (simStatus != null) {
                // Any SimState value not listed here leaves the previous text in place; only null
                // resets the label to not fetched.
                when (simStatus) {
                    SimState.SIM_READY -> {
                        mBind.tvSimState.text = "Stan karty SIM: gotowa"
                    }

                    SimState.SIM_ABNORMAL_NETWORK -> {
                        mBind.tvSimState.text = "Stan karty SIM: błąd rejestracji w sieci"
                    }

                    SimState.SIM_NOT_READY -> {
                        mBind.tvSimState.text = "Stan karty SIM: niegotowa"
                    }

                    SimState.ESIM_NOT_ACTIVE -> {
                        mBind.tvSimState.text = "Stan karty SIM: eSIM nieaktywna"
                    }

                    SimState.UNKNOWN -> {
                        mBind.tvSimState.text = "Stan karty SIM: nieznany błąd"
                    }

                    SimState.SIM_ANNOTATED_WEBSITE -> {
                        mBind.tvSimState.text = "Stan karty SIM: rejestracja w sieci"
                    }

                    else -> {}
                }
            } else {
                mBind.tvSimState.text = "Stan karty SIM: nie pobrano"
            }
        }
        // Appends the report text after the prefix; null resets the label to not fetched.
        cellularViewModel.licenseReport().observe(this) {
            if (it != null) {
                mBind.tvLicenseError.text = "Raport błędu licencji:" + it.report()
            } else {
                mBind.tvLicenseError.text = "Raport błędu licencji:Nie pobrano"
            }
        }

        // Writes the memory text and, only when the payload carries a non-empty drone SN, also
        // overwrites the drone SN label. This observer and droneInfo both feed that label, so
        // whichever emits last wins. A null value leaves both labels unchanged.
        cellularViewModel.rcMemoryInfo().observe(this) {
            if (it != null) {
                mBind.tvRcMemoryInfo.text = it.memoryText()
                if (it.hasDroneSn()) {
                    if (!TextUtils.isEmpty(it.droneSn())) {
                        mBind.tvDroneSn.text = "SN drona:" + it.droneSn()
                    }
                }
            }
        }

        // A null reading keeps the last label; the level is inserted as it is between the prefix
        // and the suffix.
        cellularViewModel.phoneSignal().observe(this) {
            if (it != null) {
                mBind.tvPhoneSignal.text = "Siła sygnału telefonu:" + it.level() + "格"
            }
        }
        // A null bitrate keeps the previous label; the value from getRxVideoKBitRate is shown with
        // a Kbps suffix, unconverted.
        cellularViewModel.videoBitRate().observe(this) {
            if (it != null) {
                mBind.tvVideoBitrate.text = "Przepływność wideo:" + it.getRxVideoKBitRate() + "Kbps"
            }
        }

        // Token states are integer codes, each mapped to one label text. Codes outside 0 to 4
        // leave the label unchanged. Each known state is also logged when debug logging is on.
        AppEventBus.observe(this, DeviceTokenEvent::class.java) {
            when (it.state()) {
                0 -> {
                    log("Nie pobrano tokenu urządzenia")
                    mBind.tvDeviceTokenState.text = "Nie pobrano tokenu urządzenia"
                }

                1 -> {
                    log("Pobieranie tokenu urządzenia")
                    mBind.tvDeviceTokenState.text = "Pobieranie tokenu urządzenia"
                }

                2 -> {
                    log("Token urządzenia pobrany, ale niezsynchronizowany")
                    mBind.tvDeviceTokenState.text = "Token urządzenia pobrany, ale niezsynchronizowany"
                }

                3 -> {
                    log("Synchronizowanie tokenu urządzenia")
                    mBind.tvDeviceTokenState.text = "Synchronizowanie tokenu urządzenia"
                }

                4 -> {
                    log("Token urządzenia zsynchronizowany")
                    mBind.tvDeviceTokenState.text = "Token urządzenia zsynchronizowany"
                }

                else -> {}
            }
        }

        // Same pattern with codes 0 to 3; any other code changes nothing. The text for code 0
        // differs slightly from its log line.
        AppEventBus.observe(this, RtcTokenEvent::class.java) {
            when (it.state()) {
                0 -> {
                    log("APP Rtc Nie pobrano tokenu")
                    mBind.tvRtcState.text = "APP Nie pobrano tokenu"
                }

                1 -> {
                    log("APP Rtc Pobieranie tokenu")
                    mBind.tvRtcState.text = "APP Rtc Pobieranie tokenu"
                }

                2 -> {
                    log("APP Rtc Token pobrany")
                    mBind.tvRtcState.text = "APP Rtc Token pobrany"
                }

                3 -> {
                    log("Usługa APP RTC zainicjalizowana")
                    mBind.tvRtcState.text = "Usługa APP RTC zainicjalizowana"
                }

                else -> {}
            }
        }

        // RTM token codes 0 to 3 are mapped the same way; other codes leave the label as it was.
        AppEventBus.observe(this, RtmTokenEvent::class.java) {
            when (it.state()) {
                0 -> {
                    log("APP Rtm Nie pobrano tokenu")
                    mBind.tvRtmTokenState.text = "APP Rtm Nie pobrano tokenu"
                }

                1 -> {
                    log("APP Rtm Pobieranie tokenu")
                    mBind.tvRtmTokenState.text = "APP Rtm Pobieranie tokenu"
                }

                2 -> {
                    log("APP Rtm Token pobrany")
                    mBind.tvRtmTokenState.text = "APP Rtm Token pobrany"
                }

                3 -> {
                    log("Usługa APP RTM zainicjalizowana")
                    mBind.tvRtmTokenState.text = "Usługa APP RTM zainicjalizowana"
                }

                else -> {}
            }
        }

        // Topic token codes 0 to 3 are mapped the same way; other codes leave the label as it was.
        AppEventBus.observe(this, TopicTokenEvent::class.java) {
            when (it.state()) {
                0 -> {
                    log("APP Topic Nie pobrano tokenu")
                    mBind.tvTopicState.text = "APP Topic Nie pobrano tokenu"
                }

                1 -> {
                    log("APP Topic Pobieranie tokenu")
                    mBind.tvTopicState.text = "APP Topic Pobieranie tokenu"
                }

                2 -> {
                    log("APP Topic Token pobrany")
                    mBind.tvTopicState.text = "APP Topic Token pobrany"
                }

                3 -> {
                    log("Usługa APP Topic zainicjalizowana")
                    mBind.tvTopicState.text = "Usługa APP Topic zainicjalizowana"
                }

                else -> {}
            }
        }

        // Shows not logged in only when neither RTM nor the topic channel is CONNECTED. If either
        // is connected, the text is chosen by link. For example, topicState CONNECTED with link
        // JOIN shows the joined-topic text even while rtmState is not connected.
        AppEventBus.observe(this, RtmConnectInfo::class.java) {
            if (it.rtmState != RtmConnectStatus.CONNECTED && it.topicState != RtmConnectStatus.CONNECTED) {
                mBind.tvRtmState.text = "RTM:nie zalogowano\nPowód:" + it.reason
            } else {
                when (it.link) {
                    RtmLink.LOGIN -> {
                        mBind.tvRtmState.text =
                            "RTM:zalogowano\tlink:" + it.link + "\nPowód:" + it.reason
                    }

                    RtmLink.JOIN -> {
                        mBind.tvRtmState.text =
                            "Topic:dołączono\tlink:" + it.link + "\nPowód:" + it.reason
                    }

                    else -> {
                        mBind.tvRtmState.text =
                            "RTM:link:" + it.link + "\nPowód:" + it.reason
                    }
                }
            }
        }
    }


    /**
     * Cancels the poll job and, under the same setting check as initData, unregisters and then
     * stops the monitor before the superclass teardown.
     */
    override fun onDestroy() {
        pollingJob?.cancel()
        if (!AppSettings.isSignalMonitorDisabled()) {
            SignalStrengthMonitor.getInstance().removeListener(this)
            SignalStrengthMonitor.getInstance().stop()
        }
        super.onDestroy()
    }

    /**
     * Polling is bound to resume and pause, so the loop does not call refreshWorkState while the
     * fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    override fun onResume() {
        super.onResume()
        startPolling()
    }

    /**
     * Does nothing while a job already exists. Each refresh is switched to Dispatchers.Main
     * because it writes a view. Cancellation takes effect at the isActive check and inside delay.
     * With a 2000 ms delay, the module label is rewritten from moduleWorkState about every 2
     * seconds while resumed.
     */
    fun startPolling() {
        if (pollingJob == null) {
            // Refresh the 4G module state every 2 seconds while the fragment is resumed
            pollingJob = UiHelper.launchInBackground(this) {
                while (isActive) {
                    withContext(Dispatchers.Main) { refreshWorkState() }
                    delay(2000)
                }
            }
        }
    }

    /**
     * Nulls the field after cancelling so the next startPolling creates a fresh job.
     */
    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    /**
     * The only writer of the module work-state label: a present value uses its toDisplayText, and
     * null uses the not-fetched text. It is called from the poll loop, the workState observer and
     * the module field observers, and it must run on the main thread because it writes a view.
     */
    fun refreshWorkState() {
        cellularViewModel.moduleWorkState().value?.let { state ->
            mBind.tv4gModuleState.text = state.toDisplayText()
        } ?: run { mBind.tv4gModuleState.text = "Stan pracy modułu 4G:Nie pobrano" }
    }

    /**
     * A missing rsrp, rssi or snr prints as 0, so a 0 in the text may mean there was no reading.
     * The label write goes through launchOnMain so the view is touched on the main thread; the log
     * line is written directly on the calling thread.
     */
    override fun onSignalStrengthChanged(signal: SignalStrengthBean) {
        log("${TimeUtil.currentTimeText()} rsrp: ${signal.rsrp ?: 0}, rssi: ${signal.rssi ?: 0}, snr: ${signal.snr ?: 0}")
        UiHelper.launchOnMain(this) {
            mBind.tvSignalStrength.text = "rsrp: ${signal.rsrp ?: 0}, rssi: ${signal.rssi ?: 0}, snr: ${signal.snr ?: 0}"
        }
    }
}
