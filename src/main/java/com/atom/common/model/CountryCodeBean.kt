package com.atom.common.model

import org.json.JSONObject

/** A country code with the place it was chosen at. */
class CountryCodeBean(val countryCode: String, val lat: Double, val lng: Double) {
    fun serialize(): String =
        JSONObject().put("countryCode", countryCode).put("lat", lat).put("lng", lng).toString()
}
