/*
 * Carries commands from the app to the device and reports back from it. Every sender object here
 * ends in DroneManager.send, which hands the key and value to LinkManager; LinkManager passes them
 * to DeviceStandIn.receive only while DeviceStandIn.isOpen() is true. LinkManager gives itself to
 * DeviceStandIn.open as the Link and gets onConnection, onReport and onPacket calls back. Reports
 * go to DroneManager, which keeps the latest value per key and calls that key's subscribers.
 * Listeners hear of a connection change only when the derived state differs, and packet sizes add
 * up into TransferStats for the stats listeners.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import com.baselib.log.Logger
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToLong

/**
 * Derived in LinkManager.onConnection from two flags: without the remote-controller link the state
 * is DISCONNECT, whatever the drone flag says.
 */
enum class ConnectState { DISCONNECT, RC_CONNECT, DRONE_CONNECT }

/**
 * LinkManager calls it on the thread that called onConnection, and only when the state really
 * changes.
 */
fun interface ConnectionListener {
    fun onConnectionChanged(state: ConnectState)
}

/**
 * The link to the device (DeviceStandIn here). It keeps the connection state and tells the
 * connection listeners, counts raw packets into TransferStats for the stats listeners, and
 * carries commands out and reports in.
 */
class LinkManager private constructor() : DeviceStandIn.Link {
    /**
     * Volatile so that isConnected and the view models read the latest value from any thread. Only
     * onConnection writes it.
     */
    @Volatile
    var state = ConnectState.DISCONNECT
        private set
    /**
     * Copy-on-write lists let a listener add or remove listeners while onConnection or onPacket
     * iterates. Duplicates are kept, so a listener added twice is called twice.
     */
    private val connectionListeners = CopyOnWriteArrayList<ConnectionListener>()
    private val statsListeners = CopyOnWriteArrayList<(TransferStats) -> Unit>()
    /**
     * firstPacketAt and totalSize are read and written only under this object's lock. A totalSize
     * of 0 means no packet has been counted since init, so the next packet sets firstPacketAt.
     */
    private var firstPacketAt = 0L
    private var totalSize = 0L

    /** What the link has carried: the last packet's size, the total and MB/s since the first packet. */
    class TransferStats(private val packetSize: Int, private val totalSize: Long, private val throughput: Double) {
        fun packetSize() = packetSize
        fun totalSize() = totalSize
        fun throughput() = throughput
    }

    /** Opens the link; its statistics start again. */
    fun init(context: Context) {
        // Setting totalSize to 0 makes the next onPacket restart the throughput clock.
        // firstPacketAt needs no reset here, because onPacket sets it whenever totalSize is 0.
        synchronized(this) { totalSize = 0 }
        // Passes this object as DeviceStandIn's Link.
        DeviceStandIn.open(this)
    }

    fun release() {
        DeviceStandIn.close()
        // Reports both flags as false after closing, so state becomes DISCONNECT and the listeners
        // hear of it, unless the state was already DISCONNECT.
        onConnection(rc = false, drone = false)
    }

    /**
     * RC_CONNECT and DRONE_CONNECT both count as connected.
     */
    fun isConnected() = state != ConnectState.DISCONNECT

    fun send(key: String, value: Any?) {
        // On a closed link the command is logged and dropped. It is not queued or retried.
        if (DeviceStandIn.isOpen()) DeviceStandIn.receive(key, value) else Logger.log("LinkManager", "link closed, $key not sent")
    }

    fun addConnectionListener(listener: ConnectionListener) = connectionListeners.add(listener)

    fun removeConnectionListener(listener: ConnectionListener) = connectionListeners.remove(listener)

    fun addStatsListener(listener: (TransferStats) -> Unit) = statsListeners.add(listener)

    fun removeStatsListener(listener: (TransferStats) -> Unit) = statsListeners.remove(listener)

    override fun onConnection(rc: Boolean, drone: Boolean) {
        // Worked cases: rc=false with drone=true gives DISCONNECT, rc=true with drone=false gives
        // RC_CONNECT, and both true gives DRONE_CONNECT.
        val new = if (!rc) ConnectState.DISCONNECT else if (drone) ConnectState.DRONE_CONNECT else ConnectState.RC_CONNECT
        // A repeated report of the current state ends here, so listeners see only transitions.
        if (new == state) return
        state = new
        // Listeners run synchronously, after state is updated, so a listener that reads state sees
        // the new value.
        connectionListeners.forEach { it.onConnectionChanged(new) }
    }

    /**
     * Each report goes straight to DroneManager. It records the report and notifies that key's
     * subscribers on this same thread.
     */
    override fun onReport(key: String, value: Any?) = DroneManager.instance.onReport(key, value)

    override fun onPacket(packet: ByteArray) {
        // Counts the packet and builds the stats under the lock, so each packet is counted once
        // and sees a matching totalSize and firstPacketAt. The listeners are called after the lock
        // is released.
        val stats = synchronized(this) {
            val now = SystemClock.elapsedRealtime()
            // The first packet after init starts the clock. Its own throughput is therefore 0,
            // since no time has passed.
            if (totalSize == 0L) firstPacketAt = now
            totalSize += packet.size
            val seconds = (now - firstPacketAt) / 1000.0
            // Example: 3,145,728 bytes over 2000 ms is 3 MB / 2 s = 1.5 MB/s. While seconds is 0
            // the throughput is 0, so there is no division by zero.
            val throughput = if (seconds > 0) totalSize / MEGABYTE / seconds else 0.0
            // Rounds to two decimals: 1.23456 becomes 123.456, then rounds to 123, which gives
            // 1.23.
            TransferStats(packet.size, totalSize, (throughput * 100).roundToLong() / 100.0)
        }
        statsListeners.forEach { it(stats) }
    }

