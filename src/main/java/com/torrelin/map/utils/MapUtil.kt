package com.torrelin.map.utils

import unnamed.SharedPrefs

/** The map's store of the chosen country, a serialized CountryCodeBean ("" for none). */
object MapUtil {
    const val KEY_COUNTRY_CODE = "key_map_country_code"

    fun save(countryCode: String) = SharedPrefs.getInstance().putString(KEY_COUNTRY_CODE, countryCode)
}
