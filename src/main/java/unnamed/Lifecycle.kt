package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import java.io.File
import java.lang.reflect.Field
import org.json.JSONObject

/** Keeps the activities that are alive. */
object ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    val activities: MutableList<Activity> = java.util.concurrent.CopyOnWriteArrayList()

    fun reset() = activities.clear()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}

/** Keeps whether it runs. */
object FrequencyController {
    @Volatile
    var running = false
        private set

    fun start() { running = true }

    fun reset() { running = false }
}

/** Keeps whether it runs. */
object DurationController {
    @Volatile
    var running = false
        private set

    fun start() { running = true }

    fun reset() { running = false }
}

/** Keeps whether it runs. */
class SystemCore private constructor() {
    @Volatile
    var running = false
        private set

    fun init() { running = true }

    fun release() { running = false }

    companion object {
        private val instance = SystemCore()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Keeps the context it was initialised with (again on a change of language). */
class ModelManager private constructor() {
    @Volatile
    var context: Context? = null
        private set

    fun init(context: Context) { this.context = context }

    fun release() { context = null }

    companion object {
        private val instance = ModelManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** A part that is started elsewhere and that the app only releases: keeps whether it was released. */
open class Releasable {
    @Volatile
    var released = false
        private set

    fun release() { released = true }
}

class CacheManager private constructor() : Releasable() {
    companion object {
        private val instance = CacheManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FilterManager private constructor() : Releasable() {
    companion object {
        private val instance = FilterManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class NativeEventManager private constructor() : Releasable() {
    companion object {
        private val instance = NativeEventManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Keeps whether it was started. */
object UomHelper {
    @Volatile
    var running = false
        private set

    fun init() { running = true }
}

/** Makes a system typeface, named by its Typeface field, the given one. */
object FontReplacer {
    fun replaceFont(context: Context, fieldName: String, typeface: Typeface) {
        val field = Typeface::class.java.getDeclaredField(fieldName)
        field.isAccessible = true
        try {
            field.set(null, typeface)
        } catch (e: IllegalAccessException) {
            // Java 17 refuses Field.set on a static final field; Unsafe still writes it.
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
            val base = unsafeClass.getMethod("staticFieldBase", Field::class.java).invoke(unsafe, field)
            val offset = unsafeClass.getMethod("staticFieldOffset", Field::class.java).invoke(unsafe, field)
            unsafeClass.getMethod("putObjectVolatile", Any::class.java, Long::class.javaPrimitiveType, Any::class.java)
                .invoke(unsafe, base, offset, typeface)
        }
    }
}

/** Fetches the remote config and stores it as the active one, in a file under configPath. */
object FirebaseRemoteUtil {
    fun fetchAndActivate(configPath: String) {
        File(configPath, "remote_config.json").writeText(JSONObject(RemoteConfigServer.fetch()).toString())
    }
}
