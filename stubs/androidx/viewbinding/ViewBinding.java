package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding, which Maven Central does not serve: the one interface that
 * the hand-written bindings implement.
 */
public interface ViewBinding {
    View getRoot();
}
