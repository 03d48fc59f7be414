/*
 * Listens to LinkManager's transfer stats only while a view exists: the listener is added in
 * initObserver and removed in onDestroyView.
 */
package com.torrelin.atom.fragments.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import com.atom.common.base.BaseFragment
import unnamed.DebugAoaBinding
import unnamed.LinkManager
import unnamed.UiHelper

/** Shows the link's transfer statistics while its view exists. */
class DebugAoaFragment : BaseFragment<DebugAoaBinding>() {
    /**
     * One stored object, so removal matches what was added. mBind is checked when the block runs,
     * since the view may be gone by then.
     */
    private val statsListener: (LinkManager.TransferStats) -> Unit = { stats ->
        UiHelper.launchOnMain(this) { if (mBind != null) updateAoaStats(stats) }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?): DebugAoaBinding {
        return DebugAoaBinding.inflate(inflater, container, false)
    }

    override fun initData() {}

    override fun initListener() {}

    override fun initObserver() {
        LinkManager.getInstance().addStatsListener(statsListener)
    }

    override fun onDestroyView() {
        // Removed before super, which nulls mBind.
        LinkManager.getInstance().removeStatsListener(statsListener)
        super.onDestroyView()
    }
}
