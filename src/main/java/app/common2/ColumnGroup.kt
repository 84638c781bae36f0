package app.common2

import app.state.IntHolder

class ColumnGroup : IntHolder() {
    /**
     * Null until setKey; the group's list and key are set separately.
     */
    private var Key: String? = null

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
        return Key
    }


    fun setColList(list: List<ColumnRef>?) {
        this.ColList = list
    }

    fun setKey(str: String?) {
        this.Key = str
    }

    /**
     * Holds one ColumnId entry of ColList; it is null until setColumnId is called.
     */
    class ColumnRef : IntHolder() {
        private var ColumnId: String? = null
        fun getColumnId(): String? {
            return ColumnId
        }


        fun setColumnId(str: String?) {
            this.ColumnId = str
        }
    }
}
