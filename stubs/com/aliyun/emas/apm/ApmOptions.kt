/*
 * The builder stores the application, key, secret and component classes, and build passes them to
 * the options.
 */
package com.aliyun.emas.apm

import android.app.Application

/** Stand-in for the Aliyun APM options (see [Apm]): the values its builder was given. */
class ApmOptions private constructor(
    val application: Application?,
    val appKey: String?,
    val appSecret: String?,
    val components: List<Class<*>>
) {
    class Builder {
        private var application: Application? = null
        private var appKey: String? = null
        private var appSecret: String? = null
        private val components = ArrayList<Class<*>>()

        fun setApplication(application: Application) = apply { this.application = application }
        fun setAppKey(appKey: String) = apply { this.appKey = appKey }
        fun setAppSecret(appSecret: String) = apply { this.appSecret = appSecret }
        fun addComponent(component: Class<*>) = apply { components.add(component) }
        fun build() = ApmOptions(application, appKey, appSecret, components)
    }
}
