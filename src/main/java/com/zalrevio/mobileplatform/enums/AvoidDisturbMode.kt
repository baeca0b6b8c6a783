/*
 * Maps an integer do-not-disturb code to an enum; valueOf sends any code other than 0 or 1 to
 * EXCEPTION.
 */
package com.zalrevio.mobileplatform.enums

enum class AvoidDisturbMode(var value: Int) {

    // -1:异常，0:免打扰关，1:免打扰开
    EXCEPTION(-1),
    OFF(0),
    ON(1);

    companion object {
        fun valueOf(value: Int) =
            when (value) {
                -1 -> EXCEPTION
                1 -> ON
                0 -> OFF
                else -> EXCEPTION
            }
    }

    fun value() = value


}
