/*
 * Observer for a nullable Boolean that toggles the activity's debug panel in fl_debug. On true it
 * creates DebugMainFragment once and reuses it to show the panel; on false or null it removes the
 * fragment, but only if it was added.
 */
package com.torrelin.atom.activitys

import com.torrelin.atom.R
import com.torrelin.atom.fragments.debug.DebugMainFragment
import unnamed.FragmentHelper

class KernelDebugObserver(private val activity: KernelActivity) : (Boolean?) -> Unit {
    //DebugMainFragment 调试信息界面
    override fun invoke(show: Boolean?) {
        if (show == true) {
            if (activity.debugFragment == null) {
                activity.debugFragment = DebugMainFragment()

            }
            with(FragmentHelper) {
                activity.supportFragmentManager.showFragment(R.id.fl_debug, activity.debugFragment!!)
            }
        } else {

            if (activity.debugFragment != null && activity.debugFragment!!.isAdded) {
                with(FragmentHelper) {
                    activity.supportFragmentManager.removeFragment(
                        activity.debugFragment!!
                    )
                }
            }
        }
    }
}
