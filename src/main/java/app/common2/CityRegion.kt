/*
 * Holds a province with its nested city and district lists; a picker shows the province name as
 * each entry's label.
 */
package app.common2

import com.bigkoo.pickerview.model.IPickerViewData
import app.state.IntHolder

/**
 * 省份城市信息
 */
class CityRegion : IntHolder(), IPickerViewData {
    var city:MutableList<DistrictEntry>? = null
    var name:String? = null
    override fun getPickerViewText(): String? {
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
