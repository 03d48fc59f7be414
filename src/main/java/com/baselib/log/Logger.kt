package com.baselib.log

import android.content.Context
import android.util.Log
import java.io.File
import unnamed.TimeUtil

/** The app's log: every line goes to the Android log, and to LogRecorder's file once it runs. */
object Logger {
    private const val TAG = "Atom"

    @Volatile
    var initialized = false
        private set

    fun init() {
        initialized = true
    }

    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
        LogRecorder.append(tag, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
        LogRecorder.append(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
        LogRecorder.append(tag, msg)
    }
}

/** Appends the log's lines to a file under LocalFileManager's storage. */
object LogRecorder {
    @Volatile
    private var file: File? = null

    fun init(context: Context) {
        file = File(LocalFileManager.instance.getStorage(), "app.log")
    }

    @Synchronized
    fun append(tag: String, msg: String) {
        file?.appendText("${TimeUtil.currentTimeText()} $tag: $msg\n")
    }
}

object LogUtil {
    fun print(tag: String, msg: String) = Logger.log(tag, msg)
}

object AppLog {
    fun i(tag: String, msg: String) = Logger.log(tag, msg)

    fun e(tag: String, msg: String) = Logger.e(tag, msg)
}
