/*
 * Hands out the app's config and storage folders under the application's files dir, creating each
 * folder whenever it is asked for.
 */
package com.baselib.log

import java.io.File
import unnamed.AppEnv

/** The app's folders, under its files dir. */
class LocalFileManager private constructor() {
    fun getConfigPath(): String = folder("config").path

    fun getStorage(): File = folder("storage")

    /**
     * AppEnv.attach must have run, since getApplication throws otherwise.
     */
    private fun folder(name: String) = File(AppEnv.getApplication().filesDir, name).apply { mkdirs() }

    companion object {
        @JvmField
        val instance = LocalFileManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
