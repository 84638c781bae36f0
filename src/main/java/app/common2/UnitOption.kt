/*
 * Describes one unit that a value can take, by name, plus a default flag from IsDefaultUnit. The
 * flag is kept as an Int and is 0 when absent.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class UnitOption : IntHolder() {
    @SerializedName("UnitName") @JvmField var unitName: String? = null
    @SerializedName("IsDefaultUnit") @JvmField var isDefaultUnit: Int = 0


    fun getIsDefaultUnit(): Int {
        return isDefaultUnit
    }

    fun getUnitName(): String? {
        return unitName
    }


    fun setIsDefaultUnit(i: Int) {
        this.isDefaultUnit = i
    }

    fun setUnitName(str: String?) {
        this.unitName = str
    }
}
