/*
 * Names a group by Key and lists the columns it holds as ColumnRef entries, each carrying one
 * ColumnId. ColList has no @SerializedName, so Gson fills it under its own field name.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class ColumnGroup : IntHolder() {
    @SerializedName("Key") @JvmField var key: String? = null

    /**
     * [
     * {ColumnId:key},
     * {ColumnId:key},
     * {ColumnId:key}
     * ]
     */
    private var ColList: List<ColumnRef>? = null


    fun getColList(): List<ColumnRef>? {
        return ColList
    }

    fun getKey(): String? {
        return key
    }


    fun setColList(list: List<ColumnRef>?) {
        this.ColList = list
    }

    fun setKey(str: String?) {
        this.key = str
    }

    /**
     * This class is nested rather than inner, so it holds no reference to a ColumnGroup.
     */
    class ColumnRef : IntHolder() {
        @SerializedName("ColumnId") @JvmField var columnId: String? = null
        fun getColumnId(): String? {
            return columnId
        }


        fun setColumnId(str: String?) {
            this.columnId = str
        }
    }
}
