/*
 * One versioned menu group: version string, menu items and visit fields. Instances order by
 * numeric version, so sorting puts the highest version first.
 */
package medical.visit.model

import app.model4.MenuItem
import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class VersionInfo : IntHolder(), Comparable<VersionInfo> {

    @SerializedName("Version") var version: String? = null

    @SerializedName("MenuList") var menuList: MutableList<MenuItem>? = null

    @SerializedName("VisitAdd") var isVisitAdd = false

    @SerializedName("VisitId") var visitId: String? = null

    @SerializedName("VisitName") var visitName: String? = null

    // Versions are compared by their digits with the dots removed; a version without a dot counts as 0.
    override fun compareTo(other: VersionInfo): Int {
        // The other version is read first, so the result is other minus this. For example, this
        // "1.2" gives 12 and other "1.3" gives 13, so the result is 1 and this sorts after other.
        val version1 = other.version
        val version2 = version
        // A null or empty version on either side makes the pair compare equal.
        if (version1.isNullOrEmpty() || version2.isNullOrEmpty()) {
            return 0
        }
        // toInt throws NumberFormatException if anything other than an integer remains once the
        // dots are removed.
        val a = if (version1.contains(".")) version1.replace(".", "").trim().toInt() else 0
        val b = if (version2.contains(".")) version2.replace(".", "").trim().toInt() else 0
        return a - b
    }
}
