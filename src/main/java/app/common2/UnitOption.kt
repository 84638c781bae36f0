package app.common2

import app.state.IntHolder

class UnitOption : IntHolder() {
    private var UnitName: String? = null
    /**
     * An Int flag kept as given, 0 unless set, with no range check.
     */
    private var IsDefaultUnit: Int = 0


    fun getIsDefaultUnit(): Int {
        return IsDefaultUnit
    }

    fun getUnitName(): String? {
        return UnitName
    }


    fun setIsDefaultUnit(i: Int) {
        this.IsDefaultUnit = i
    }

    fun setUnitName(str: String?) {
        this.UnitName = str
    }
}
