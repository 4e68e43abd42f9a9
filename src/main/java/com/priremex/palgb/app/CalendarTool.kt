package com.priremex.palgb.app

/**
 * Converts a Gregorian date to the Iranian (Solar Hijri) one. The leap years follow the
 * astronomical calendar through the years where it breaks from the 33-year cycle.
 */
class CalendarTool {

    private var irYear = 0
    private var irMonth = 0
    private var irDay = 0

    /** "year/month/day" with Latin digits and no zero padding, e.g. "1405/1/1". */
    val iranianDate: String
        get() = "$irYear/$irMonth/$irDay"

    fun setGregorianDate(year: Int, month: Int, day: Int) {
        val jdn = gregorianToJdn(year, month, day)
        var jy = year - 621
        val (leap, march) = jalCal(jy)
        var k = jdn - gregorianToJdn(year, 3, march)
        if (k >= 0) {
            if (k <= 185) {
                irYear = jy
                irMonth = 1 + k / 31
                irDay = k % 31 + 1
                return
            }
            k -= 186
        } else {
            jy -= 1
            k += 179
            if (leap == 1) k += 1
        }
        irYear = jy
        irMonth = 7 + k / 30
        irDay = k % 30 + 1
    }

    /** Julian day number of a Gregorian date. */
    private fun gregorianToJdn(gy: Int, gm: Int, gd: Int): Int {
        var d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408
        d = d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752
        return d
    }

    /**
     * For Iranian year jy: the years since its last leap year (0..4, so 1 means jy - 1 was leap)
     * and the March day of Gregorian year jy + 621 on which jy starts.
     */
    private fun jalCal(jy: Int): Pair<Int, Int> {
        val gy = jy + 621
        var leapJ = -14
        var jp = BREAKS[0]
        var jump = 0
        for (i in 1 until BREAKS.size) {
            val jm = BREAKS[i]
            jump = jm - jp
            if (jy < jm) break
            leapJ += jump / 33 * 8 + jump % 33 / 4
            jp = jm
        }
        var n = jy - jp
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4
        if (jump % 33 == 4 && jump - n == 4) leapJ += 1
        val leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150
        val march = 20 + leapJ - leapG
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33
        var leap = ((n + 1) % 33 - 1) % 4
        if (leap == -1) leap = 4
        return Pair(leap, march)
    }

    companion object {
        private val BREAKS = intArrayOf(-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
                1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178)
    }
}