    companion object {
        /**
         * A binary megabyte, 1,048,576 bytes.
         */
        private const val MEGABYTE = 1024.0 * 1024.0
        private val instance = LinkManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * The one way to the device: commands go out through the link, and each report is kept as the
 * latest under its key and handed to those who subscribed to that key.
 */
class DroneManager private constructor() {
    /**
     * The listener lists per key. A key whose listeners have all been removed keeps an empty list.
     */
    private val subscribers = ConcurrentHashMap<String, CopyOnWriteArrayList<(Any?) -> Unit>>()
    /**
     * Keeps the latest value per key, null included, so hasReport can tell a null report apart
     * from no report. Entries are never removed.
     */
    private val latest = Collections.synchronizedMap(HashMap<String, Any?>())

    /**
     * Every sender in this file ends here.
     */
    fun send(key: String, value: Any?) = LinkManager.getInstance().send(key, value)

    /**
     * Sends exactly as send does.
     */
    fun setValue(key: String, value: Any?) = send(key, value)

    fun subscribe(key: String, listener: (Any?) -> Unit) {
        subscribers.getOrPut(key) { CopyOnWriteArrayList() }.add(listener)
    }

    fun unsubscribe(key: String, listener: (Any?) -> Unit) {
        subscribers[key]?.remove(listener)
    }

    fun hasReport(key: String) = latest.containsKey(key)

    /**
     * The cast is unchecked: if a caller asks for the wrong type, the ClassCastException comes
     * only where the value is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> latest(key: String): T? = latest[key] as T?

    fun onReport(key: String, value: Any?) {
        // The value is stored before the subscribers are notified, so a subscriber that calls
        // latest(key) sees this value.
        latest[key] = value
        subscribers[key]?.forEach { it(value) }
    }

    companion object {
        val instance = DroneManager()
    }
}

/** The command sender reached through a holder. */
class DeviceCommands private constructor() {
    fun get() = DroneManager.instance

    companion object {
        val instance = DeviceCommands()
    }
}

class CommandSender private constructor() {
    fun send(key: String, value: Int) = DroneManager.instance.send(key, value)

    companion object {
        private val instance = CommandSender()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * Uses the enum constant's name as the key, with a null payload. AVIATION_PARA is sent under the
 * key "AVIATION_PARA", and DebugViewModel reads its reply under the same name.
 */
class CommandSink {
    fun send(type: CommandType) = DroneManager.instance.send(type.name, null)
}

object ServiceLocator {
    private val sink = CommandSink()

    fun commandSender() = sink
}

/**
 * send and sendCommand both send the key with a null payload. write sends the raw bytes as the
 * value.
 */
class DeviceManager private constructor() {
    fun send(key: String) = DroneManager.instance.send(key, null)

    fun sendCommand(key: String) = send(key)

    fun write(key: String, bytes: ByteArray) = DroneManager.instance.send(key, bytes)

    companion object {
        private val instance = DeviceManager()

        fun instance() = instance
    }
}

class CameraChannel private constructor() {
    fun send(key: String, bytes: ByteArray) = DroneManager.instance.send(key, bytes)

    companion object {
        private val instance = CameraChannel()

        @JvmStatic
        fun getInstance() = instance
    }
}

/**
 * The three entry points differ only in the payload: none (null), any object, or an Int.
 */
class CameraClient {
    fun send(key: String) = DroneManager.instance.send(key, null)

    fun send(key: String, payload: Any?) = DroneManager.instance.send(key, payload)

    fun sendValue(key: String, value: Int) = DroneManager.instance.send(key, value)
}

object CameraHub {
    private val client = CameraClient()

    fun getClient() = client
}

/** Command keys. A reply to a command comes under the command's key. */
object CommandCodes {
    /**
     * These strings are also report keys: FlightViewModel follows fpvSettings, bandWidth,
     * fpvCommand and factoryFlyMode to show the replies.
     */
    fun fpvInit() = "fpvInit"
    fun fpvSettings() = "fpvSettings"
    fun bandWidth() = "bandWidth"
    fun fpvCommand() = "fpvCommand"
    fun factoryFlyMode() = "factoryFlyMode"
}

object DebugCommandCodes {
    fun debugMode() = "debugMode"
}

object ProtocolKeys {
    /**
     * DebugFpv3ViewModel merges the workFreq and allowAllFreq replies into one LiveData.
     */
    fun bandScanEnable() = "bandScanEnable"
    fun workFreq() = "workFreq"
    fun allowAllFreq() = "allowAllFreq"
}

object CommandIds {
    /**
     * CellularViewModel follows both keys for their replies.
     */
    fun enhanced4g() = "enhanced4g"
    fun simSwitch() = "simSwitch"
}

object BleCommands {
    /**
     * RfViewModel follows the startRfTest key as testRunning.
     */
    fun startRfTest() = "startRfTest"
    fun stopRfTest() = "stopRfTest"
    fun rfTestCommand() = "rfTestCommand"
}

object CommandTypes {
    fun cameraDebug() = "cameraDebug"
}

class CameraCommand {
    object Factory {
        /**
         * The deviceInfo, dpcCorrection and fpnCorrection replies feed
         * DebugCameraDefineViewModel's step list, test result and dark result.
         */
        fun deviceInfo() = "deviceInfo"
        fun setMode() = "setMode"
        fun fpnCorrection() = "fpnCorrection"
        fun dpcCorrection() = "dpcCorrection"
    }
}

/** Commands without a payload; the key is the name. */
enum class CommandType { AVIATION_PARA }
