/*
 * Runs a timed RF check on an rc side and an fc side and records the averaged result. Range limits
 * come from text fields seeded from Prefs, serials come from the serial and fc LiveData, and gain
 * and SNR samples come from RfViewModel.rfValues. startTest validates the inputs and creates empty
 * sample lists. The rfValues observer appends to those lists and, once an rc gain_a sample arrives
 * more than testDurationMs after the start, calls evaluateResults, exportResultsToFile and
 * resetTestData in that order. Non-null sample lists are the shared "test running" state, and the
 * finish path and both disconnect branches clear them through resetTestData.
 */
package com.torrelin.atom.fragments.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.atom.common.base.BaseFragment
import com.baselib.log.LocalFileManager
import com.baselib.log.Logger
import com.torrelin.resource.R
import java.io.File
import java.io.FileOutputStream
import kotlin.math.log10
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.BleCommands
import unnamed.ClickBinder
import unnamed.ConnectState
import unnamed.DeviceManager
import unnamed.DeviceViewModel
import unnamed.FragmentDebugRfTestBinding
import unnamed.Prefs
import unnamed.RfViewModel
import unnamed.RoundingUtils
import unnamed.SerialViewModel
import unnamed.TimeFormatter
import unnamed.showToast

class DebugRfTestFragment : BaseFragment<FragmentDebugRfTestBinding>() {

    private val deviceViewModel: DeviceViewModel by activityViewModels()
    private val rfViewModel: RfViewModel by activityViewModels()
    private val serialViewModel: SerialViewModel by activityViewModels()

    // Zmienne dla danych testu
    private var rcSerial: String? = null
    /**
     * Both serials must be non-null for validateInputs to pass. The DISCONNECT branch clears both,
     * and the RC_CONNECT branch clears only this one.
     */
    private var fcSerial: String? = null
    /**
     * Sample lists for one test. They are null while no test runs, created empty by startTest and
     * nulled by resetTestData. The rfValues observer appends to a list only while it is non-null.
     */
    private var rcGainAValues: ArrayList<Int>? = null
    private var rcGainBValues: ArrayList<Int>? = null
    private var rcSnrValues: ArrayList<Int>? = null
    private var fcGainAValues: ArrayList<Int>? = null
    private var fcGainBValues: ArrayList<Int>? = null
    private var fcSnrValues: ArrayList<Int>? = null
    /**
     * Last tx_mcs value seen. It is kept across tests, cleared only by the two disconnect
     * branches, and exportResultsToFile dereferences it with !!.
     */
    private var txMcs: Int? = null
    /**
     * Wall-clock start time in ms. The rfValues observer checks it against testDurationMs to
     * decide when a test ends.
     */
    private var startTime: Long = 0

    // Czas w ms, przez ile ma trwa test RF
    private val testDurationMs: Long = 3000

    // Nazwa pliku z wynikami
    private val logFileName: String = "Test RF.txt"

    /**
     * Countdown coroutine from startTest. Because it runs in lifecycleScope, it is cancelled
     * together with the fragment's lifecycle.
     */
    private var testJob: Job? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentDebugRfTestBinding {
        return FragmentDebugRfTestBinding.inflate(inflater)
    }

    /**
     * First asks the device to enter RF test mode, then pre-fills the limit fields. For the four
     * gain limits, -10000 is both the default and the "unset" marker, so a stored value of exactly
     * -10000 also leaves the field empty. The SNR fields are always filled, with -10 and 35 when
     * nothing is stored.
     */
    override fun initData() {
        DeviceManager.instance().send(BleCommands.startRfTest())

        val prefs = Prefs.instance()
        val minRcValue = prefs.getInt("key_rf_test_rc_min_value", -10000)
        if (minRcValue != -10000) {
            mBind.etRcMin.setText(minRcValue.toString())
        }
        val maxRcValue = prefs.getInt("key_rf_test_rc_max_value", -10000)
        if (maxRcValue != -10000) {
            mBind.etRcMax.setText(maxRcValue.toString())
        }

        val minFcValue = prefs.getInt("key_rf_test_fc_min_value", -10000)
        if (minFcValue != -10000) {
            mBind.etFcMin.setText(minFcValue.toString())
        }
        val maxFcValue = prefs.getInt("key_rf_test_fc_max_value", -10000)
        if (maxFcValue != -10000) {
            mBind.etFcMax.setText(maxFcValue.toString())
        }

        val minRcSnrValue = prefs.getInt("key_rf_test_rc_snr_min_value", -10)
        mBind.etRcSnrMin.setText(minRcSnrValue.toString())
        val maxRcSnrValue = prefs.getInt("key_rf_test_rc_snr_max_value", 35)
        mBind.etRcSnrMax.setText(maxRcSnrValue.toString())

        val minFcSnrValue = prefs.getInt("key_rf_test_fc_snr_min_value", -10)
        mBind.etFcSnrMin.setText(minFcSnrValue.toString())
        val maxFcSnrValue = prefs.getInt("key_rf_test_fc_snr_max_value", 35)
        mBind.etFcSnrMax.setText(maxFcSnrValue.toString())
    }

