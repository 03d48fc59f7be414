package com.logan.gallery.utils

import unnamed.Releasable

/** Started elsewhere; the app only releases it. */
class BallSynthesisHelper private constructor() : Releasable() {
    companion object {
        private val instance = BallSynthesisHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
