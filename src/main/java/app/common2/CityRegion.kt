package app.common2

import app.picker.PickerItem
import app.state.IntHolder

/**
 * 省份城市信息
 */
class CityRegion : IntHolder(), PickerItem {
    var city:MutableList<DistrictEntry>? = null
    var name:String? = null
    /**
     * The picker shows name, which is null until it is set.
     */
    override fun pickerText(): String? {
        return name
    }

    /**
     * 县区信息
     */
    class DistrictEntry : IntHolder() {
        var area:MutableList<String>? = null
        var name:String? = null
    }

}
