package unnamed

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the device at the other end of the link (the remote controller, the drone and its
 * camera), which is not rebuilt here. It keeps every command the app sends, in order, and logs it.
 * Its caller (the start, a test, a person's run) connects and disconnects the controller and the
 * drone, reports what the device would report under a key, sends raw packets, and reads what was
 * sent. It answers nothing by itself.
 */
object DeviceStandIn {
    /** The app's end of the link. */
    interface Link {
        fun onConnection(rc: Boolean, drone: Boolean)
        fun onReport(key: String, value: Any?)
        fun onPacket(packet: ByteArray)
    }

    /** Every command received, as key and payload. */
    val sent = CopyOnWriteArrayList<Pair<String, Any?>>()

    @Volatile
    private var link: Link? = null
    private var rc = false
    private var drone = false

    fun open(link: Link) {
        this.link = link
        link.onConnection(rc, drone)
    }

    fun close() {
        link = null
    }

    fun isOpen() = link != null

    /** A command from the app. */
    fun receive(key: String, value: Any?) {
        sent.add(key to value)
        Log.i("DeviceStandIn", "received $key: ${if (value is ByteArray) value.contentToString() else value}")
    }

    fun connect(rc: Boolean, drone: Boolean) {
        this.rc = rc
        this.drone = drone
        link?.onConnection(rc, drone)
    }

    fun report(key: String, value: Any?) {
        link?.onReport(key, value)
    }

    fun packet(packet: ByteArray) {
        link?.onPacket(packet)
    }

    /** The payloads sent under [key], in order. */
    fun sent(key: String): List<Any?> = sent.filter { it.first == key }.map { it.second }
}
