/*
 * Application subclass that sets up the app's subsystems, but only in the main process. onCreate
 * runs initCore synchronously and then runs initSdks on a new background thread, while Firebase is
 * initialized in every process. AppEnv's device and mobile build checks decide which SDKs,
 * controllers and listeners start. onConfigurationChanged keeps the stored language tag and system
 * locale in sync and resets the parts that depend on language. onTerminate releases the managers
 * and controllers, and getResources pins the font scale to 1.
 */
package com.torrelin.atom

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import androidx.multidex.MultiDexApplication
import com.aliyun.emas.apm.Apm
import com.aliyun.emas.apm.ApmOptions
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent
import com.amap.api.location.AMapLocationClient
import com.baselib.log.LocalFileManager
import com.baselib.log.LogRecorder
import com.baselib.log.Logger
import com.google.firebase.FirebaseApp
import com.torrelin.atom.utils.AppUtils
import com.logan.gallery.utils.BallSynthesisHelper
import com.logan.gallery.utils.sdcard.SDCardReceive
import com.logan.sc.FrameworkCommController
import com.logan.sc.KeySoundController
import com.logan.sc.SystemCommController
import com.logan.uom2.UomHandler2
import java.util.TimeZone
import kotlin.concurrent.thread
import org.litepal.LitePal
import unnamed.ActivityLifecycleTracker
import unnamed.AppEnv
import unnamed.AppInfo
import unnamed.CacheManager
import unnamed.ChannelInfo
import unnamed.DurationController
import unnamed.FilterManager
import unnamed.FirebaseRemoteUtil
import unnamed.FontReplacer
import unnamed.FrequencyController
import unnamed.LinkManager
import unnamed.ModelManager
import unnamed.NativeEventManager
import unnamed.PerformanceStore
import unnamed.PerformanceTest
import unnamed.SharedPrefs
import unnamed.SystemCore
import unnamed.UomHelper
import unnamed.VersionInfo