    override fun initListener() {
        // Ustawienie listenera dla przycisku "Rozpocznij test"
        ClickBinder.bind(mBind.btnSave) {
            startTest()
        }
        // Re-sends the start command and writes a single zero byte through rfTestCommand. It only
        // affects the device; sample collection for evaluation starts only through btnSave and
        // startTest.
        ClickBinder.bind(mBind.btnEnterRfTest) {
            DeviceManager.instance().send(BleCommands.startRfTest())
            DeviceManager.instance().write(BleCommands.rfTestCommand(), byteArrayOf(0))
        }
        // Listenery wprowadza minimalnych i maksymalnych wartości
        mBind.etRcMin.addTextChangedListener(RcMinWatcher())

        mBind.etRcMax.addTextChangedListener(RcMaxWatcher())

        mBind.etRcSnrMin.addTextChangedListener(RcSnrMinWatcher())

        mBind.etRcSnrMax.addTextChangedListener(RcSnrMaxWatcher())

        mBind.etFcSnrMin.addTextChangedListener(FcSnrMinWatcher())

        mBind.etFcSnrMax.addTextChangedListener(FcSnrMaxWatcher())

        mBind.etFcMin.addTextChangedListener(FcMinWatcher())

        mBind.etFcMax.addTextChangedListener(FcMaxWatcher())
    }

