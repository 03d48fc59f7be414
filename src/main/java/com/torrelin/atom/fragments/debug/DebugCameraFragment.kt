/*
 * Debug screen for sending raw camera debug packets and watching camera logs and temperatures.
 * Each of the two command and data input pairs is packed by buildPacket and sent through
 * CameraChannel under the camera debug command type, and each clear button empties its own pair.
 * Log lines and the SOC, sensor and 970 temperatures arrive as LiveData from the activity-scoped
 * CameraViewModel.
 */
package com.torrelin.atom.fragments.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.atom.common.base.BaseFragment
import java.nio.ByteBuffer
import java.nio.charset.Charset
import unnamed.CameraChannel
import unnamed.CameraLogMessage
import unnamed.CameraViewModel
import unnamed.ClickUtils
import unnamed.CommandTypes
import unnamed.DebugLogHelper
import unnamed.FragmentDebugCameraBinding
import unnamed.TemperatureInfo

class DebugCameraFragment : BaseFragment<FragmentDebugCameraBinding>() {
    /**
     * activityViewModels shares one CameraViewModel with the hosting activity and its other
     * fragments.
     */
    private val mViewModel by activityViewModels<CameraViewModel>()

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentDebugCameraBinding {
        return FragmentDebugCameraBinding.inflate(inflater)
    }

    override fun initData() {}

    override fun initListener() {
        with(ClickUtils) {
            // setOnSingleClickListener is an extension brought into scope by with(ClickUtils).
            mBind!!.btnSend1.setOnSingleClickListener(View.OnClickListener { view -> onSendButton1Click(view) })
            mBind!!.btnClear1.setOnSingleClickListener(View.OnClickListener { view -> onClearButton1Click(view) })
            mBind!!.btnSend2.setOnSingleClickListener(View.OnClickListener { view -> onSendButton2Click(view) })
            mBind!!.btnClear2.setOnSingleClickListener(View.OnClickListener { view -> onClearButton2Click(view) })
        }
    }

    override fun initObserver() {
        mViewModel.logData().observe(this) { this.appendLog(it) }
        mViewModel.socTemperature().observe(this) { temperature ->
            mBind!!.tvSocTemp.text = "Temperatura SOC: $temperature"
        }
        mViewModel.sensorTemperature().observe(this) { temperature ->
            mBind!!.tvSensorTemp.text = "Temperatura sensora: $temperature"
        }
        mViewModel.temperature970().observe(this) { info ->
            this.showTemp970(info)
        }

    }

    override fun isClickThrough(): Boolean {
        return true
    }

    private fun onSendButton1Click(view: View) {
        try {
            val cmd1 = mBind!!.etCmd1.text.toString()
            val data = mBind!!.etData1.text.toString()
            // Non-numeric command text makes toInt() throw. The catch below swallows that and any
            // send failure, so nothing is sent and no error is shown.
            val cmdByte = buildPacket(cmd1.toInt(), data)
            CameraChannel.getInstance().send(CommandTypes.cameraDebug(), cmdByte)
        } catch (ignored: Throwable) {
        }
    }

    private fun onClearButton1Click(view: View) {
        mBind!!.etCmd1.setText("")
        mBind!!.etData1.setText("")
    }

    private fun onSendButton2Click(view: View) {
        try {
            val cmd2 = mBind!!.etCmd2.text.toString()
            val data = mBind!!.etData2.text.toString()
            val cmdByte = buildPacket(cmd2.toInt(), data)
            CameraChannel.getInstance().send(CommandTypes.cameraDebug(), cmdByte)
        } catch (ignored: Throwable) {
        }
    }

    private fun onClearButton2Click(view: View) {
        mBind!!.etCmd2.setText("")
        mBind!!.etData2.setText("")
    }

    private fun appendLog(message: CameraLogMessage) {
        mBind!!.tvLog.append(DebugLogHelper.linePrefix() + " : " + message.content())
        // The position is checked right after appending, so auto-scroll happens only for a user
        // already at the bottom; someone who has scrolled up is not pulled down.
        if (isScrollAtBottom()) {
            mBind!!.scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun showTemp970(info: TemperatureInfo?) {
        if (info != null) {
            // A null value leaves the 970 temperature text unchanged.
            val temp970Data = info.value()?.toInt()
            if (temp970Data != null) {
                mBind!!.tv970Temp.text = "Temperatura 970: $temp970Data"
            }
        }
    }

    /**
     * The first byte is cmd reduced to its low 8 bits, followed by the encoded data. For example,
     * cmd 3 with "AB" gives [0x03, 0x41, 0x42], and cmd 300 becomes 44. Empty data gives a single
     * byte.
     */
    fun buildPacket(cmd: Int, data: String, dataCharset: Charset = Charsets.UTF_8): ByteArray {
        val dataBytes = data.toByteArray(dataCharset)
        val packetSize = 1 + dataBytes.size
        val packet = ByteBuffer.allocate(packetSize)
        packet.put(cmd.toByte())
        packet.put(dataBytes)

        return packet.array()
    }


    /**
     * Returns true when the content height is no greater than scrollY plus the view height. Any
     * exception, such as a missing child, gives false.
     */
    fun isScrollAtBottom(): Boolean {
        try {
            val contentHeight = mBind!!.scrollView.getChildAt(0).measuredHeight
            val scrollY = mBind!!.scrollView.scrollY
            val scrollHeight = mBind!!.scrollView.getHeight()
            return contentHeight <= (scrollY + scrollHeight)
        } catch (ignore: Exception) {
            return false
        }
    }
}
