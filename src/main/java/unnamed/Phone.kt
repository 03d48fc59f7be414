/*
 * Reads two kinds of phone data for the app. Between start and stop, SignalStrengthMonitor keeps
 * one TelephonyCallback registered on the main executor and turns each reading into a
 * SignalStrengthBean. LocationProvider asks the enabled providers in turn for a last known fix.
 */
package unnamed

import android.content.Context
import android.location.LocationManager
import android.telephony.CellSignalStrengthLte
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import com.torrelin.atom.bean.SignalStrengthBean
import java.util.concurrent.CopyOnWriteArrayList

fun interface SignalStrengthListener {
    fun onSignalStrengthChanged(signal: SignalStrengthBean)
}

/** Listens to the phone's signal strength while started, and hands each reading to its listeners. */
class SignalStrengthMonitor private constructor() {
    private val listeners = CopyOnWriteArrayList<SignalStrengthListener>()
    private var callback: TelephonyCallback? = null

    /**
     * Looked up on each call, not kept.
     */
    private fun telephony() = AppEnv.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    fun start() {
        // A second start while a callback is registered does nothing, so at most one callback is
        // registered. stop clears the field, so start can register again.
        if (callback != null) return
        val callback = object : TelephonyCallback(), TelephonyCallback.SignalStrengthsListener {
            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                // Only the first LTE cell is read. With no LTE cell, all three fields of the bean
                // are null.
                val lte = signalStrength.getCellSignalStrengths(CellSignalStrengthLte::class.java).firstOrNull()
                val bean = SignalStrengthBean(lte?.rsrp, lte?.rssi, lte?.rssnr)
                listeners.forEach { it.onSignalStrengthChanged(bean) }
            }
        }
        // The main executor delivers the readings, so the listeners run on the main thread.
        telephony().registerTelephonyCallback(AppEnv.getApplication().mainExecutor, callback)
        this.callback = callback
    }

    fun stop() {
        callback?.let { telephony().unregisterTelephonyCallback(it) }
        callback = null
    }

    fun addListener(listener: SignalStrengthListener) = listeners.add(listener)

    fun removeListener(listener: SignalStrengthListener) = listeners.remove(listener)

    companion object {
        private val instance = SignalStrengthMonitor()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The phone's last known location, (0, 0) when it has none or may not tell. */
object LocationProvider {
    fun currentLocation(): GeoLocation {
        val manager = AppEnv.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = try {
            // Takes the first enabled provider that has a last known fix, in the order
            // getProviders returns them. Without location permission a SecurityException is
            // thrown, and the catch below turns it into null.
            manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        } catch (e: SecurityException) {
            null
        }
        return GeoLocation(location?.latitude ?: 0.0, location?.longitude ?: 0.0)
    }
}
