package com.torrelin.atom.utils

import android.app.Application
import unnamed.SharedPrefs

/** Keeps the application it was initialised with. */
object AppUtils {
    @Volatile
    var application: Application? = null
        private set

    fun init(application: Application) {
        this.application = application
    }
}

/** Whether an account is stored. Nothing in this app signs in, so none is until one is stored. */
object LoginUtil {
    const val KEY_ACCOUNT = "key_account"

    fun isLogin(): Boolean = !SharedPrefs.getInstance().getString(KEY_ACCOUNT, null).isNullOrEmpty()
}
