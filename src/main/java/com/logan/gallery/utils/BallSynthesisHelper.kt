package com.logan.gallery.utils

/** Started elsewhere; the app only releases it. Keeps whether it was released. */
class BallSynthesisHelper private constructor() {
    @Volatile
    var released = false
        private set

    fun release() {
        released = true
    }

    companion object {
        private val instance = BallSynthesisHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
