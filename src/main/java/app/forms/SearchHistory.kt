/*
 * Keeps one process-wide list of distinct, non-empty strings in insertion order. Both getters
 * return that same mutable list itself.
 */
package app.forms

object SearchHistory {
    @JvmField val items = mutableListOf<String>()
    fun addItem(item : String?){
        if(items.contains(item))return
        if(item.isNullOrEmpty())return
        items.add(item)
    }
    fun getItems() : List<String>{
        return items
    }
    fun getItemList() : List<String>?{
        return items
    }
}
