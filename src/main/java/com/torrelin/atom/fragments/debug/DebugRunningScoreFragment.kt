/*
 * Debug screen showing live-stream performance data. initData turns the stored performance score
 * into hardware and software decoder parameters once, and it shows the last preview size from
 * DebugViewModel if there is one. Resolution and stream-info callbacks from LiveViewModel,
 * together with the intraRefresh LiveData, keep the other text views updated while the screen is
 * shown.
 */
package com.torrelin.atom.fragments.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.atom.common.base.BaseFragment
import com.torrelin.protocol.data.send.entity.Score
import unnamed.DebugRunningScoreBinding
import unnamed.DebugViewModel
import unnamed.FragmentUtils
import unnamed.LiveViewModel
import unnamed.SettingsStore

class DebugRunningScoreFragment: BaseFragment<DebugRunningScoreBinding>() {
    private val liveViewModel by activityViewModels<LiveViewModel>()
    private val debugViewModel by activityViewModels<DebugViewModel>()


    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup
    ): DebugRunningScoreBinding {
        return DebugRunningScoreBinding.inflate(inflater)
    }

    override fun initData() {
        // A missing key gives a score of 0, which still goes through Score and is shown with the
        // parameters it yields.
        val score = SettingsStore.preferences().getInt("key_score", 0)
        val hwParams = Score(score).hwLiveViewParams
        val swParams = Score(score).swLiveViewParams
        mBind.scoreText.text = "Wynik wydajności: $score \n" +
                "Parametry dekodera sprzętowego:\n" +
                "${hwParams.toExplainString()} \n" +
                "Parametry dekodera programowego:\n" +
                "${swParams.toExplainString()}"
        // apply runs only when previewPosition has a value; otherwise the resolution text is left
        // unchanged until the resolution listener fires.
        debugViewModel.previewPosition().value?.apply {
            mBind.resolutionText.text = "Bieżąca rozdzielczość: ${videoWidth}x${videoHeight}"
        }
    }

    override fun initListener() {
        // The text update runs through FragmentUtils.launchOnMain tied to this fragment. For
        // example, a width of 1920 and a height of 1080 are shown as 1920x1080.
        liveViewModel.setResolutionListener { width, height ->
            FragmentUtils.launchOnMain(this@DebugRunningScoreFragment) {
                mBind.resolutionText.text = "Bieżąca rozdzielczość: ${width}x${height}"
            }
        }
        liveViewModel.setStreamInfoListener { bitrate, h264, hw ->
            FragmentUtils.launchOnMain(this@DebugRunningScoreFragment) {
                mBind.bitrateText.text = "Bieżąca przepływność: ${bitrate} kbps"
                // h264 must be a non-null Boolean to be used in if, so false is always shown as
                // H.265.
                mBind.formatText.text = if (h264) "Bieżący format: H.264" else "Bieżący format: H.265"
                mBind.decoderText.text = if (hw) "Bieżący dekoder: sprzętowy" else "Bieżący dekoder: programowy"
            }
        }
        // Observed with the view's lifecycle, so the observer goes with this screen's views.
        liveViewModel.intraRefresh().observe(viewLifecycleOwner) {
            if (it) {
                mBind.encodingText.text = "Kodowanie: odświeżanie wewnątrzklatkowe"
            } else {
                mBind.encodingText.text = "Kodowanie: odświeżanie międzyklatkowe"
            }
        }
    }

    override fun initObserver() {

    }
}
