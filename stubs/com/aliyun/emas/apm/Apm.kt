package com.aliyun.emas.apm

/**
 * Stand-in for the Aliyun APM crash service, which no registry here serves: it keeps the options
 * it was given and whether it was started, and reports nothing anywhere.
 */
object Apm {
    @Volatile
    var options: ApmOptions? = null
        private set

    @Volatile
    var started = false
        private set

    @JvmStatic
    fun preStart(options: ApmOptions) {
        this.options = options
    }

    @JvmStatic
    fun start() {
        started = true
    }
}
