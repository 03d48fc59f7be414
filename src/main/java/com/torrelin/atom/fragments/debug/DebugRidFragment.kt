/*
 * Debug screen that switches the app's region by hand and toggles two debug flags. Picking an
 * entry in regionSelector writes a country record for the current location through MapUtil, stores
 * the country code in RegionStore and pushes the matching RegionType into the activity-scoped
 * DebugViewModel. The region observer maps that value back to a selector index, which keeps the
 * selector and the view model in step. The RID switch is bound both ways to ridEnabled in the same
 * view model, while the upload switch reads and writes the flag on the UomHandler2 singleton
 * directly.
 */
package com.torrelin.atom.fragments.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.atom.common.base.BaseFragment
import com.atom.common.model.CountryCodeBean
import com.torrelin.map.utils.MapUtil
import com.logan.uom2.UomHandler2
import unnamed.DebugRidBinding
import unnamed.DebugViewModel
import unnamed.LocationProvider
import unnamed.RegionStore
import unnamed.RegionType

class DebugRidFragment : BaseFragment<DebugRidBinding>() {

    /**
     * Scoped to the activity, so the region and RID values set here are the same LiveData that
     * other fragments of that activity observe through DebugViewModel.
     */
    private val debugViewModel by activityViewModels<DebugViewModel>()

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup
    ): DebugRidBinding {
        return DebugRidBinding.inflate(inflater)
    }

    override fun initData() {
        // Shows whatever RegionStore already holds when the screen opens, before any selection is
        // made here.
        mBind.countryCodeText.text = "Kod kraju：" + RegionStore.currentCountry()
        // The switch starts from the singleton's current flag, so it reflects a value set before
        // this screen was opened.
        mBind.uploadSwitch.setChecked(UomHandler2.getInstance().isUploadOnDebug)
    }

    override fun initListener() {
        // Each id does three things in the same order: it saves the serialized bean through
        // MapUtil, then the country code, then the RegionType. The ids must match the indices used
        // in initObserver: id 2 saves JP and sets JAPAN, which the observer turns back into
        // select(2).
        mBind.regionSelector.setListener { id, _ ->
            when (id) {
                0 -> {
                    MapUtil.save(
                        CountryCodeBean(
                            "DE",
                            LocationProvider.currentLocation().lat,
                            LocationProvider.currentLocation().lng
                        ).serialize()
                    )
                    RegionStore.saveCountry("DE")
                    debugViewModel.region().value = RegionType.EUROPE
                }
                1 -> {
                    MapUtil.save(
                        CountryCodeBean(
                            "US",
                            LocationProvider.currentLocation().lat,
                            LocationProvider.currentLocation().lng
                        ).serialize()
                    )
                    RegionStore.saveCountry("US")
                    debugViewModel.region().value = RegionType.AMERICA
                }
                2 -> {
                    MapUtil.save(
                        CountryCodeBean(
                            "JP",
                            LocationProvider.currentLocation().lat,
                            LocationProvider.currentLocation().lng
                        ).serialize()
                    )
                    RegionStore.saveCountry("JP")
                    debugViewModel.region().value = RegionType.JAPAN
                }
                3 -> {
                    MapUtil.save(
                        CountryCodeBean(
                            "KR",
                            LocationProvider.currentLocation().lat,
                            LocationProvider.currentLocation().lng
                        ).serialize()
                    )
                    RegionStore.saveCountry("KR")
                    // KR is mapped to RegionType.OTHER and has no type of its own.
                    debugViewModel.region().value = RegionType.OTHER
                }
                4 -> {
                    // Id 4 clears the stored region: an empty string goes to MapUtil and null to
                    // RegionStore, which gives RegionType.UNKNOWN.
                    MapUtil.save("")
                    RegionStore.saveCountry(null)
                    debugViewModel.region().value = RegionType.UNKNOWN
                }
                5 -> {
                    MapUtil.save(
                        CountryCodeBean(
                            "CN",
                            LocationProvider.currentLocation().lat,
                            LocationProvider.currentLocation().lng
                        ).serialize()
                    )
                    RegionStore.saveCountry("CN")
                    debugViewModel.region().value = RegionType.CHINA
                }
            }
            // Runs after the when, so it shows the code that was just saved. An id outside 0..5
            // saves nothing and only re-reads the current value.
            mBind.countryCodeText.text = "Kod kraju：" + RegionStore.currentCountry()
        }
        // Only the view model is updated here; the ridEnabled observer below sets the switch
        // itself.
        mBind.ridSwitch.setOnCheckChangeListener { checked ->
            debugViewModel.ridEnabled().value = checked
        }
        mBind.uploadSwitch.setOnCheckChangeListener { check: Boolean ->
            UomHandler2.getInstance().isUploadOnDebug = check
        }
    }

    override fun initObserver() {
        // Observed with the fragment as owner. Any RegionType other than the six listed leaves the
        // selector as it is.
        debugViewModel.region().observe(this) {
            when (it) {
                RegionType.EUROPE -> {
                    mBind.regionSelector.select(0)
                }
                RegionType.AMERICA -> {
                    mBind.regionSelector.select(1)
                }
                RegionType.JAPAN -> {
                    mBind.regionSelector.select(2)
                }
                RegionType.OTHER -> {
                    mBind.regionSelector.select(3)
                }
                RegionType.UNKNOWN -> {
                    mBind.regionSelector.select(4)
                }
                RegionType.CHINA -> {
                    mBind.regionSelector.select(5)
                }
                else -> {}
            }
        }
        debugViewModel.ridEnabled().observe(this) {
            mBind.ridSwitch.setChecked(it)
        }
    }

}
