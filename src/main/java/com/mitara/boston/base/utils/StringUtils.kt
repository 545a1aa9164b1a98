/*
 * Rounds a double to one decimal place, away from zero.
 */
package com.mitara.boston.base.utils

import java.math.BigDecimal
import java.math.RoundingMode

object StringUtils {
    fun roundToOneDecimal(num: Double): Double {
        // Going through toString keeps 2.3 as 2.3; 2.31 becomes 2.4 and -2.31 becomes -2.4.
        val big = BigDecimal(num.toString())
        return big.setScale(1, RoundingMode.UP).toDouble()
    }
}
