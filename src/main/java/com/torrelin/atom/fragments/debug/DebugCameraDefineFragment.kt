/*
 * Runs camera pixel tests on a debug screen by stepping the camera through an ordered list of
 * modes and running one or two correction tests in each mode. A button click resets the run. It
 * then tests the first mode at once, or sends a mode switch and lets the currentMode observer
 * advance step and start the next test. The result observers log each outcome and record a pass
 * flag. They then switch to the next mode, or after the last mode show a PASS or FAIL verdict. The
 * fields testMode, pendingTest, step and passFlags carry the run across these callbacks, and a
 * main-thread Handler turns a missing result into a failed step.
 */
package com.torrelin.atom.fragments.debug

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.atom.common.base.BaseFragment
import com.baselib.log.AppLog
import com.torrelin.protocol.data.send.entity.CameraProMode
import com.torrelin.protocol.data.send.entity.DPCCorrection
import com.torrelin.protocol.data.send.entity.FPNCorrection
import com.torrelin.resource.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.BaseListAdapter
import unnamed.ByteUtils
import unnamed.CameraCommand
import unnamed.CameraHub
import unnamed.CameraMode
import unnamed.CameraSubMode
import unnamed.DebugCameraDefineBinding
import unnamed.DebugCameraDefineViewModel
import unnamed.DebugMode
import unnamed.DeviceInfoManager
import unnamed.DeviceType
import unnamed.ItemResultBinding
import unnamed.ModeValue
import unnamed.RecyclerHolder
import unnamed.ResultCode
import unnamed.Toaster
import unnamed.ViewUtils

class DebugCameraDefineFragment : BaseFragment<DebugCameraDefineBinding>() {

    companion object {
        private const val TAG = "DebugCameraDefineFragme"
    }

    /**
     * Scoped to the activity, so its LiveData values outlive this fragment; onDestroy clears the
     * two result values for that reason.
     */
    private val viewModel by activityViewModels<DebugCameraDefineViewModel>()

    //0 brak testu, 1 test białych pikseli, 2 test FPN, 3 test białych pikseli + FPN, 4 test jasnego pola
    private var testMode = 0
    //Oczekujący krok: 1 białe piksele, 2 czarne piksele, 3 FPN
    private var pendingTest = 0
    /**
     * Number of modes entered in the current run. While a test runs, modes[step - 1] is the mode
     * under test, and step is also the index of the next mode to switch to. Zero means no run, and
     * the result observers then ignore results.
     */
    private var step = 0
    /**
     * Count of modes taken from the step list or the fixed list; both buttons do nothing while it
     * is zero.
     */
    private var totalSteps = 0
    /**
     * 0 means no verdict is shown, 1 means one of bright or dark is shown, 2 means both are shown
     * with a final verdict; a button press at 2 clears all three result views.
     */
    private var resultState = 0
    private var adapter: ResultAdapter? = null
    /**
     * Rows of the on-screen log; each Bean's index is the list size when it was added, so rows
     * number from 0 after each clear.
     */
    private val results = mutableListOf<Bean>()
    /**
     * Ordered modes of a run; a non-empty step list from the view model replaces it.
     */
    private var modes: MutableList<DebugMode> = ArrayList()
    /**
     * One flag per finished test of the current run, with timeouts counted as false; the verdict
     * passes only if no flag is false. A dark run with both tests adds two flags per mode.
     */
    private var passFlags: MutableList<Boolean> = ArrayList()

