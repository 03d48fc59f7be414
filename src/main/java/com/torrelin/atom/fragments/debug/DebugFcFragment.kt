/*
 * A debug screen that shows live flight-controller and remote-controller telemetry and can send
 * one debug command to the drone. Both view models are scoped to the hosting activity, so the
 * observers set up in initObserver draw whatever the shared LiveData hold and update each label as
 * new values arrive. The serial number is the exception: it is read once from ControllerManager
 * when the observers are set up. The only button, wired in initListener, goes through
 * sendDebugCommand to DroneManager.
 */
package com.torrelin.atom.fragments.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.atom.common.base.BaseFragment
import unnamed.ControllerManager
import unnamed.ControllerViewModel
import unnamed.DebugCommandCodes
import unnamed.DroneManager
import unnamed.FlightViewModel
import unnamed.FragmentDebugFcBinding

class DebugFcFragment : BaseFragment<FragmentDebugFcBinding>() {

    val flightViewModel: FlightViewModel by activityViewModels()
    val controllerViewModel: ControllerViewModel by activityViewModels()

    /**
     * Writes the value 1 under the debug-mode code on the shared DroneManager; every click sends
     * the same 1, and nothing on this screen sends any other value.
     */
    private fun sendDebugCommand(view: View) {
        DroneManager.instance.setValue(
            DebugCommandCodes.debugMode(), 1
        )
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentDebugFcBinding {
        return FragmentDebugFcBinding.inflate(inflater)
    }

    override fun isClickThrough(): Boolean = true

    override fun initData() {
    }

    override fun initListener() {
        mBind.btnDebugCommand.setOnClickListener {
            sendDebugCommand(it)
        }
    }

    override fun initObserver() {
        // The serial is read once, when the observers are set up. If currentInfo returns null, the
        // label keeps its layout text and is not refreshed later.
        ControllerManager.currentInfo()?.let {
            mBind.tvSerial.text = "SN zapisany w kontrolerze：${it.serialNumber}"
        }
        // The fragment itself is the lifecycle owner. A null reading returns early, so the labels
        // keep the last values shown.
        flightViewModel.attitude.observe(this) {
            it ?: return@observe
            mBind.tvPitch.text = "Kąt pochylenia:${it.pitch}"
            mBind.tvRoll.text = "Kąt przechylenia:${it.roll}"
            mBind.tvWindSpeed.text = "Prędkość wiatru:${it.windSpeed}m/s"
            mBind.tvWindDirection.text = "Kierunek wiatru:${it.windDirection}rad"
        }
        flightViewModel.magnetometer.observe(this) {
            it ?: return@observe
            mBind.tvMagX.text = "MagnetometrX:${it.magX}"
            mBind.tvMagY.text = "MagnetometrY:${it.magY}"
            mBind.tvMagZ.text = "MagnetometrZ:${it.magZ}"
            mBind.tvMagStrength.text = "Natężenie pola magnetycznego:${it.magStrength}"
            mBind.tvTofHeight.text = "Wysokość TOF:${it.tofHeight}"
            mBind.tvTofAccuracy.text = "Dokładność TOF:${it.tofAccuracy}"
            // toInt truncates toward zero, so a reading of 36.8 is shown as 36.
            mBind.tvTofTemperature.text = "Temperatura TOF:${it.tofTemperature.toInt()}"
        }
        // Unlike the other observers, null is not skipped here. A null battery value reaches %.2f,
        // and String.format prints "null". A value of 11.456 shows as 11.46. The default locale
        // sets the decimal separator.
        flightViewModel.powerState.observe(this) {
            mBind.tvBattery1.text = String.format(
                "%s%.2f%s", "Napięcie drona 1：", it?.battery1, "V"
            )
            mBind.tvBattery2.text = String.format(
                "%s%.2f%s", "Napięcie drona 2：", it?.battery2, "V"
            )
        }
        controllerViewModel.controllerPower.observe(this) {
            it ?: return@observe
            mBind.tvControllerVoltage.text = "Napięcie kontrolera:${it.voltage}V"
            mBind.tvControllerCurrent.text = "Prąd kontrolera:${it.current}mA"
            mBind.tvControllerCapacity.text = "Pozostała pojemność kontrolera:${it.capacity}"
        }
        controllerViewModel.controllerInput.observe(this) {
            it ?: return@observe
            mBind.tvButtonState.text = "Stan przycisku:${it.buttonState}"
            mBind.tvButtonFunction.text = "Funkcja przycisku:${it.buttonFunction}"
            mBind.tvLeftStickH.text = "Lewy drążek poziomo:${it.leftStickH}"
            mBind.tvLeftStickV.text = "Lewy drążek pionowo:${it.leftStickV}"
            mBind.tvRightStickH.text = "Prawy drążek poziomo:${it.rightStickH}"
            mBind.tvRightStickV.text = "Prawy drążek pionowo:${it.rightStickV}"
            mBind.tvLeftDial.text = "Lewe pokrętło:${it.leftDial}"
            mBind.tvRightDial.text = "Prawe pokrętło:${it.rightDial}"
        }
        // A null status clears the start error and leaves the gyro label with no value.
        flightViewModel.droneStatus.observe(this) { state ->
            if (state != null) {
                mBind.tvGyroTemp.text = "Przesunięcie temperatury żyroskopu: ${
                    if (state.gyroTempOffset) "Występuje" else "Nie występuje"
                }"
                // Only the first true flag, in this order, is shown. If isNotBound and isDamaged
                // are both set, only the not-bound message appears, so reordering the branches
                // changes which reason the user sees.
                when {
                    state.isNotBound -> mBind.tvStartError.text =
                        "Nie można wystartować: kontroler nie jest powiązany"

                    state.isIncompatible -> mBind.tvStartError.text =
                        "Nie można wystartować: kontroler jest niezgodny"

                    state.isDamaged -> mBind.tvStartError.text =
                        "Nie można wystartować: dron oznaczony jako uszkodzony"

                    state.isAuthFailed -> mBind.tvStartError.text =
                        "Nie można wystartować: błąd autoryzacji drona"

                    state.isOwnerUnbound -> mBind.tvStartError.text =
                        "Nie można wystartować: brak powiązania właściciela"

                    else -> mBind.tvStartError.text = ""
                }
            } else {
                mBind.tvGyroTemp.text = "Przesunięcie temperatury żyroskopu: "
                mBind.tvStartError.text = ""
            }
        }
    }
}
