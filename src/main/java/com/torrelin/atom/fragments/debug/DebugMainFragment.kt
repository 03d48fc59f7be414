/*
 * Fills the debug panel's button row from a fixed list of labels and fragment constructors. A
 * click swaps that screen into debug_content through the child fragment manager, replacing
 * whichever screen was shown.
 */
package com.torrelin.atom.fragments.debug

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.torrelin.atom.R

/** The debug panel: one button a debug screen, each opening it in the panel's container. */
class DebugMainFragment : Fragment(R.layout.debug_main) {
    /**
     * Constructor references, not instances: each click builds a fresh fragment, and the list's
     * order is the buttons' order.
     */
    private val screens = listOf<Pair<String, () -> Fragment>>(
        "Wynik wydajności" to ::DebugRunningScoreFragment,
        "FC" to ::DebugFcFragment,
        "FPV2" to ::DebugFpv2Fragment,
        "FPV3" to ::DebugFpv3Fragment,
        "RID" to ::DebugRidFragment,
        "Trasa" to ::DebugWaypointFragment,
        "Kamera" to ::DebugCameraFragment,
        "Łącze 4G" to ::Debug4GLinkFragment,
        "Test RF" to ::DebugRfTestFragment,
        "Definicja kamery" to ::DebugCameraDefineFragment,
        "AOA" to ::DebugAoaFragment,
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val buttons = view.requireViewById<LinearLayout>(R.id.debug_buttons)
        for ((label, screen) in screens) {
            buttons.addView(Button(requireContext()).apply {
                text = label
                setOnClickListener {
                    // replace removes the shown screen first, so its onDestroyView runs; for
                    // DebugAoaFragment that unregisters its stats listener.
                    childFragmentManager.beginTransaction().replace(R.id.debug_content, screen()).commit()
                }
            })
        }
    }
}