    override fun initObserver() {
        // Only a non-null serial replaces rcSerial, so an emission without one keeps the previous
        // value.
        serialViewModel.serialSelected.observe(this){
            it.serial?.let { serial ->
                mBind.tvRcSn.text = "SN:  ${serial}"
                rcSerial = serial
            }
        }

        rfViewModel.fcDevice.observe(this) { info ->
            val serial: String? = info.serial

            // Unlike the rc side, a null serial is stored as well, and the string template then
            // shows the text null.
            mBind.tvFcSn.text = "SN:  ${serial}"
            fcSerial = serial
        }

        rfViewModel.rfValues.observe(this) { rfValues ->
            runCatching {
                // Each present field updates its label on every emission, but is collected only
                // while its list exists. runCatching swallows any exception thrown in this block,
                // so the remaining fields of that emission are skipped with no message.
                rfValues?.rcValues()?.gainA?.let { value ->
                    mBind.tvRcGainA.text = "gain_a:  ${value}"
                    if (rcGainAValues != null) {
                        rcGainAValues?.apply { add(value) }
                        // The end check sits only under rc gain_a, so a test finishes only when
                        // such a sample arrives. Example: with startTime 10000, a sample at 12900
                        // is just kept. A sample at 13050 (3050 ms in) is kept and then ends the
                        // test. Since resetTestData nulls the lists, the other fields of that same
                        // emission are not collected.
                        if (System.currentTimeMillis() - startTime > testDurationMs) {
                            // Jeżeli minął czas trwania testu, zakończ test
                            evaluateResults()
                            exportResultsToFile()
                            resetTestData()
                        }
                    }
                }
                rfValues?.rcValues()?.gainB?.let { value ->
                    mBind.tvRcGainB.text = "gain_b:  ${value}"
                    rcGainBValues?.apply { add(value) }
                }
                rfValues?.rcValues()?.snr?.let { value ->
                    val snr = gainToSnr(value).toInt()
                    mBind.tvRcSnr.text = "snr:  ${snr}"
                    rcSnrValues?.apply { add(snr) }
                }
                rfValues?.fcValues()?.gainA?.let { value ->
                    mBind.tvFcGainA.text = "gain_a:  ${value}"
                    fcGainAValues?.apply { add(value) }
                }
                rfValues?.fcValues()?.gainB?.let { value ->
                    mBind.tvFcGainB.text = "gain_b:  ${value}"
                    fcGainBValues?.apply { add(value) }
                }
                rfValues?.fcValues()?.snr?.let { value ->
                    val snr = gainToSnr(value).toInt()
                    mBind.tvFcSnr.text = "snr:  ${snr}"
                    fcSnrValues?.apply { add(snr) }
                }
                rfValues?.fcValues()?.txMcs?.let {
                    mBind.tvTxMcs.text = "tx_mcs:  ${it}"
                    txMcs = it
                }
            }
        }

        // Every state other than DISCONNECT, including RC_CONNECT, re-sends the start command.
        // That happens before the label clearing below.
        deviceViewModel.connectionState.observe(this) { connectionInfo ->
            if (connectionInfo.state != ConnectState.DISCONNECT) {
                DeviceManager.instance().sendCommand(BleCommands.startRfTest())
            }
            if (connectionInfo.state == ConnectState.DISCONNECT) {
                mBind.tvRcSn.text = "SN: "
                mBind.tvRcGainA.text = "gain_a:"
                mBind.tvRcGainB.text = "gain_b:"
                mBind.tvRcSnr.text = "snr:"
                mBind.tvFcSn.text = "SN: "
                mBind.tvFcGainA.text = "gain_a:"
                mBind.tvFcGainB.text = "gain_b:"
                mBind.tvFcSnr.text = "snr:"
                mBind.tvTxMcs.text = "tx_msc:"
                rcSerial = null
                fcSerial = null
                txMcs = null
                mBind.tvRcResult.setTextColor(resources.getColor(R.color.white))
                mBind.tvRcResult.text = "Wynik testu:"
                mBind.tvFcResult.setTextColor(resources.getColor(R.color.white))
                mBind.tvFcResult.text = "Wynik testu:"
                // Clearing the lists abandons a running test: later samples are ignored, the end
                // condition is never reached and the start button is usable again.
                resetTestData()
            } else if (connectionInfo.state == ConnectState.RC_CONNECT) {
                // RC_CONNECT resets only the fc labels, fcSerial, txMcs and both result labels. It
                // keeps rcSerial and abandons any running test the same way as DISCONNECT.
                mBind.tvFcSn.text = "SN: "
                mBind.tvFcGainA.text = "gain_a:"
                mBind.tvFcGainB.text = "gain_b:"
                mBind.tvFcSnr.text = "snr:"
                mBind.tvTxMcs.text = "tx_mcs:"
                fcSerial = null
                txMcs = null
                mBind.tvRcResult.setTextColor(resources.getColor(R.color.white))
                mBind.tvRcResult.text = "Wynik testu:"
                mBind.tvFcResult.setTextColor(resources.getColor(R.color.white))
                mBind.tvFcResult.text = "Wynik testu:"
                resetTestData()
            }
        }

        // Any non-null value counts as a start event. The event shows a toast and switches the
        // enter button label.
        rfViewModel.testRunning.observe(this) { event ->
            if (event != null) {
                requireContext().showToast("Uruchomiono test RF!")
                mBind.btnEnterRfTest.text = "Trwa test RF..."
            }
        }
    }

    /**
     * Integer mean truncated toward zero: [3, 4] gives 7 / 2 = 3, and [-3, -4] gives -3. An empty
     * list divides by zero and throws ArithmeticException, which the callers' catch blocks turn
     * into a toast.
     */
    private fun average(list: ArrayList<Int>): Int {
        return list.sum() / list.size
    }

    /**
     * Decibels relative to a gain of 36, then passed to RoundingUtils.round. A gain of 360 gives
     * 10 * log10(10) = 10, a gain of 36 gives 0, and a gain of 18 gives about -3.01.
     */
    private fun gainToSnr(gain: Int): Float {
        return RoundingUtils.round((10 * log10(gain /36f)))
    }