    data class Bean(val index: Int, val text: String)
    /**
     * Fires when no result arrives in time. It dispatches on pendingTest, not on the message's
     * what value, and continues the run the same way a failed result would. It reads modes[step -
     * 1], so it relies on step being at least 1 whenever a timeout is queued.
     */
    private val timeoutHandler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                passFlags.add(false)
                val tag =modes[step-1].label
                when (pendingTest) {
                    // A timed-out white pixel test moves on to FPN for the same mode when FPN is
                    // selected too; a white-only run goes on to the next mode.
                    1 -> {
                        val errTxt = "${tag}Wynik testu bia\u0142ych pikseli: NIEPOWODZENIE, pow\u00f3d: przekroczony czas"
                        results.add(
                            Bean(
                                results.size,
                                errTxt
                            )
                        )
                        AppLog.e(TAG, errTxt)
                        if (testMode == 1) {
                            nextWhitePixelStep()
                        } else {
                            val txt = "Rozpocznij${tag} Test FPN"
                            results.add(Bean(results.size, txt))
                            AppLog.e(TAG, txt)
                            startFpnStep()
                        }
                    }

                    // Black pixel timeout: after the last mode the bright field verdict is FAIL,
                    // otherwise the next mode is switched in.
                    2 -> {
                        val errTxt = "${tag}Wynik testu czarnych pikseli: NIEPOWODZENIE, pow\u00f3d: przekroczony czas"
                        results.add(Bean(results.size, errTxt))
                        AppLog.e(TAG, errTxt)
                        if(step == modes.size){
                            val errTxt = "Test jasnego pola: NIEPOWODZENIE"
                            results.add(Bean(results.size, errTxt))
                            AppLog.e(TAG, errTxt)
                            showBrightFieldResult(false)
                        }
                        else {
                            sendModeSwitch(step)
                        }
                        updateAdapter()

                    }
                    // FPN timeout: after the last mode the dark field verdict is FAIL, otherwise
                    // the next mode is switched in.
                    3 -> {
                            val errTxt = "${tag} Wynik testu FPN: NIEPOWODZENIE, pow\u00f3d: przekroczony czas"
                        results.add(
                            Bean(
                                results.size,
                                errTxt
                            )
                        )
                        AppLog.e(TAG, errTxt)
                        if(step == modes.size){
                            val errTxt = "Test ciemnego pola: NIEPOWODZENIE"
                            results.add(Bean(results.size, errTxt))
                            AppLog.e(TAG, errTxt)
                            showDarkFieldResult(false)
                        }
                        else {
                            sendModeSwitch(step)
                        }
                    }

                    4 -> Toaster.show(
                        this@DebugCameraDefineFragment,
                        "Przekroczono czas w\u0142\u0105czenia FPN"
                    )

                    5 -> Toaster.show(
                        this@DebugCameraDefineFragment,
                        "Przekroczono czas wy\u0142\u0105czenia FPN"
                    )
                }
                updateAdapter()
                dismissLoading()
            }
        }

    private fun dismissLoading() {
        dismissLoadingDialog()
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?): DebugCameraDefineBinding {
        return DebugCameraDefineBinding.inflate(inflater, container, false)
    }

    /**
     * When the camera is not ready or is busy, the mode LiveData is set to a record value built
     * from the current mode and sub-mode values. For ATOM3 devices only a device info command is
     * sent, so modes and totalSteps stay empty until stepListLiveData delivers a non-empty list.
     * Other devices get three fixed modes at once.
     */
    override fun initData() {
        viewModel.let {
            if (!it.isCameraReady() || it.isCameraBusy()) {
                val video = CameraProMode(
                    ModeValue(CameraMode.RECORD, it.cameraModeLiveData().value?.cameraMode?.value),
                    ModeValue(CameraSubMode.RECORD, it.cameraModeLiveData().value?.cameraSubMode?.value)
                )
                it.cameraModeLiveData().value = video
            }
        }
        val currentDevice = DeviceInfoManager.getInstance().currentDevice()
        if (currentDevice?.type() == DeviceType.ATOM3) {
            val cmd = CameraCommand.Factory.deviceInfo()
            CameraHub.getClient().send(cmd)
        } else {
           modes.add(DebugMode.FIRST)
            modes.add(DebugMode.SECOND)
            modes.add(DebugMode.THIRD)

            totalSteps=3
        }
        updateAdapter()
    }


    /**
     * Creates the adapter on first use, then rebinds results and redraws every row; needs an
     * attached context and binding.
     */
    private fun updateAdapter() {
        if (adapter == null) {
            adapter = ResultAdapter(context = requireContext(),list = results, fragment = this@DebugCameraDefineFragment)
        }
        mBind.recyclerView.adapter = adapter
        adapter!!.setDatas(results)
        adapter!!.notifyDataSetChanged()
    }

    override fun initListener() {
        mBind.btnLight.setOnClickListener { onLightButtonClick(it) }
        mBind.btnDark.setOnClickListener { onDarkButtonClick(it) }
        mBind.tvBadPoint.setOnClickListener { onBadPointClick(it) }
        mBind.tvFpn.setOnClickListener { onFpnClick(it) }
    }

    /**
     * Starts a bright field run of black pixel tests over all modes. If the camera already sits in
     * modes[0], the first test starts at once with step 1. Otherwise sendModeSwitch(0) asks for
     * modes[0], and the currentMode observer starts the test once the camera reports it. If the
     * camera is not ready, no switch is sent and the run waits with the dark controls disabled.
     */
    private fun onLightButtonClick(view: View) {
        if (totalSteps <= 0) {
            Toaster.show(
                this@DebugCameraDefineFragment,
                "Nie uda\u0142o si\u0119 pobra\u0107 danych kamery; wyjd\u017a i wejd\u017a ponownie"
            )
            return
        }
        //Test na końcu, ponowny test
        if (resultState == 2) { //Wyczyść wynik
            resultState = 0
            mBind.tvLightResult.text = null
            mBind.tvDarkResult.text = null
            mBind.tvFinalResult.text = null
        }
        showBrightFieldStep()
        //Czy pierwszy krok testu
        if (viewModel.currentMode().value == modes[0]) {
            val tag =modes[0].label
            val txt = "Rozpocznij${tag}Test czarnych pikseli"
            results.add(Bean(results.size, txt))
            AppLog.i(TAG, txt)
            step++
            startBrightFieldStep()
        } else {
            //Sprawdź, czy jest gotowy i przejdź do następnego kroku
            if (viewModel.isCameraReady()) {
                sendModeSwitch(step)
            }
        }
    }


    /**
     * Starts a dark field run whose tests follow the selection tags: FPN only gives testMode 2,
     * white pixels only gives 1, and both give 3. Neither prints a hint and keeps testMode 0, so
     * the mode observer stays idle. Each branch starts at once on modes[0] or else switches to it,
     * as the bright field button does.
     */
    private fun onDarkButtonClick(view: View) {
        if (totalSteps <= 0) {
            return
        }
        if (resultState == 2) { //Wyczyść wynik
            resultState = 0
            mBind.tvLightResult.text = null
            mBind.tvDarkResult.text = null
            mBind.tvFinalResult.text = null
        }
        // A non-null tag on an option view marks it selected; the option click handlers set it to
        // "1" or null.
        if (mBind.tvBadPoint.tag == null) {   //Tylko FPN
            if (mBind.tvFpn.tag == null) {
                testMode = 0
                results.clear()
                results.add(Bean(results.size, "Zaznacz test wadliwych bia\u0142ych pikseli lub FPN"))
                updateAdapter()
                return
            }
            testMode = 2
            startDarkFieldTest()
            if (viewModel.currentMode().value == modes[0]) {
                // startDarkFieldTest has just set step to 0, so the first mode becomes step 1.
                step = 1
                startFpnStep()
            } else {
                if (viewModel.isCameraReady()) {
                    sendModeSwitch(step)
                }
            }
        } else {
            if (mBind.tvFpn.tag == null) {   //Tylko biały test
                testMode = 1
                startDarkFieldTest()
                if (viewModel.currentMode().value == modes[0]) {
                    step = 1
                    startWhitePixelStep()
                } else {
                    if (viewModel.isCameraReady()) {
                        sendModeSwitch(step)
                    }
                }
            } else {   //FPN + biały test
                testMode = 3
                startDarkFieldTest()
                //Czy pierwszy krok testu
                if (viewModel.currentMode().value == modes[0]) {
                    val tag =modes[0].label
                    val txt = "Rozpocznij${tag}Test bia\u0142ych pikseli"
                    results.add(Bean(results.size, txt))
                    AppLog.i(TAG, txt)
                    step++
                    startWhitePixelStep()
                } else {
                    //Sprawdź, czy jest gotowy i przejdź do następnego kroku
                    if (viewModel.isCameraReady()) {
                        sendModeSwitch(step)
                    }
                }
            }
        }
    }

    /**
     * Wybór testu dla wadliwych pikseli
     */
    private fun onBadPointClick(view: View) {
        // Toggles the white pixel option: the tag holds the selection state read by
        // onDarkButtonClick, and the icon shows it.
        if (view.tag == null) {
            view.tag = "1"
            mBind.tvBadPoint.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.icon_item_selected, 0, 0, 0
            )
            return
        }
        view.tag = null
        mBind.tvBadPoint.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.mipmap.icon_item_unselect, 0, 0, 0
        )
    }

    /**
     * Same toggle for the FPN option.
     */
    private fun onFpnClick(view: View) {
        if (view.tag == null) {
            view.tag = "1"
            mBind.tvFpn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.icon_item_selected, 0, 0, 0
            )
            return
        }
        view.tag = null
        mBind.tvFpn.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.mipmap.icon_item_unselect, 0, 0, 0
        )
    }


    override fun initObserver() {
        //Przetwarzaj listę kroków
        viewModel.stepListLiveData().observe(this) { steps ->
            if (steps.isNotEmpty()) {
                // An empty list is ignored, keeping the previous modes and step count.
                AppLog.i(TAG, "totalStep=" + steps.size)
                AppLog.i(TAG, "videoSizeList=$steps")
                modes = steps
                totalSteps = steps.size
            }
        }
        /**
         * Current Mode
         */
        viewModel.currentMode().observe(this) { mode ->
            if (testMode < 1) return@observe
            // Advances the run only when the camera reports exactly the mode at index step, the
            // one sendModeSwitch asked for. Example with three modes: after the first mode's
            // tests, step is 1; SECOND arrives with index 1, step becomes 2, and SECOND is tested
            // as modes[1]. Other modes, or a repeated report of the current one, do nothing.
            val index = modes.indexOf(mode)
            if (index >= 0) { //Drukuj bieżącą rozdzielczość wideo
                AppLog.i(TAG, "Bie\u017C\u0105ca rozdzielczo\u015B\u0107=" + mode?.name + ",index=" + index + ",step=" + step)
                //Czy bieżąca zmiana trybu to następny krok
                if (index == step) {
                    step++;
                    // The test starts a second after the switch is reported, on the fragment's
                    // lifecycle scope, so it is cancelled if the fragment is destroyed first.
                    lifecycleScope.launch {
                        delay(1000);
                        val tag =mode?.label

                        // testMode picks the first test for the new mode: white pixels for 1 and
                        // 3, FPN for 2, black pixels for 4.
                        when (testMode) {
                            1 -> {
                                val txt = "Rozpocznij${tag}Test bia\u0142ych pikseli"
                                results.add(Bean(results.size, txt))
                                AppLog.i(TAG, txt)
                                startWhitePixelStep();
                            }

                            2 -> {
                                val txt = "Rozpocznij${tag} Test FPN"
                                results.add(Bean(results.size, txt))
                                AppLog.i(TAG, txt)
                                startFpnStep();
                            }

                            3 -> {
                                val txt = "Rozpocznij${tag}Test bia\u0142ych pikseli"
                                results.add(Bean(results.size, txt))
                                AppLog.i(TAG, txt)
                                startWhitePixelStep();
                            }

                            4 -> {
                                val txt = "Rozpocznij${tag}Test czarnych pikseli"
                                results.add(Bean(results.size, txt))
                                AppLog.i(TAG, txt)
                                startBrightFieldStep();
                            }
                        }

                    }
                }
            }
            // Runs for every reported mode once a test mode is set, whether or not the run
            // advanced.
            updateAdapter()
        }
        /**
         * Test Result
         */
        viewModel.testResultLiveData().observe(this){ result->
            if (result != null) {
                // Results outside a run are dropped; LiveData hands its latest value to a newly
                // attached observer, and step 0 filters such a value out.
                if (step < 1 || step > modes.size) return@observe;//Nicht im Test
                // Any result during a run cancels every queued timeout before pendingTest is
                // checked, so a result of another kind also cancels the pending timeout.
                timeoutHandler.removeCallbacksAndMessages(null)
                dismissLoading()
                // Handles white pixel results (pendingTest 1) and black pixel results (pendingTest
                // 2); FPN results come through darkResultLiveData.
                if (pendingTest == 1) {
                    if (result.isSuccess) {
                        val tag =modes[step-1].label
                        passFlags.add(true)
                        val txt = "${tag}Wynik testu bia\u0142ych pikseli: POWODZENIE, liczba wadliwych pikseli: ${result.defectCount}"
                        results.add(Bean(results.size, txt))
                        AppLog.i(TAG, txt)
                        // After a white pixel result the FPN test runs next for the same mode when
                        // FPN is selected too; a white-only run goes on to the next mode.
                        if (testMode == 1) {
                            nextWhitePixelStep()
                        } else if(step == modes.size){
                            if (testMode == 3) {
                                val txt = "Rozpocznij${tag} Test FPN"
                                results.add(Bean(results.size, txt))
                                AppLog.i(TAG, txt)
                                startFpnStep()

                            }
                      }
                        else {
                            val txt = "Rozpocznij${tag} Test FPN"
                            results.add(Bean(results.size, txt))
                            AppLog.i(TAG, txt)
                            startFpnStep();
                        }

                    } else {
                        passFlags.add(false)

                        val tag =modes[step-1].label
                        val errTxt = "${tag}Wynik testu bia\u0142ych pikseli: NIEPOWODZENIE"

                        results.add(Bean(results.size, errTxt))
                        AppLog.i(TAG, errTxt)
                        if (testMode == 1) {
                            nextWhitePixelStep()
                        } else {
                            val txt = "Rozpocznij${tag} Test FPN";
                            results.add(Bean(results.size, txt));
                            AppLog.i(TAG, txt);
                            startFpnStep()
                        }
                    }
                    updateAdapter()
                } else if (pendingTest == 2) {
                    if (result.isSuccess) {
                        val tag =modes[step-1].label
                        passFlags.add(true)
                        val txt = "${tag}Wynik testu czarnych pikseli: POWODZENIE, liczba wadliwych pikseli: ${result.defectCount}"

                        results.add(Bean(results.size, txt))
                        AppLog.i(TAG, txt)
                        // After the last mode the verdict needs every flag to be true. Example
                        // with three modes: black pixel results pass, fail, pass give flags [true,
                        // false, true], so FAIL is shown without a verdict row.
                        if (step == modes.size) {
                            var allPassed = true;
                            for (passed in passFlags) {
                                if (!passed) allPassed = false;
                            }
                            if (allPassed) {
                                val txt = "Test jasnego pola: ZALICZONY";
                                results.add(Bean(results.size, txt));
                                AppLog.i(TAG, txt);
                                showBrightFieldResult(true);
                            } else {
                                showBrightFieldResult(false);
                            }
                        } else {
                            // step already holds the next mode's index, so this requests
                            // modes[step], and the mode observer starts its test.
                            sendModeSwitch(step); //Przejdź do następnego kroku
                        }
                    } else {
                        passFlags.add(false);

                        val tag =modes[step-1].label
                        val errTxt = "${tag}Wynik testu czarnych pikseli: NIEPOWODZENIE"
                        results.add(Bean(results.size, errTxt))
                        AppLog.e(TAG, errTxt)
                        if (step == modes.size) {
                            val errTxt = "Test jasnego pola: NIEPOWODZENIE";
                            results.add(Bean(results.size, errTxt));
                            AppLog.e(TAG, errTxt);
                            showBrightFieldResult(false)
                        } else {
                            sendModeSwitch(step)
                        }
                    }
                    updateAdapter()
                }

            }
        }

        //Sprawdź wynik
        viewModel.darkResultLiveData().observe(this){ result->
            if (result != null) {
                if (step < 1 || step > modes.size) return@observe; //Żadna sekwencja

                timeoutHandler.removeCallbacksAndMessages(null)

                dismissLoading();

                // Handles FPN results only. In a run with both dark tests, the white pixel flags
                // count toward this verdict too. Example with two modes: white pass, FPN pass,
                // white fail, FPN pass give [true, true, false, true] and NIEZALICZONY.
                if (pendingTest == 3) {
                    if (result.isSuccess) {
                        val tag =modes[step-1].label
                        passFlags.add(true)
                        val txt = "$tag Wynik testu FPN: POWODZENIE"
                        results.add(Bean(results.size, txt))
                        AppLog.i(TAG, txt)
                        if (step == modes.size) {
                            var allPassed = true;
                            for (passed in passFlags) {
                                if (!passed) allPassed = false;
                            }
                            if (allPassed) {
                                val txt = "Test ciemnego pola: ZALICZONY";
                                results.add(Bean(results.size, txt));
                                AppLog.i(TAG, txt);
                                showDarkFieldResult(true);
                            } else {
                                val errTxt = "Test ciemnego pola: NIEZALICZONY";
                                results.add(Bean(results.size, errTxt));
                                AppLog.e(TAG, errTxt);
                                showDarkFieldResult(false);
                            }
                        } else {
                            sendModeSwitch(step); //Przejdź do następnego kroku
                        }
                    } else {
                        passFlags.add(false);

                        val tag =modes[step-1].label
                        var errTxt = "$tag Wynik testu FPN: NIEPOWODZENIE";
                        AppLog.e(TAG, errTxt);
                        // This error code replaces the row text with one that carries no mode
                        // label; both texts are logged, but only the last is added to the list.
                        if (result.errorCode() == ResultCode.FPN_DEFINE_FAIL) {
                            errTxt = "Wynik testu FPN: NIEPOWODZENIE (sprawd\u017A warunki testu)";
                            AppLog.e(TAG, errTxt);
                        }
                        results.add(Bean(results.size, errTxt));
                        if(step == modes.size){
                            val errTxt = "Test ciemnego pola: NIEPOWODZENIE";
                            results.add(Bean(results.size, errTxt));
                            AppLog.e(TAG, errTxt);
                            showDarkFieldResult(false);
                        }
                        else {
                            sendModeSwitch(step);//Przejdź do następnego kroku
                        }
                    }
                    updateAdapter();
                }
            }
        }
    }

 
    /**
     * Asks the camera for modes[step] by sending that mode's code with a set mode command.
     * Out-of-range indexes, including step equal to modes.size after the last mode, send nothing.
     * The parameter shadows the field.
     */
    private fun sendModeSwitch(step: Int) {
        if (step < 0 || step >= modes.size) return
        val cmd = modes[step]
        AppLog.i(TAG, "switchMode step=$step mode=${cmd.name}")
        CameraHub.getClient().sendValue(
            CameraCommand.Factory.setMode(),cmd.code
        )
    }

    /**
     * Ends a white pixel step of a white-only dark field run: switches to the next mode, or after the
     * last mode shows the verdict of all the run's steps.
     */
    private fun nextWhitePixelStep() {
        if (step < modes.size) {
            sendModeSwitch(step)
            return
        }
        val passed = !passFlags.contains(false)
        val txt = if (passed) "Test ciemnego pola: ZALICZONY" else "Test ciemnego pola: NIEZALICZONY"
        results.add(Bean(results.size, txt))
        AppLog.i(TAG, txt)
        showDarkFieldResult(passed)
    }

    /**
     * Shows the bright field verdict and combines it with the dark field one. The first verdict
     * moves resultState from 0 to 1. A later one moves it to 2 only when the dark view has text,
     * and the final verdict is PASS only if that text contains PASS and this run passed. Example:
     * dark FAIL, then bright PASS, gives final FAIL. Setting step to 0 ends the run, so later
     * results are ignored; the dark controls are enabled again.
     */
    fun showBrightFieldResult(isSuccess: Boolean) {
        if (isSuccess) {
            mBind.tvLightResult.text = "PASS";
            mBind.tvLightResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
        } else {
            mBind.tvLightResult.text = "FAIL";
            mBind.tvLightResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
        }
        if (resultState == 0) {
            resultState = 1;
        } else if (resultState == 1) {
            if (!TextUtils.isEmpty(mBind.tvDarkResult.text)) {
                resultState = 2;

                if (mBind.tvDarkResult.text.contains("PASS") && isSuccess) {
                    mBind.tvFinalResult.text = "PASS";
                    mBind.tvFinalResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
                } else {
                    mBind.tvFinalResult.text = "FAIL";
                    mBind.tvFinalResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
                }
            }
        }
        step = 0;
        ViewUtils.setEnabled(mBind.btnDark, true);
        ViewUtils.setEnabled(mBind.tvFpn, true);
        ViewUtils.setEnabled(mBind.tvBadPoint, true);
    }


    /**
     * Mirror of showBrightFieldResult for the dark field view; it re-enables the bright field
     * button and both options.
     */
    fun showDarkFieldResult(isSuccess: Boolean) {
        if (isSuccess) {
            mBind.tvDarkResult.text = "PASS";
            mBind.tvDarkResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
        } else {
            mBind.tvDarkResult.text = "FAIL";
            mBind.tvDarkResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
        }
        if (resultState == 0) {
            resultState = 1;
        } else if (resultState == 1) {
            if (!TextUtils.isEmpty(mBind.tvLightResult.text)) {
                resultState = 2;

                if (mBind.tvLightResult.text.contains("PASS") && isSuccess) {
                    mBind.tvFinalResult.text = "PASS";
                    mBind.tvFinalResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
                } else {
                    mBind.tvFinalResult.text = "FAIL";
                    mBind.tvFinalResult.setTextColor(ContextCompat.getColor(requireContext(), R.color.red));
                }
            }
        }
        step = 0;
        ViewUtils.setEnabled(mBind.btnLight, true);
        ViewUtils.setEnabled(mBind.tvFpn, true);
        ViewUtils.setEnabled(mBind.tvBadPoint, true);
    }

    /**
     * Marks FPN as pending, sends the FPN correction command with its fixed settings and queues a
     * two-minute timeout.
     */
    fun startFpnStep() {
        pendingTest = 3;
        val cmd = CameraCommand.Factory.fpnCorrection();
        val config = FPNCorrection(0.toByte(), false, 0x10);
        CameraHub.getClient().send(cmd, config);
        timeoutHandler.sendEmptyMessageDelayed(2, 120000);
    }

    /**
     * Marks a black pixel test as pending and sends DPC correction with first argument 1, the only
     * payload difference from the white pixel step; a one-minute timeout is queued.
     */
    fun startBrightFieldStep() {
        AppLog.i(TAG, "Rozpocz\u0119to krok " + step + " testu jasnego pola");
        pendingTest = 2;
        val cmd = CameraCommand.Factory.dpcCorrection();
        val config = DPCCorrection(1.toByte(), ByteUtils.encode(0x9C40L.toByte()), null);
        CameraHub.getClient().send(cmd, config);
        timeoutHandler.sendEmptyMessageDelayed(1, 60000);
    }

    /**
     * White pixel variant: DPC correction with first argument 0, pendingTest 1 and a one-minute
     * timeout.
     */
    fun startWhitePixelStep() {
        pendingTest = 1;
        val cmd = CameraCommand.Factory.dpcCorrection();
        val config = DPCCorrection(0.toByte(), ByteUtils.encode(0x9C40L.toByte()), null);
        CameraHub.getClient().send(cmd, config);
        timeoutHandler.sendEmptyMessageDelayed(0, 60000);
    }

    /**
     * Resets the shared run state before a dark run: disables the other controls, clears rows and
     * flags, and sets step to 0. Callers set testMode before it and step after it.
     */
    private fun startDarkFieldTest() {
        ViewUtils.setEnabled(mBind.btnLight, false);
        ViewUtils.setEnabled(mBind.tvFpn, false);
        ViewUtils.setEnabled(mBind.tvBadPoint, false);
        results.clear();
        passFlags.clear();
        val txt = "Rozpocz\u0119to test ciemnego pola...";
        results.add(Bean(results.size, txt));
        AppLog.i(TAG, txt);
        updateAdapter();
        step = 0;
    }

    /**
     * Same reset for a bright field run; it also sets testMode to 4 so the mode observer starts
     * black pixel tests.
     */
    private fun showBrightFieldStep() {
        ViewUtils.setEnabled(mBind.btnDark, false);
        ViewUtils.setEnabled(mBind.tvFpn, false);
        ViewUtils.setEnabled(mBind.tvBadPoint, false);
        results.clear();
        passFlags.clear();
        val txt = "Rozpocz\u0119to test jasnego pola...";
        results.add(Bean(results.size, txt));
        AppLog.i(TAG, txt);
        updateAdapter();
        step = 0;
        testMode = 4;
    }


    /**
     * The handler runs on the main looper and can outlive the view, so queued timeouts are
     * removed. The result values live in the activity-scoped view model and are cleared so a new
     * instance of this screen does not receive them.
     */
    override fun onDestroy() {
        super.onDestroy()
        //Usuń oczekujące komunikaty limitu czasu
        timeoutHandler.removeCallbacksAndMessages(null)
        results.clear()
        viewModel.testResultLiveData().value = null
        viewModel.darkResultLiveData().value = null
        pendingTest = 0
    }


    /**
     * List adapter for the result rows. The context must be non-null because it is forced with !!,
     * and the fragment supplies the inflater context and colours.
     */
    class ResultAdapter(
        private val fragment: DebugCameraDefineFragment,
        context: Context?,
        list: List<Bean>?
    ) : BaseListAdapter<Bean>(context!!, list) {


        /**
         * Each item must be a non-null Bean.
         */
        override fun convert(holder: RecyclerHolder, item: Any?, position: Int) {
            val itemBinding = holder as ItemResultBinding;
            val data = item as Bean?
            bindItem(itemBinding, data!!, position)
        }

        override fun initView(parent: ViewGroup?): ItemResultBinding {
            return ItemResultBinding.inflate(
                LayoutInflater.from(
                    fragment.context
                ), parent, false
            )
        }

        private fun bindItem(holder: ItemResultBinding, data: Bean, i: Int) {
            // Shows the stored index, which is the row's position when it was appended.
            holder.index.text="${data.index}"
            holder.text.text = data.text;
            // Colour is taken from upper-case substrings of the row text, as the rows are written,
            // so changing a message's wording can change its colour.
            if (data.text.contains("NIEPOWODZENIE")) {
                holder.text.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.red));
            } else if (data.text.contains("POWODZENIE") || data.text.contains("PASS")) {
                holder.text.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.green));
            } else {
                holder.text.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.white));
            }
        }
    }
}
