package com.logan.gallery.utils.sdcard

/** The SD card watch of device builds: keeps whether it is registered. */
class SDCardReceive private constructor() {
    @Volatile
    var registered = false
        private set

    fun register() {
        registered = true
    }

    fun release() {
        registered = false
    }

    companion object {
        private val instance = SDCardReceive()

        @JvmStatic
        fun getInstance() = instance
    }
}
