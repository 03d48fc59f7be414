package com.torrelin.atom.activitys

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.torrelin.atom.R
import com.torrelin.atom.fragments.debug.DebugMainFragment

/** The app's screen. Its debug button shows and hides the debug panel in fl_debug. */
class KernelActivity : FragmentActivity() {
    var debugFragment: DebugMainFragment? = null

    /** Whether the debug panel shows; null hides it as false does. */
    val debugVisible = MutableLiveData<Boolean?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kernel)
        requireViewById<View>(R.id.btn_debug).setOnClickListener {
            debugVisible.value = debugVisible.value != true
        }
        val observer = KernelDebugObserver(this)
        debugVisible.observe(this) { observer(it) }
    }
}
