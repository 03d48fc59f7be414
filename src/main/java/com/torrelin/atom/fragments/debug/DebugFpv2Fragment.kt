/*
 * A debug screen for FPV link settings. Each button reads its input fields and sends one command
 * through DroneManager. Results come back through the activity-scoped FlightViewModel, and the
 * observers turn them into toasts or update the factory-fly-mode button. When data is set up, the
 * three switches are turned on and the fpvInit command is sent with a single zero byte. The
 * factory-fly-mode command and the button label are both derived from the same factoryFlyMode
 * LiveData.
 */
package com.torrelin.atom.fragments.debug

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.atom.common.base.BaseFragment
import com.torrelin.protocol.data.send.entity.FpvDebugSettingInfo
import com.torrelin.protocol.data.send.entity.WorkBandWidth
import com.torrelin.resource.R
import unnamed.ByteUtils
import unnamed.CommandCodes
import unnamed.DroneManager
import unnamed.FlightViewModel
import unnamed.FragmentDebugFpv2Binding
import unnamed.FragmentToast
import unnamed.ToastHelper
import unnamed.ViewClick

class DebugFpv2Fragment : BaseFragment<FragmentDebugFpv2Binding>() {

    private val viewModel: FlightViewModel by activityViewModels()

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentDebugFpv2Binding {
        return FragmentDebugFpv2Binding.inflate(inflater)
    }

    /**
     * The switches are forced on every time initData runs, whatever the drone's current settings
     * are.
     */
    override fun initData() {
        mBind.swParam1.setChecked(true)
        mBind.swParam2.setChecked(true)
        mBind.swParam3.setChecked(true)
        DroneManager.instance.send(
            CommandCodes.fpvInit(), byteArrayOf(0x00)
        )
    }

    override fun initListener() {
        with(ViewClick) {
            mBind.btnSend.click { view ->
                sendFpvSettings(view)
            }
            mBind.btnSendBandWidth.click { view ->
                sendBandWidth(view)
            }
            mBind.tvSendFpvCmd.click { view ->
                sendFpvCommand(view)
            }
            mBind.tvClearFpvParams.click { view ->
                clearFpvParams(view)
            }
            mBind.btnSetFactoryFlyMode.click { view ->
                toggleFactoryFlyMode(view)
            }
        }
    }

    override fun initObserver() {
        viewModel.fpvSettingResult.observe(this) {
            ToastHelper.show(
                requireContext(),
                if (it.isSuccess) "Ustawienie zapisane" else "Ustawienie nieudane!"
            )
        }
        viewModel.factoryFlyMode.observe(this) {
            // The label offers the opposite of the current state. While the mode is on (true), the
            // button offers to turn it off and turns green.
            mBind.btnSetFactoryFlyMode.text =
                if (it) "Wyłącz fabryczny tryb lotu" else "Włącz fabryczny tryb lotu"
            mBind.btnSetFactoryFlyMode.setTextColor(
                with(FragmentToast) {
                    if (it) getColor(R.color.green) else getColor(R.color.white)
                }
            )
        }
        viewModel.bandWidthSaved.observe(this) {
            // Null results are skipped, so they raise no toast.
            it ?: return@observe
            with(FragmentToast) {
                show(if (it) "Ustawienie zapisane"
                else "Ustawienie nieudane!")
            }
        }
        viewModel.fpvCmdSaved.observe(this) {
            it ?: return@observe
            with(FragmentToast) {
                show(if (it) "Ustawienie zapisane"
                else "Ustawienie nieudane!")
            }
        }
    }

    /**
     * Packs the three switch states and then the three byte fields, in that order, into one
     * FpvDebugSettingInfo sent under the fpvSettings code. toByte accepts only -128..127, so " 12
     * " becomes 12 after trimming, while "200" or an empty field keeps the default 0.
     */
    private fun sendFpvSettings(view: View) {
        val sw1 = mBind.swParam1.value
        val sw2 = mBind.swParam2.value
        val sw3 = mBind.swParam3.value
        var value1 = 0.toByte()
        var value2 = 0.toByte()
        var value3 = 0.toByte()
        // Input that is not a valid byte is sent as 0
        try {
            value1 = mBind.etParam1.text.toString().trim().toByte()
        } catch (e: Exception) {
        }
        try {
            value2 = mBind.etParam2.text.toString().trim().toByte()
        } catch (e: Exception) {
        }
        try {
            value3 = mBind.etParam3.text.toString().trim().toByte()
        } catch (e: Exception) {
        }
        val entity = FpvDebugSettingInfo(sw1, sw2, sw3, value1, value2, value3)
        DroneManager.instance.send(
            CommandCodes.fpvSettings(), entity
        )
    }

    private fun sendBandWidth(view: View) {
        // An empty field sends nothing. A non-integer such as "1.5" makes toInt throw, which
        // runCatching swallows, so nothing is sent and there is no feedback.
        runCatching {
            if (!TextUtils.isEmpty(mBind.etBandWidth.text.toString().trim())) {
                val ratio = mBind.etBandWidth.text.toString().trim().toInt()
                DroneManager.instance.send(
                    CommandCodes.bandWidth(), WorkBandWidth(
                        mBind.spBandWidth.value, ratio
                    )
                )
            }
        }
    }

    private fun sendFpvCommand(view: View) {
        runCatching {
            // The raw command is not trimmed, unlike the other fields. Any exception from the hex
            // conversion or the send is swallowed by runCatching.
            val cmd = mBind.etRawCommand.text.toString()
            if (!TextUtils.isEmpty(cmd)) {
                val cmdBytes = ByteUtils.hexStringToBytes(cmd)
                DroneManager.instance.send(CommandCodes.fpvCommand(), cmdBytes)
            }
        }
    }

    private fun clearFpvParams(view: View) {
        // Clears only the raw command field; the parameter and bandwidth fields are left as they
        // are.
        mBind.etRawCommand.setText("")
    }

    /**
     * Sends the negation of the current LiveData value, with null counted as false, so the first
     * press sends true. The button changes only when factoryFlyMode itself is updated.
     */
    private fun toggleFactoryFlyMode(view: View) {
        DroneManager.instance.send(
            CommandCodes.factoryFlyMode(), !(viewModel.factoryFlyMode.value ?: false)
        )
    }
}
