/*
 * Holds the on/off state of the device-build controllers as process-wide singletons. The two
 * command controllers share CommController's flag logic but each has its own flag, while the
 * key-sound controller keeps a context instead.
 */
package com.logan.sc

import android.content.Context

/** A command controller of device builds: keeps whether it runs. */
open class CommController {
    /**
     * Volatile, so a flag set on one thread is seen by readers on others.
     */
    @Volatile
    var running = false
        private set

    fun start() {
        running = true
    }

    fun release() {
        running = false
    }
}

class SystemCommController private constructor() : CommController() {
    companion object {
        private val instance = SystemCommController()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FrameworkCommController private constructor() : CommController() {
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

    /**
     * The argument is not used; any call clears the stored context.
     */
    fun release(context: Context) {
        this.context = null
    }

    companion object {
        private val instance = KeySoundController()

        @JvmStatic
        fun getInstance() = instance
    }
}
