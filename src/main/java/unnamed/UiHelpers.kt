/*
 * Small UI helpers that route to two extensions. Toasts end in Context.showToast, and clicks end
 * in ClickUtils.setOnSingleClickListener, which is a plain setOnClickListener. FragmentHelper
 * shows or adds fragments in a container, and UiHelper launches blocks in a lifecycle owner's
 * scope. AppEventBus keeps observers with their owner and type and drops each one when its owner
 * is destroyed. On post it hands the event, on the main thread, to every matching observer whose
 * owner is at least STARTED.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The app's one toast. */
fun Context.showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

/** The app's one colour lookup. */
fun Context.colorOf(@ColorRes id: Int) = ContextCompat.getColor(this, id)

object ToastHelper {
    fun show(context: Context, msg: String) = context.showToast(msg)
}

object Toaster {
    /**
     * requireContext throws IllegalStateException when the fragment is not attached.
     */
    fun show(fragment: Fragment, msg: String) = fragment.requireContext().showToast(msg)
}

object FragmentToast {
    fun Fragment.show(msg: String) = requireContext().showToast(msg)

    fun Fragment.getColor(@ColorRes id: Int) = requireContext().colorOf(id)
}

object UiHelper {
    fun showToast(fragment: Fragment, msg: String) = fragment.requireContext().showToast(msg)

    fun showToastRes(fragment: Fragment, @StringRes id: Int) = showToast(fragment, fragment.getString(id))

    /**
     * Runs on the Default dispatcher and is cancelled with the owner's lifecycleScope, so block
     * must not touch views directly.
     */
    fun launchInBackground(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit): Job =
        owner.lifecycleScope.launch(Dispatchers.Default, block = block)

    /** Runs [block] on the main thread while [owner] lives. */
    fun launchOnMain(owner: LifecycleOwner, block: () -> Unit): Job =
        owner.lifecycleScope.launch(Dispatchers.Main) { block() }
}

object FragmentUtils {
    fun launchOnMain(fragment: Fragment, block: () -> Unit) = UiHelper.launchOnMain(fragment, block)

    fun Fragment.toast(msg: String) = requireContext().showToast(msg)
}

/** The app's one click binding. */
object ClickUtils {
    /**
     * A plain click listener: each of several quick taps reaches the listener.
     */
    fun View.setOnSingleClickListener(listener: View.OnClickListener) = setOnClickListener(listener)
}

/**
 * ViewClick, ViewClicks and ClickBinder each wrap the action in an OnClickListener and go through
 * setOnSingleClickListener.
 */
object ViewClick {
    fun View.click(action: (View) -> Unit) = with(ClickUtils) { setOnSingleClickListener(View.OnClickListener(action)) }
}

object ViewClicks {
    fun onClick(view: View, action: (View) -> Unit) = with(ClickUtils) { view.setOnSingleClickListener(View.OnClickListener(action)) }
}

object ClickBinder {
    fun bind(view: View, action: (View) -> Unit) = with(ClickUtils) { view.setOnSingleClickListener(View.OnClickListener(action)) }
}

object ViewUtils {
    fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
    }
}

object FragmentHelper {
    /** Shows [fragment] in [containerId], adding it the first time. */
    fun FragmentManager.showFragment(@IdRes containerId: Int, fragment: Fragment) {
        // A fragment that is already added is only shown, which does not hide the others in the
        // container. commit runs asynchronously and throws once the state has been saved.
        beginTransaction().apply { if (fragment.isAdded) show(fragment) else add(containerId, fragment) }.commit()
    }

    fun FragmentManager.removeFragment(fragment: Fragment) {
        beginTransaction().remove(fragment).commit()
    }
}

/** Delivers each posted event, on the main thread, to the started observers of its type. */
object AppEventBus {
    private class Observer(val owner: LifecycleOwner, val type: Class<*>, val callback: (Any) -> Unit)

    private val observers = CopyOnWriteArrayList<Observer>()

    @Suppress("UNCHECKED_CAST")
    fun <T> observe(owner: LifecycleOwner, type: Class<T>, callback: (T) -> Unit) {
        /**
         * The cast erases T. Delivery in post checks type.isInstance, so the callback only ever
         * gets instances of type.
         */
        val observer = Observer(owner, type, callback as (Any) -> Unit)
        observers.add(observer)
        /**
         * Removing the observer on ON_DESTROY keeps the list from holding destroyed owners.
         */
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) observers.remove(observer)
        })
    }

    fun post(event: Any) {
        // post may be called from any thread. Delivery always happens later on the main thread,
        // even when post is called from that thread.
        Handler(Looper.getMainLooper()).post {
            for (o in observers) {
                // Subclasses match too: an observer of TokenStateEvent gets DeviceTokenEvent and
                // the other three. If the owner is only CREATED the event is skipped, and it is
                // not replayed later.
                if (o.type.isInstance(event) && o.owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) o.callback(event)
            }
        }
    }
}
