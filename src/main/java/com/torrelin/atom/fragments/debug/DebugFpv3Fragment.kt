/*
 * Shows a debug screen for the FPV link's frequency band. The screen asks the device to start band
 * scanning when its data is set up, and to stop when it is destroyed, so scanning lasts for the
 * fragment's lifetime. A selector sends the chosen work band and a button sends an
 * allow-all-frequencies command, both through the shared DeviceCommands sender. Band status and
 * set results arrive through an activity-scoped view model, and each status emission rewrites
 * every diagnostic text view.
 */
package com.torrelin.atom.fragments.debug

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.atom.common.base.BaseFragment
import com.baselib.log.Logger
import com.torrelin.protocol.data.send.entity.CountryFreqBand
import com.torrelin.protocol.data.send.entity.FpvWorkFreq

import unnamed.DebugFpv3ViewModel
import unnamed.DeviceCommands
import unnamed.FragmentDebugFpv3Binding
import unnamed.ProtocolKeys
import unnamed.ViewClicks

class DebugFpv3Fragment : BaseFragment<FragmentDebugFpv3Binding>() {

  /**
   * Scoped to the activity, so the same instance and its live data outlive this fragment and are
   * shared with other fragments of the activity.
   */
  private val viewModel by activityViewModels<DebugFpv3ViewModel>()

  override fun onCreateViewBinding(
    inflater: LayoutInflater, container: ViewGroup?
  ): FragmentDebugFpv3Binding {
    return FragmentDebugFpv3Binding.inflate(inflater)
  }

  override fun initData() {
    Logger.d("DebugFpv3Fragment Rozpocznij pobieranie parametrów pasma")
    // Paired with the disable send in onDestroy.
    DeviceCommands.instance.get().send(ProtocolKeys.bandScanEnable(), true)
  }

  override fun initListener() {
    mBind.freqSelector.setListener { index, _ ->
      val workFreq = when (index) {
        0 -> FpvWorkFreq.AUTO
        1 -> FpvWorkFreq.FREQ_2G
        2 -> FpvWorkFreq.FREQ_5G
        else -> null
      }
      Logger.d("DebugFpv3Fragment Ustaw pasmo pracy FPV: $workFreq")
      DeviceCommands.instance.get().send(ProtocolKeys.workFreq(), workFreq)

      // The selection is marked right after sending, whatever the device replies; the reply is
      // only logged by the bandResult observer.
      mBind.freqSelector.select(index)
    }

    ViewClicks.onClick(mBind.btnAllowAllFreq) {
      // The payload is a single byte of value 1.
      DeviceCommands.instance.get().send(ProtocolKeys.allowAllFreq(), byteArrayOf(1))
    }
  }

  override fun initObserver() {
    viewModel.bandStatus.observe(this) { status ->
      // Detected band
      mBind.detectedBandText.text = "Wykrywanie pasma transmisji FPV: ${status?.detectedBand()}"
      mBind.curFreqText.text = "cur_freq: ${status?.curFreq()}"
      mBind.curMcsText.text = "cur_mcs: ${status?.curMcs()}"
      mBind.curApSnrText.text = "cur_ap_snr: ${status?.curApSnr()}"
      mBind.curBandWidthText.text = "cur_band_width: ${status?.curBandWidth()}"

      // When status or its band is null, the band type text keeps its previous value.
      status?.freqBand()?.let { band ->
        mBind.bandTypeText.text = when (band) {
          CountryFreqBand.SingleBand -> "Jedno pasmo"
          CountryFreqBand.DualBand -> "Dwa pasma"
          CountryFreqBand.TriBand -> "Trzy pasma"
        }
      }

      mBind.tx2gChanSnrText.text = "tx_2g_chan_snr: ${status?.tx2gChanSnr()}"
      mBind.tx2gGainAText.text = "tx_2g_gain_a: ${status?.tx2gGainA()}"
      mBind.tx2gGainBText.text = "tx_2g_gain_b: ${status?.tx2gGainB()}"
      mBind.tx2gNoiseText.text = "tx_2g_noice: ${status?.tx2gNoise()}"

      mBind.tx5gChanSnrText.text = "tx_5g_chan_snr: ${status?.tx5gChanSnr()}"
      mBind.tx5gGainAText.text = "tx_5g_gain_a: ${status?.tx5gGainA()}"
      mBind.tx5gGainBText.text = "tx_5g_gain_b: ${status?.tx5gGainB()}"
      mBind.tx5gNoiseText.text = "tx_5g_noice: ${status?.tx5gNoise()}"

      mBind.rx2gChanSnrText.text = "rx_2g_chan_snr: ${status?.rx2gChanSnr()}"
      mBind.rx2gGainAText.text = "rx_2g_gain_a: ${status?.rx2gGainA()}"
      mBind.rx2gGainBText.text = "rx_2g_gain_b: ${status?.rx2gGainB()}"
      mBind.rx2gNoiseText.text = "rx_2g_noice: ${status?.rx2gNoise()}"

      mBind.rx5gChanSnrText.text = "rx_5g_chan_snr: ${status?.rx5gChanSnr()}"
      mBind.rx5gGainAText.text = "rx_5g_gain_a: ${status?.rx5gGainA()}"
      mBind.rx5gGainBText.text = "rx_5g_gain_b: ${status?.rx5gGainB()}"
      mBind.rx5gNoiseText.text = "rx_5g_noice: ${status?.rx5gNoise()}"
    }

    viewModel.bandResult.observe(this) { success ->
      Logger.d("DebugFpv3Fragment Wynik ustawienia pasma FPV: ${success}")
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    Logger.d("DebugFpv3Fragment Zatrzymaj pobieranie parametrów pasma")
    // Stops the scan started in initData.
    DeviceCommands.instance.get().send(ProtocolKeys.bandScanEnable(), false)
  }
}