class MyApplication : MultiDexApplication() {
    //初始化默认基础配置
    fun initCore() {
        // Test, demo and verbose modes are all forced off before AppEnv is attached to this
        // application.
        AppEnv.setTestMode(false)
        AppEnv.setDemoMode(false)
        AppEnv.setVerboseMode(false)
        AppEnv.attach(this)
        // Device builds get a range limit of 50000.0 and all other builds get 300000.0.
        AppEnv.setRangeLimit(if (AppEnv.isDeviceBuild()) 50000.0 else 300000.0)
        // Logger starts after AppEnv.attach(this), so the environment is already bound to this
        // application.
        Logger.init()
        //数据库
        LitePal.initialize(this)
        AppUtils.init(this)
        //注册activity的生命周期回调
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker)
    }

    //初始化
    fun initSdks() {
        // Passes the default time-zone id, version code, the fixed version string "3.4.2",
        // channel, device model and OS release.
        AppInfo.init(
            TimeZone.getDefault().id,
            VersionInfo.versionCode(),
            "3.4.2",
            ChannelInfo.getInstance().getChannel(),
            Build.MODEL,
            Build.VERSION.RELEASE,
        )
        //日志
        if (AppEnv.isLogEnabled()) {
            // The file log recorder is only set up when AppEnv reports that logging is enabled.
            LogRecorder.init(applicationContext)
        }
        //阿里云异常检测
        if (AppEnv.isMobileBuild() || AppEnv.isDeviceBuild()) {
            // APM crash analysis is configured only for mobile or device builds, with the crash
            // component added to the options.
            val apmOptions: ApmOptions = ApmOptions
                .Builder()
                .setApplication(this)
                .setAppKey("YOUR_APM_APP_KEY")
                .setAppSecret("YOUR_APM_APP_SECRET")
                .addComponent(ApmCrashAnalysisComponent::class.java)
                .build()
            // The options are registered with preStart before start is called.
            Apm.preStart(apmOptions)
            Apm.start()
        }

        //高德地图
        AMapLocationClient.updatePrivacyShow(this, true, true)
        // Both AMap privacy flags are set to true unconditionally.
        AMapLocationClient.updatePrivacyAgree(this, true)
        //默认获取当前系统的语言。
        AppEnv.setSystemLocale(resources.configuration.locales[0])
        //获取当前app保存的语言
        AppEnv.setLanguageTag(SharedPrefs.getInstance().getString("key_system_language", null))

        //字体
        if (AppEnv.getDefaultTypeface() == null) {
            // The asset font is loaded only when no default typeface exists yet, so a default set
            // earlier is kept.
            AppEnv.setDefaultTypeface(Typeface.createFromAsset(assets, "font/PingFangRegular.ttf"))
        }
        AppEnv.setAppTypeface(AppEnv.getDefaultTypeface())
        // The !! relies on the app typeface having been copied from the default just above; the
        // font then replaces the "SERIF" slot.
        FontReplacer.replaceFont(applicationContext, "SERIF", AppEnv.getAppTypeface()!!)


        // Both controllers started here are reset again on a language change and in onTerminate.
        FrequencyController.start()
        DurationController.start()

        SystemCore.getInstance().init()
        //sd监听
        if (AppEnv.isDeviceBuild()) {
            // The SD card receiver exists only on device builds and is released under the same
            // check in onTerminate.
            SDCardReceive.getInstance().register()
        }

        Logger.log(TAG, "onCreate")
        // Remote config is fetched and activated using the local config path from
        // LocalFileManager.
        FirebaseRemoteUtil.fetchAndActivate(LocalFileManager.getInstance().getConfigPath())

        // ModelManager is initialized here and again in onConfigurationChanged when the system
        // language changes.
        ModelManager.getInstance().init(applicationContext)
        runPerformanceTest()

        LinkManager.getInstance().init(this)
        //uom
        if (AppEnv.isMobileBuild()) {
            // UOM is set up only on mobile builds, and onTerminate deInits it under the same
            // check.
            UomHandler2.getInstance().init()
            UomHelper.init()
        }

        if (AppEnv.isDeviceBuild()) {
            // BleListener is added after LinkManager.init(this) above; the system, framework and
            // key-sound controllers start only on device builds.
            LinkManager.getInstance().addConnectionListener(BleListener)
            SystemCommController.getInstance().start()
            FrameworkCommController.getInstance().start()
            KeySoundController.getInstance().start(this)
        }

    }

    /**
     * A score of -1 means no score is stored yet. Device builds store 100 without testing, other
     * builds run PerformanceTest with PerfCallback, and a stored score is only logged.
     */
    fun runPerformanceTest() {
        val score: Int = PerformanceStore.getScore()
        if (score == -1) {
            // 运行测试
            if (AppEnv.isDeviceBuild()) {
                PerformanceStore.setScore(100)
            } else {
                PerformanceTest(false).run(this, PerfCallback())
            }
        } else {
            Logger.d("Wynik wydajności: $score")
        }
    }

    /**
     * Runs on every resource lookup: any font scale other than 1 (for example a user setting of
     * 1.3) is reset to 1 and pushed with updateConfiguration, so text ignores the system font
     * size.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        // 忽略系统字体缩放
        if (res != null && res.configuration.fontScale != 1f) {
            res.configuration.fontScale = 1f
            res.updateConfiguration(res.configuration, res.displayMetrics)
        }
        return res
    }

    /**
     * 系统语言发生改变时，这里会获取到系统语言
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        //非主进程无需配置语言
        super.onConfigurationChanged(newConfig)
        try {
            // super has already run, so other processes return here without touching language
            // state.
            if (AppInfo.getProcessName(this) != AppInfo.getMainProcessName(this)) return
            val languageTag = newConfig.locale.toLanguageTag()
            val language = newConfig.locale.language
            //如果和当前app语言不一样，则设置
            if (AppEnv.getLanguageTag() != null && AppEnv.getLanguageTag() != languageTag) {
                Logger.log(TAG, "Zmiana języka w tle, curLocalTag:" + AppEnv.getLanguageTag() + "  tagLocale:" + languageTag)
                SharedPrefs.getInstance().putString("key_system_language", languageTag)
                AppEnv.setLanguageTag(languageTag)
                FrequencyController.reset()
                DurationController.reset()
                SystemCore.getInstance().release()
                ActivityLifecycleTracker.reset()
            }
            // Compares only the language part, so a change from "en-US" to "en-GB" (both "en")
            // returns here without re-initializing ModelManager.
            if ((AppEnv.getSystemLocale() != null
                        && AppEnv.getSystemLocale()?.language.equals(language))
            ) {
                return
            }
            Logger.log(
                TAG,
                "Język został zmieniony, curLocal:" + AppEnv.getSystemLocale()?.language + "  tagLanguage:" + language
            )
            AppEnv.setSystemLocale(newConfig.locale)
            // The new locale is stored first, so ModelManager re-initializes with the changed
            // language.
            ModelManager.getInstance().init(this)
        } catch (e: Exception) {
            // Any exception during the language update is logged and not rethrown.
            Logger.log(TAG, "Błąd zmiany języka:$e")
        }
    }


    override fun onCreate() {
        super.onCreate()
        //判断是否为主进程，不是则不执行初始化
        if (AppInfo.getProcessName(this) == AppInfo.getMainProcessName(this)) {
            // initCore runs on the main thread first, so AppEnv, Logger, the database and AppUtils
            // are ready before initSdks starts.
            initCore()
            // 在后台线程中继续初始化
            thread {
                // onCreate returns without waiting for this thread, so the SDKs finish
                // initializing after onCreate returns.
                initSdks()
            }

        }
        // 禁用 Firebase 资源管理器
        FirebaseApp.initializeApp(this)
        // This runs outside the main-process check, so every process initializes Firebase with
        // automatic resource management turned off.
        FirebaseApp.getInstance().setAutomaticResourceManagementEnabled(false)
    }


    override fun onLowMemory() {
        Logger.log(TAG, "onLowMemory")
        super.onLowMemory()
    }


    /**
     * UOM deinit is limited to mobile builds and SD card release to device builds, matching
     * initSdks; every other release runs unconditionally.
     */
    override fun onTerminate() {
        super.onTerminate()
        Logger.log(TAG, "onTerminate")
        if (AppEnv.isMobileBuild()) {
            UomHandler2.getInstance().deInit()
        }
        NativeEventManager.getInstance().release()
        LinkManager.getInstance().release()
        //移除activity的生命周期监听
        unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker)
        ActivityLifecycleTracker.reset()
        ModelManager.getInstance().release()
        SystemCommController.getInstance().release()
        FrameworkCommController.getInstance().release()
        KeySoundController.getInstance().release(this)
        CacheManager.getInstance().release()
        BallSynthesisHelper.getInstance().release()
        FrequencyController.reset()
        DurationController.reset()
        SystemCore.getInstance().release()
        FilterManager.getInstance().release()
        //sd监听
        if (AppEnv.isDeviceBuild()) {
            SDCardReceive.getInstance().release()
        }

    }

    companion object {
        private const val TAG = "MyApplication"
    }
}
