/*
 * Groups Context extensions for copying text to the clipboard, converting between dp, sp and px
 * through the display density, loading colors, dimensions and drawables through compat helpers,
 * measuring the screen and finding a provider authority. Each call reads current system services
 * or resources, and none keeps state between calls.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

/**
 * 上下文扩展函数
 *
 * 此文件包含Context相关的扩展函数，主要用于：
 * 1. 资源访问 - 获取颜色、尺寸、Drawable等资源
 * 2. 屏幕信息 - 获取屏幕宽高
 * 3. 剪贴板操作 - 复制文本到剪贴板
 * 4. 应用信息 - 获取FileProvider的authority
 */
object ContextUtils {

    /**
     * 剪贴板操作扩展函数
     */
    fun Context.copyToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label is fixed and only describes the clip. Each call replaces whatever primary clip
        // was held before.
        val clip = ClipData.newPlainText("label", text)
        clipboard.setPrimaryClip(clip)
    }


    /**
     * 单位转换扩展函数
     */

    /**
     * dpToPxFloat
     */
    fun Context.dpToPxFloat(dp: Float): Float {
        val displayMetrics = resources.displayMetrics
        return dp * displayMetrics.density
    }

    /**
     * dpToPx
     */
    fun Context.dpToPx(dp: Int): Int {
        val displayMetrics = resources.displayMetrics
        // Adds 0.5 before truncating, so positive results round to nearest: 10 dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, returned as 26.
        return (dp * displayMetrics.density + 0.5f).toInt()
    }

    /**
     * spToPx
     */
    fun Context.spToPx(sp: Float): Float {
        val displayMetrics = resources.displayMetrics
        // scaledDensity includes the user's font scale, so the same sp gives more pixels when
        // system text is enlarged.
        return sp * displayMetrics.scaledDensity
    }

    /**
     * pxToDp
     */
    fun Context.pxToDp(px: Float): Float {
        val displayMetrics = resources.displayMetrics
        return px / displayMetrics.density
    }

    /**
     * 资源获取扩展函数
     */

    /**
     * 获取颜色值
     */
    fun Context.getColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(this, colorRes)
    }

    /**
     * 获取尺寸值
     */
    fun Context.getDimensionSize(@DimenRes dimenRes: Int): Int {
        // getDimensionPixelSize rounds to whole pixels, and a nonzero size never becomes zero.
        return resources.getDimensionPixelSize(dimenRes)
    }


    /**
     * 获取Drawable
     */
    fun Context.getDrawable(@DrawableRes drawableRes: Int): Drawable? {
        return ResourcesCompat.getDrawable(resources, drawableRes, null)
    }


    /**
     * 设备信息扩展函数
     */

    /**
     * 获取屏幕高度
     */
    fun Context.getScreenHeight(): Int {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = DisplayMetrics()
        // getRealMetrics reports the whole physical display including system bars, unlike
        // getMetrics in getDisplayHeight.
        display.getRealMetrics(size)
        return size.heightPixels
    }

    /**
     * 获取屏幕宽度
     */
    fun Context.getScreenWidth(): Int {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = DisplayMetrics()
        display.getRealMetrics(size)
        return size.widthPixels
    }

    /**
     * 获取可用显示区域高度（不含系统装饰区域）
     */
    fun Context.getDisplayHeight(): Int {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        // getMetrics leaves out areas such as the navigation bar, so this can be smaller than
        // getScreenHeight.
        wm.defaultDisplay.getMetrics(dm)
        return dm.heightPixels
    }

    /**
     * 获取可用显示区域宽度（不含系统装饰区域）
     */
    fun Context.getDisplayWidth(): Int {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }


    /**
     * 获取应用中第一个Provider的authority，获取不到时返回默认值
     */
    fun Context.getFileProviderAuthority(): String {
        return try {
            // GET_PROVIDERS makes the returned info include this app's declared content providers;
            // without it providers would be null.
            val packageInfo = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_PROVIDERS
            )
            val providers = packageInfo.providers
            if (providers != null && providers.isNotEmpty()) {
                // Takes the first declared provider whatever its type, so with several providers
                // the result depends on their order in the package info.
                providers[0].authority
            } else {
                "com.raveyos.potensiceve.fileprovider"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // A failed lookup of this app's own package is logged and falls back to the same fixed
            // authority as the empty case.
            e.printStackTrace()
            "com.raveyos.potensiceve.fileprovider"
        }
    }
}
