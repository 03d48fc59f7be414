/*
 * Models a country code with a default flag, but the code is always "US". The constructor argument
 * is discarded, and destructuring, copy, equals and hashCode all use that fixed value, so two
 * instances differ only by default.
 */
package com.torrelin.map.bean

class CountryCodeBus(
    countryCode: String,
    val default: Boolean
) {

    /** 国家代码固定为 "US"，传入的值不会被使用 */
    val countryCode: String = "US"

    operator fun component1(): String = "US"

    operator fun component2(): Boolean = default

    fun copy(countryCode: String = this.countryCode, default: Boolean = this.default): CountryCodeBus {
        // The countryCode argument is ignored, so copy can only change default.
        return CountryCodeBus("US", default)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CountryCodeBus) {
            return false
        }
        if (countryCode != other.countryCode) {
            return false
        }
        return default == other.default
    }

    override fun hashCode(): Int {
        return countryCode.hashCode() * 31 + (if (default) 1 else 0)
    }

    override fun toString(): String {
        return "CountryCodeBus(countryCode=$countryCode, default=$default)"
    }
}
