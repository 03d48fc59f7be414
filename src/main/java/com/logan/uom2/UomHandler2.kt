package com.logan.uom2

/** The UOM upload handler of mobile builds: keeps whether it runs and the debug upload flag. */
class UomHandler2 private constructor() {
    @Volatile
    var running = false
        private set

    @Volatile
    var isUploadOnDebug = false

    fun init() {
        running = true
    }

    fun deInit() {
        running = false
    }

    companion object {
        private val instance = UomHandler2()

        @JvmStatic
        fun getInstance() = instance
    }
}
