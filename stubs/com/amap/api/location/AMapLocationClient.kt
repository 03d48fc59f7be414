package com.amap.api.location

import android.content.Context

/**
 * Stand-in for the AMap location client, which no registry here serves: it keeps the privacy
 * flags the app gives it.
 */
class AMapLocationClient {
    companion object {
        @Volatile
        var privacyShown = false
            private set

        @Volatile
        var privacyContained = false
            private set

        @Volatile
        var privacyAgreed = false
            private set

        @JvmStatic
        fun updatePrivacyShow(context: Context, isContains: Boolean, isShow: Boolean) {
            privacyContained = isContains
            privacyShown = isShow
        }

        @JvmStatic
        fun updatePrivacyAgree(context: Context, isAgree: Boolean) {
            privacyAgreed = isAgree
        }
    }
}
