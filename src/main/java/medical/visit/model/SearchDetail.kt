/*
 * One search filter: a value, integer type, name and text, plus an optional list of sortable
 * choices.
 */
package medical.visit.model

import app.state.IntHolder

class SearchDetail : IntHolder() {
    var searchVal: String? = null
    var searchType: Int = 0
    var searchName: String? = null
    var searchText: String? = null
    var searchData: MutableList<SearchSortItem>? = null

    /**
     * Prints every field; searchData appears through each SearchSortItem's own toString.
     */
    override fun toString(): String {
        return "SearchDetail(searchVal=$searchVal, searchType=$searchType, searchName=$searchName, searchText=$searchText, searchData=$searchData)"
    }
}
