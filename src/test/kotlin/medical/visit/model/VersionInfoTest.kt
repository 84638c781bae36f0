/*
 * Checks how sorting orders VersionInfo: by the number formed from a version's digits, largest
 * first, as the result 1.2.10, 1.4, 1.3, 2 shows. A null version compares equal to 9.9, so
 * compareTo gives 0 for that pair.
 */
package medical.visit.model

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VersionInfoTest {

    private fun version(v: String?) = VersionInfo().apply { version = v }

    @Test
    fun sortingPutsHigherDigitRunsFirstAndLeavesBlanksInPlace() {
        val sorted = listOf(version("1.3"), version("1.2.10"), version("2"), version("1.4"))
            .sorted().map { it.version }
        // digits without dots: 1210 > 14 > 13, and a version without a dot counts as 0
        assertEquals(listOf("1.2.10", "1.4", "1.3", "2"), sorted)
        assertEquals(0, version(null).compareTo(version("9.9")))
    }
}
