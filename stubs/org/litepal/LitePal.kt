package org.litepal

import android.content.Context

/** Stand-in for LitePal, which no registry here serves: it keeps the context it was initialised with. */
object LitePal {
    @Volatile
    var context: Context? = null
        private set

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context
    }
}
