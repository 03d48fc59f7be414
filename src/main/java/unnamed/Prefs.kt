package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The app's one preferences file; SettingsStore, Prefs, PerformanceStore and RegionStore use it too. */
class SharedPrefs private constructor(private val prefs: SharedPreferences) : SharedPreferences by prefs {
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    companion object {
        @JvmStatic
        fun getInstance() = SharedPrefs(AppEnv.getApplication().getSharedPreferences("atom_settings", Context.MODE_PRIVATE))
    }
}

object SettingsStore {
    fun preferences(): SharedPreferences = SharedPrefs.getInstance()
}

object Prefs {
    fun instance() = SharedPrefs.getInstance()
}

/** The performance score, -1 while none is stored. */
object PerformanceStore {
    private const val KEY_SCORE = "key_score"

    fun getScore() = SharedPrefs.getInstance().getInt(KEY_SCORE, -1)

    fun setScore(score: Int) = SharedPrefs.getInstance().putInt(KEY_SCORE, score)
}

/** The country that the app works in; null for none. */
object RegionStore {
    private const val KEY_COUNTRY = "key_country"

    fun currentCountry(): String? = SharedPrefs.getInstance().getString(KEY_COUNTRY, null)

    fun saveCountry(code: String?) = SharedPrefs.getInstance().putString(KEY_COUNTRY, code)
}
