package unnamed

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import com.torrelin.atom.R
import java.util.Locale

/** The app's run-time settings: the modes initCore sets, the build kind, language and typefaces. */
object AppEnv {
    @Volatile private var testMode = false
    @Volatile private var demoMode = false
    @Volatile private var verboseMode = false
    @Volatile private var rangeLimit = 0.0
    @Volatile private var application: Application? = null
    @Volatile private var systemLocale: Locale? = null
    @Volatile private var languageTag: String? = null
    @Volatile private var defaultTypeface: Typeface? = null
    @Volatile private var appTypeface: Typeface? = null

    fun setTestMode(on: Boolean) { testMode = on }
    fun isTestMode() = testMode
    fun setDemoMode(on: Boolean) { demoMode = on }
    fun setVerboseMode(on: Boolean) { verboseMode = on }
    fun isVerboseMode() = verboseMode
    fun setRangeLimit(limit: Double) { rangeLimit = limit }

    fun attach(application: Application) { this.application = application }
    fun getApplication(): Application = application!!

    /** A build for the controller's own screen; the other kind is the phone app. */
    fun isDeviceBuild(): Boolean = getApplication().resources.getBoolean(R.bool.device_build)
    fun isMobileBuild(): Boolean = !isDeviceBuild()

    /** Logs are recorded to a file in verbose mode. */
    fun isLogEnabled() = verboseMode

    fun setSystemLocale(locale: Locale) { systemLocale = locale }
    fun getSystemLocale() = systemLocale
    fun setLanguageTag(tag: String?) { languageTag = tag }
    fun getLanguageTag() = languageTag
    fun setDefaultTypeface(typeface: Typeface) { defaultTypeface = typeface }
    fun getDefaultTypeface() = defaultTypeface
    fun setAppTypeface(typeface: Typeface?) { appTypeface = typeface }
    fun getAppTypeface() = appTypeface
}

/** The app's environment as it starts. */
object AppInfo {
    @Volatile
    var values: List<Any?> = emptyList()
        private set

    fun init(timeZoneId: String, versionCode: Long, versionName: String, channel: String?, model: String, osRelease: String) {
        values = listOf(timeZoneId, versionCode, versionName, channel, model, osRelease)
    }

    fun getProcessName(context: Context): String? = Application.getProcessName()

    fun getMainProcessName(context: Context): String? = context.packageName
}

object VersionInfo {
    fun versionCode(): Long {
        val app = AppEnv.getApplication()
        return app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
    }
}

/** The distribution channel, the manifest's CHANNEL meta-data. */
class ChannelInfo private constructor() {
    fun getChannel(): String? {
        val app = AppEnv.getApplication()
        return app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData?.getString("CHANNEL")
    }

    companion object {
        private val instance = ChannelInfo()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Settings of the debug screens, off as shipped. */
object AppSettings {
    const val KEY_DEBUG_LOG = "key_debug_log"
    const val KEY_SIGNAL_MONITOR_DISABLED = "key_signal_monitor_disabled"

    fun isDebugLogEnabled() = SharedPrefs.getInstance().getBoolean(KEY_DEBUG_LOG, false)

    fun isSignalMonitorDisabled() = SharedPrefs.getInstance().getBoolean(KEY_SIGNAL_MONITOR_DISABLED, false)
}

/** The cloud servers the app talks to: verbose mode means the developers' servers, test mode the test ones. */
object ServerEnvironment {
    fun isDev() = AppEnv.isVerboseMode()

    fun isTest() = AppEnv.isTestMode()
}
