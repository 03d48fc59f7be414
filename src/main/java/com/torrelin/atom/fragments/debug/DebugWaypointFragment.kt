/*
 * Debug screen that asks the connected device to load a waypoint file from its SD card. The send
 * button checks the connection, the card's busy state and route editing. It then shows a loading
 * dialog, arms a five-second timeout and sends the AVIATION_PARA command. The answer comes through
 * DebugViewModel.waypointFileResult, which cancels the timeout and either marks the file loaded in
 * WaypointViewModel or reports the failure. If no answer comes in time, the timeout marks the file
 * loaded itself.
 */
package com.torrelin.atom.fragments.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.atom.common.base.BaseFragment
import com.torrelin.atom.viewmodels.kernel.WaypointViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CommandType
import unnamed.DebugViewModel
import unnamed.DebugWaypointBinding
import unnamed.FragmentUtils.toast
import unnamed.SdCardViewModel
import unnamed.ServiceLocator

class DebugWaypointFragment : BaseFragment<DebugWaypointBinding>() {

    private val waypointViewModel by activityViewModels<WaypointViewModel>()
    private val sdCardViewModel by activityViewModels<SdCardViewModel>()
    private val debugViewModel by activityViewModels<DebugViewModel>()

    /**
     * Holds only the most recently launched timeout.
     */
    private var sendJob: Job? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup
    ): DebugWaypointBinding {
        return DebugWaypointBinding.inflate(inflater, container, false)
    }

    override fun initData() {

    }

    override fun initListener() {
        mBind.sendButton.setOnClickListener {
            // These early returns leave with no dialog or message, unlike the route-editing check
            // below, which tells the user to leave editing first.
            if (!debugViewModel.isConnected()) {
                return@setOnClickListener
            }
            if (sdCardViewModel.busy().value == true) {
                return@setOnClickListener
            }
            // A nonzero editingRouteId is treated as a route being open for editing; 0L means
            // none.
            if (
                waypointViewModel.editingRouteId() != 0L
            ) {
                toast("Wyjdź z edycji trasy")
                return@setOnClickListener
            }
            if (debugViewModel.hasSdCard()) {
                showLoadingDialog("Wysyłanie zadania")
                // The job is kept so a later waypointFileResult can cancel it: it waits for the
                // card's answer before it counts the file as loaded.
                sendJob = lifecycleScope.launch {
                    // After 5000 ms without an answer, the file is counted as loaded anyway and
                    // the dialog is closed.
                    delay(5000)
                    waypointViewModel.setWaypointFileLoaded(true)
                    dismissLoadingDialog()
                }
                // 发送指令
                ServiceLocator.commandSender().send(CommandType.AVIATION_PARA)
            } else {
                toast("Włóż kartę SD")
            }
        }
    }

    override fun initObserver() {
        debugViewModel.waypointFileResult().observe(this) {
            // Cancelling first stops the pending timeout from setting the loaded flag again or
            // closing the dialog after the answer has been handled.
            sendJob?.cancel()
            dismissLoadingDialog()
            if (it) {
                waypointViewModel.setWaypointFileLoaded(true)
            } else {
                toast("Nie udało się odczytać pliku trasy z karty SD")
            }
        }
        // Any value from loadingFinished only closes the dialog and leaves the timeout job
        // running.
        debugViewModel.loadingFinished().observe(this) {
            dismissLoadingDialog()
        }
    }

}
