package com.torrelin.atom.viewmodels.kernel

import androidx.lifecycle.ViewModel

class WaypointViewModel : ViewModel() {
    var waypointFileLoaded = false
        private set

    /** The route open in an editor, 0 for none; this app has no route editor. */
    fun editingRouteId(): Long = 0L

    fun setWaypointFileLoaded(loaded: Boolean) {
        waypointFileLoaded = loaded
    }
}
