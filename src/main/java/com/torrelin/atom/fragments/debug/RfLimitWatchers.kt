/*
 * Keeps the RF test limits in Prefs as the user types: each of the eight subclasses fixes one key,
 * and the base parses the text after every edit.
 */
package com.torrelin.atom.fragments.debug

import android.text.Editable
import android.text.TextWatcher
import unnamed.Prefs

/** Stores the whole number typed into an RF test limit field under [key]; other text stores nothing. */
abstract class RfLimitWatcher(private val key: String) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // The text is trimmed, then parsed as Int. " 42 " stores 42, while "", "-", "4.5" or a
        // number past Int range stores nothing, leaving the last stored value in place.
        s?.toString()?.trim()?.toIntOrNull()?.let { Prefs.instance().putInt(key, it) }
    }
}

class RcMinWatcher : RfLimitWatcher("key_rf_test_rc_min_value")
class RcMaxWatcher : RfLimitWatcher("key_rf_test_rc_max_value")
class FcMinWatcher : RfLimitWatcher("key_rf_test_fc_min_value")
class FcMaxWatcher : RfLimitWatcher("key_rf_test_fc_max_value")
class RcSnrMinWatcher : RfLimitWatcher("key_rf_test_rc_snr_min_value")
class RcSnrMaxWatcher : RfLimitWatcher("key_rf_test_rc_snr_max_value")
class FcSnrMinWatcher : RfLimitWatcher("key_rf_test_fc_snr_min_value")
class FcSnrMaxWatcher : RfLimitWatcher("key_rf_test_fc_snr_max_value")
