package com.logan.sc

import android.content.Context

/** The system-command controller of device builds: keeps whether it runs. */
class SystemCommController private constructor() {
    @Volatile
    var running = false
        private set

    fun start() {
        running = true
    }

    fun release() {
        running = false
    }

    companion object {
        private val instance = SystemCommController()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The framework-command controller of device builds: keeps whether it runs. */
class FrameworkCommController private constructor() {
    @Volatile
    var running = false
        private set

    fun start() {
        running = true
    }

    fun release() {
        running = false
    }

    companion object {
        private val instance = FrameworkCommController()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The key-sound controller of device builds: keeps the context it runs with. */
class KeySoundController private constructor() {
    @Volatile
    var context: Context? = null
        private set

    fun start(context: Context) {
        this.context = context
    }

    fun release(context: Context) {
        this.context = null
    }

    companion object {
        private val instance = KeySoundController()

        @JvmStatic
        fun getInstance() = instance
    }
}