    /**
     * Averages the lists again instead of reusing evaluateResults' values. Any null list, serial
     * or txMcs makes a !! throw into the outer catch before anything is written. The write runs on
     * IO and appends (second argument true), so each finished test adds one line to logFileName in
     * LocalFileManager storage. Both outcome toasts are posted back to Main.
     */
    private fun exportResultsToFile() {
        try {
            val rcGainAAverage = average(rcGainAValues!!)
            val rcGainBAverage = average(rcGainBValues!!)
            val rcSnrAverage = average(rcSnrValues!!)
            val fcGainAAverage = average(fcGainAValues!!)
            val fcGainBAverage = average(fcGainBValues!!)
            val fcSnrAverage = average(fcSnrValues!!)
            val json = buildResultJson(
                rcSerial!!,
                fcSerial!!,
                rcGainAAverage,
                rcGainBAverage,
                rcSnrAverage,
                fcGainAAverage,
                fcGainBAverage,
                fcSnrAverage,
                txMcs!!
            ).toByteArray()

            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val file = File(LocalFileManager.instance.getStorage(), logFileName)
                    val fos = FileOutputStream(file, true)
                    fos.write(json)
                    fos.close()
                    lifecycleScope.launch(Dispatchers.Main) {
                        requireContext().showToast("Dane zapisano")
                    }
                } catch (e: Exception) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        requireContext().showToast(" Błąd zapisu:${e}")
                    }
                }
            }
        } catch (e: Exception) {
            requireContext().showToast("Błąd zapisu:${e}")
        }
        // Re-enabled whatever happened above. resetTestData, which runs right after this in the
        // observer, sets it again.
        mBind.btnSave.isClickable = true
    }

    private fun buildResultJson(
        rcSN: String,
        fcSN: String,
        rcGainA: Int,
        rcGainB: Int,
        rcSnr: Int,
        fcGainA: Int,
        fcGainB: Int,
        fcSnr: Int,
        mcs: Int
    ): String {
        // Builds one JSON object by string concatenation and ends it with a space and a newline,
        // so the appended file holds one object per line. Numbers go in unquoted and the time and
        // serials quoted. Key styles are mixed (rcSnr and fcSnr beside rc_gain_a), and readers of
        // the file must match them exactly. Example: {"time":"T","rc_sn": "A1","fc_sn":
        // "B2","rc_gain_a": 40,...,"mcs": 5}.
        val time = TimeFormatter.timestamp()

        var result = "{"
        result += "\"time\":"
        result += "\"$time\""
        result += ","
        result += "\"rc_sn\": \"${rcSN}\""
        result += ","
        result += "\"fc_sn\": \"${fcSN}\""
        result += ","
        result += "\"rc_gain_a\": ${rcGainA}"
        result += ","
        result += "\"rc_gain_b\": ${rcGainB}"
        result += ","
        result += "\"rcSnr\": ${rcSnr}"
        result += ","
        result += "\"fc_gain_a\": ${fcGainA}"
        result += ","
        result += "\"fc_gain_b\": ${fcGainB}"
        result += ","
        result += "\"fcSnr\": ${fcSnr}"
        result += ","
        result += "\"mcs\": ${mcs}"
        result += "} \n"
        return result
    }

    // Sprawdzanie, czy prawidłowo wprowadzono minimalne i maksymalne wartości
    private fun validateInputs(): Boolean {
        // Checks run in a fixed order and stop at the first failure with that check's own toast.
        // The order is: rc and fc gain limits parse, each min is not above its max, both serials
        // are known, then the rc and fc SNR limits. Empty or non-numeric text makes toInt throw.
        // Equal min and max pass.
        val rcMin = try {
            mBind.etRcMin.text.toString().toInt()
        } catch (_: Exception) {
            requireContext().showToast("Wprowadź prawidłową minimalną wartość kontrolera")
            return false
        }

        val rcMax = try {
            mBind.etRcMax.text.toString().toInt()
        } catch (_: Exception) {
            requireContext().showToast("Wprowadź prawidłową maksymalną wartość kontrolera")
            return false
        }

        val fcMin = try {
            mBind.etFcMin.text.toString().toInt()
        } catch (_: Exception) {
            requireContext().showToast("Wprowadź prawidłową minimalną wartość drona")
            return false
        }

        val fcMax = try {
            mBind.etFcMax.text.toString().toInt()
        } catch (_: Exception) {
            requireContext().showToast("Wprowadź prawidłową maksymalną wartość drona")
            return false
        }

        if (rcMin > rcMax) {
            requireContext().showToast("Minimalna wartość kontrolera nie może być większa od maksymalnej")
            return false
        }

        if (fcMin > fcMax) {
            requireContext().showToast("Minimalna wartość drona nie może być większa od maksymalnej")
            return false
        }

        if (rcSerial == null) {
            requireContext().showToast("Nie pobrano numeru SN kontrolera")
            return false
        }

        if (fcSerial == null) {
            requireContext().showToast("Nie pobrano numeru SN drona")
            return false
        }

        val rcSnrMin = try {
            mBind.etRcSnrMin.text.toString().toInt()
        } catch (_: Exception) {
            requireContext().showToast("Wprowadź prawidłową minimalną wartość SNR")
            return false
        }

        val rcSnrMax = try {
            mBind.etRcSnrMax.text.toString().toInt()
        } catch (_: Exception) {
            requireContext().showToast("Wprowadź prawidłową maksymalną wartość SNR")
            return false
        }
        if (rcSnrMin > rcSnrMax) {
            requireContext().showToast("Minimalne SNR nie może być większe od maksymalnego")
            return false
        }

        val fcSnrMin = try {
            mBind.etFcSnrMin.text.toString().toInt()
        } catch (_: Exception) {
            requireContext().showToast("Wprowadź prawidłową minimalną wartość SNR")
            return false
        }

        val fcSnrMax = try {
            mBind.etFcSnrMax.text.toString().toInt()
        } catch (_: Exception) {
            requireContext().showToast("Wprowadź prawidłową maksymalną wartość SNR")
            return false
        }
        if (fcSnrMin > fcSnrMax) {
            requireContext().showToast("Minimalne SNR nie może być większe od maksymalnego")
            return false
        }

        return true
    }

    /**
     * Inclusive at both ends: 5 and 10 are both in 5..10. If min exceeds max, the range is empty
     * and every value fails.
     */
    private fun isInRange(value: Int, min: Int, max: Int): Boolean {
        return value in min..max
    }

    /**
     * Marks that no test is running. It is called after a finished test and from both disconnect
     * branches.
     */
    private fun resetTestData() {
        rcGainAValues = null
        rcGainBValues = null
        rcSnrValues = null
        fcGainAValues = null
        fcGainBValues = null
        fcSnrValues = null
        // With the lists null the timing check is never reached, so startTime's value no longer
        // matters until the next startTest, and a new test may start.
        startTime = 0
        mBind.btnSave.isClickable = true
    }

    /**
     * Wywoływane przy niszczeniu fragmentu.
     * Czyści stan uruchomionego testu i wysyła komendę stopującą test RF.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the activity-scoped value means a later observer of testRunning receives null
        // rather than the old start event, so the start toast is not replayed.
        rfViewModel.testRunning.value = null
        DeviceManager.instance().sendCommand(BleCommands.stopRfTest())
    }

    /**
     * Wywoływane przy niszczeniu widoku.
     * Wysyła komendę stopującą test RF.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DeviceManager.instance().send(BleCommands.stopRfTest())
    }

    /**
     * Ustawia, że aplikacja nie jest w trybie pierwszoplanowym (tzn. jest w tle).
     */
    override fun onPause() {
        super.onPause()
        // The flag goes to the activity-scoped deviceViewModel, so it is shared with anything else
        // in the activity that uses that ViewModel.
        deviceViewModel.setForeground(false)
    }

    /**
     * Ustawia, że aplikacja jest w trybie pierwszoplanowym (tzn. jest na pierwszym planie).
     */
    override fun onResume() {
        super.onResume()
        deviceViewModel.setForeground(true)
    }

    /**
     * Metoda, która zostanie wywołana po zakończeniu testu RF.
     * Informuje o zakończeniu testu oraz zaczyna analizować wyniki.
     */
    private fun evaluateResults() {
        // Reads all eight limits again at evaluation time, so edits made during the test apply. If
        // any limit fails to parse, the method returns before touching the result labels, and the
        // caller still exports and resets.
        try {
            val minMax = try {
                listOf(
                    mBind.etRcMin.text.toString().toInt(),
                    mBind.etRcMax.text.toString().toInt(),
                    mBind.etFcMin.text.toString().toInt(),
                    mBind.etFcMax.text.toString().toInt(),
                    mBind.etRcSnrMin.text.toString().toInt(),
                    mBind.etRcSnrMax.text.toString().toInt(),
                    mBind.etFcSnrMin.text.toString().toInt(),
                    mBind.etFcSnrMax.text.toString().toInt()
                )
            } catch (_: Exception) {
                requireContext().showToast("Nie podano prawidłowych wartości minimalnej i maksymalnej")
                return
            }

            // These indices follow the order of the list above, so changing one means changing
            // both.
            val rcMin = minMax[0]
            val rcMax = minMax[1]
            val fcMin = minMax[2]
            val fcMax = minMax[3]
            val rcSnrMin = minMax[4]
            val rcSnrMax = minMax[5]
            val fcSnrMin = minMax[6]
            val fcSnrMax = minMax[7]

            // Obliczamy średnie wartości wzmocnienia i sygnału RF
            val rcGainAAverage = average(rcGainAValues!!)
            // A field that produced no samples during the window leaves an empty list. average
            // then throws here, and the outer catch reports it.
            val rcGainBAverage = average(rcGainBValues!!)
            val rcSnrAverage = average(rcSnrValues!!)
            val fcGainAAverage = average(fcGainAValues!!)
            val fcGainBAverage = average(fcGainBValues!!)
            val fcSnrAverage = average(fcSnrValues!!)

            // Wyświetlamy wyliczone średnie wartości
            mBind.tvAvgRcGainA.text = "gain_aśrednia：${rcGainAAverage}"
            mBind.tvAvgRcGainB.text = "gain_bśrednia：${rcGainBAverage}"
            mBind.tvAvgRcSnr.text = "snrśrednia：${rcSnrAverage}"

            mBind.tvAvgFcGainA.text = "gain_aśrednia：${fcGainAAverage}"
            mBind.tvAvgFcGainB.text = "gain_bśrednia：${fcGainBAverage}"
            mBind.tvAvgFcSnr.text = "snrśrednia：${fcSnrAverage}"

            Logger.d("isInRange gain range: $rcMin ~ $rcMax")
            Logger.d("isInRange aveFcGainA: ${isInRange(fcGainAAverage, rcMin, rcMax)}")
            Logger.d("isInRange aveFcGainB: ${isInRange(fcGainBAverage, rcMin, rcMax)}")
            Logger.d("isInRange aveRcSnr: ${isInRange(rcSnrAverage, rcSnrMin, rcSnrMax)}")

            // Sprawdzanie, czy wyniki mieszczą się w zakresie
            val isRcPassed = isInRange(rcGainAAverage, rcMin, rcMax) &&
                    isInRange(rcGainBAverage, rcMin, rcMax) &&
                    isInRange(rcSnrAverage, rcSnrMin, rcSnrMax)


            // A side passes only if all three averages lie within their limits. Example: with rc
            // limits 10..50, gain averages of 20 and 55 fail on gain_b even when the SNR is in
            // range.
            mBind.tvRcResult.text =
                if (isRcPassed) "Wynik testu: ZALICZONY" else "Wynik testu: NIEZALICZONY"
            mBind.tvRcResult.setTextColor(
                resources.getColor(if (isRcPassed) R.color.green else R.color.red)
            )

            // The fc side uses its own gain limits and the fc SNR limits, independent of the rc
            // verdict.
            val isFcPassed =
                isInRange(fcGainAAverage, fcMin, fcMax) && isInRange(fcGainBAverage, fcMin, fcMax) &&
                        isInRange(fcSnrAverage, fcSnrMin, fcSnrMax)

            mBind.tvFcResult.text =
                if (isFcPassed) "Wynik testu: ZALICZONY" else "Wynik testu: NIEZALICZONY"
            mBind.tvFcResult.setTextColor(
                resources.getColor(if (isFcPassed) R.color.green else R.color.red)
            )
            // The label is reset here and in the catch. The early return on unparsable limits
            // leaves it unchanged.
            mBind.btnEnterRfTest.text = "Uruchom test RF"
        } catch (e: Exception) {
            requireContext().showToast("Błąd obliczania wyników:${e}")
            mBind.btnEnterRfTest.text = "Uruchom test RF"
        }
    }

    /**
     * Metoda, która rozpoczyna test RF.
     * Weryfikuje dane, deklaruje zmienne, resetuje stan i rozpoczyna odliczanie.
     */
    private fun startTest() {
        // Collection starts only after validateInputs passes, so a test begins with both serials
        // present and every limit parseable.
        if (!validateInputs()) {
            return
        }

        // Inicjalizacja danych testu
        rcGainAValues = ArrayList()
        // Fresh empty lists start collection, while samples from any earlier test were dropped by
        // resetTestData.
        rcGainBValues = ArrayList()
        rcSnrValues = ArrayList()
        fcGainAValues = ArrayList()
        fcGainBValues = ArrayList()
        fcSnrValues = ArrayList()
        // The 3000 ms test window is measured from here. The countdown below affects only the
        // button text.
        startTime = System.currentTimeMillis()
        // The button stays disabled until the test ends or is abandoned.
        mBind.btnSave.isClickable = false
        // The countdown takes 500 + 3 * 1000 = 3500 ms, so the label returns to normal about half
        // a second after the 3000 ms window. It neither ends the test nor re-enables the button.
        testJob = lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            mBind.btnSave.text = "3"
            delay(1000)
            mBind.btnSave.text = "2"
            delay(1000)
            mBind.btnSave.text = "1"
            delay(1000)
            mBind.btnSave.text = "Rozpocznij test"
        }
    }
}
