/*
 * Base RecyclerView adapter for items that carry their own view type through IntHolder. It owns
 * the item list, asks subclasses for holders through createHolder, and binds each item through
 * BaseRecHolder, storing the bound position in itemView.tag so the click and long-click handlers
 * can pass it to the listeners. Every list change is skipped while the attached RecyclerView is
 * computing layout and otherwise ends in notifyDataSetChanged, so all visible rows rebind and
 * their tags stay current. The notify helpers only signal one in-range row and never change the
 * list.
 */
package com.lordator.red.trail.ui.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback2.throttleClick
import app.common.AppLog
import app.state.IntHolder
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

abstract class BaseRecAdapter<T : IntHolder> : RecyclerView.Adapter<BaseRecHolder<T>>(),
        View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Null until data is first set or added; it may be the caller's own ArrayList, so addItem and
     * removeItem then change that list too.
     */
    private var items: MutableList<T>? = null
    /**
     * Last RecyclerView this adapter was attached to; read only to check isComputingLayout.
     */
    private var recyclerView: RecyclerView? = null
    @JvmField var itemClickListener: OnItemClickListener? = null
    private var itemLongClickListener: OnItemLongClickListener? = null


    /**
     * Returns null instead of throwing for a null list or a position outside 0 until size, e.g.
     * position 3 of a 3-item list.
     */
    fun getItemAt(position: Int): T? {
        val list: MutableList<T>? = this.items
        return if (list == null) null else if (position < list.size && position >= 0) list[position] else null
    }

    /**
     * Signals a change for one row only when position is inside the current list; otherwise does
     * nothing.
     */
    fun notifyItemChangedSafe(position: Int) {
        val list = this.items ?: return
        if (list.isNotEmpty() && position >= 0 && position < list.size) {
            notifyItemRangeChanged(position, 1)
        }
    }

    /**
     * Finds the row with indexOf, so equals decides the match and the first equal item wins; an
     * item not in the list does nothing.
     */
    fun notifyItemChanged2(data: T?) {
        if (data == null) return
        val list = this.items ?: return
        if (list.isNotEmpty()) {
            var index = list.indexOf(data)
            if (index >= 0 && index < list.size) {
                notifyItemRangeChanged(index, 1)
            }
        }
    }


    /**
     * The payload reaches the payloads overload of onBindViewHolder, which hands it to
     * bindPayloads instead of doing a full rebind.
     */
    fun notifyItemChangedWithPayloads(position: Int, payloads: Any) {
        val list = this.items ?: return
        if (list.isNotEmpty() && position >= 0 && position < list.size) {
            notifyItemRangeChanged(position, 1, payloads)
        }
    }

    fun notifyItemChangedWithPayloads(data: T?, payloads: Any) {
        if (data == null) return
        val list = this.items ?: return
        if (list.isNotEmpty()) {
            val index = list.indexOf(data)
            if (index >= 0 && index < list.size) {
                notifyItemRangeChanged(index, 1, payloads)
            }
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val list: MutableList<T>? = this.items
        // The type comes from the item's IntHolder itemType, so items sharing an itemType are given to
        // createHolder with the same viewType.
        return if (list == null || list.size == 0) 0 else list[position].itemType
    }

    /**
     * With no parent, the application context is used and nothing is attached, so the root's
     * layout_ attributes are not applied; with a parent they are, and RecyclerView still does the
     * attaching.
     */
    fun inflateView(layoutId: Int, viewGroup: ViewGroup?): View {
        return if (viewGroup == null)
            LayoutInflater.from(MyApp.application).inflate(layoutId, null)
        else
            LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)
    }

    override fun onBindViewHolder(holder: BaseRecHolder<T>, position: Int) {
        AppLog.logWithTag("updateDataTag", "onBindViewHolder:${position}")
        // the position is kept in the tag for the click listeners
        holder.itemView.tag = position
        // onItemBound runs only after a full bind, never after a payload bind.
        items?.let {
            val item = it[position]
            holder.bindData(item, position)
            onItemBound(holder, position)
        }
    }

    override fun onBindViewHolder(holder: BaseRecHolder<T>, position: Int, payloads: MutableList<Any>) {
        AppLog.logWithTag("updateDataTag", "onBindViewHolder-payloads:${payloads}")
        // Empty payloads mean a full rebind was asked for; otherwise only the first payload is
        // used and the tag is not rewritten.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        items?.let {
            val item = it[position]
            holder.bindPayloads(item, position, payloads[0])
        }
    }

    /**
     * Called after an item has been bound; subclasses may override it.
     *
     * @param viewHolder
     * @param position
     */
    open fun onItemBound(viewHolder: BaseRecHolder<T>, position: Int) {

    }


    /**
     * Creates the holder for an item.
     *
     * @param parent   parent
     * @param viewType viewType
     */
    abstract fun createHolder(parent: ViewGroup, viewType: Int): BaseRecHolder<T>


    /**
     * Listeners are set once per holder; each click later reads the row position from the tag set
     * in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecHolder<T> {
        val holder = createHolder(parent, viewType)
        holder.itemView.throttleClick(this)
        holder.itemView.setOnLongClickListener(this)
        return holder
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        AppLog.logWithTag("notifyTag", "onAttachedToRecyclerView")
        this.recyclerView = recyclerView
    }


    /**
     * Item click.
     *
     * @param view view
     */
    override fun onClick(view: View) {
        val tag = view.tag ?: return
        AppLog.logWithTag("notifyTag", "onClick-isComputingLayout:${recyclerView?.isComputingLayout}")
        if (recyclerView?.isComputingLayout == true) {
            return
        }
        val position: Int = tag as Int
        itemClickListener?.onItemClick(
                position
        )
    }

    /**
     * Returns true even when no long-click listener is set, so the long press is always consumed.
     */
    override fun onLongClick(v: View?): Boolean {
        val tag = v?.tag ?: return false
        val position: Int = tag as Int
        itemLongClickListener?.onItemLongClick(
                position
        )
        return true
    }



    /**
     * Returns the current items.
     *
     * @return the current items
     */
    fun getData(): MutableList<T>? {
        return items
    }

    /**
     * The items as a property; reading is getData, writing is setData.
     */
    var data: MutableList<T>?
        @JvmName("data") get() = getData()
        /**
         * JvmName keeps these accessors from clashing on the JVM with the getData and setData
         * functions of the same signatures.
         */
        @JvmName("data") set(value) = setData(value)

    /**
     * itemClickListener is a JvmField and so has no generated getter; this supplies one.
     */
    fun getItemClickListener() = itemClickListener

    /**
     * Replaces the items.
     *
     * @param lists
     */
    open fun setData(lists: List<T>?) {
        AppLog.logWithTag("notifyTag", "setData-isComputingLayout:${recyclerView?.isComputingLayout}")
        // Notifying during layout would make RecyclerView throw, so the new list is dropped
        // instead; an ArrayList from the caller is kept by reference, not copied (any other list
        // is copied).
        if (recyclerView?.isComputingLayout == true) {
            return
        }
        // A null argument leaves items null, and the list then shows zero rows.
        this.items = lists as? ArrayList<T> ?: lists?.toMutableList()
        this.notifyDataSetChanged()
    }

    /**
     * position must lie in 0..size or ArrayList.add throws IndexOutOfBoundsException; a null item
     * or a call during layout is ignored.
     */
    fun addItem(position: Int, data: T?) {
        AppLog.logWithTag("notifyTag", "addItemData-isComputingLayout:${recyclerView?.isComputingLayout}")
        if (data == null) {
            return
        }
        if (recyclerView?.isComputingLayout == true) {
            return
        }
        AppLog.logWithTag("addItemTag", "position:${position}")
        if (items == null) {
            items = ArrayList()
        }
        items!!.add(position, data)
        // The whole list is redrawn rather than one inserted row, which keeps every row's tag
        // position current.
        notifyDataSetChanged()
    }

    fun appendItem(data: T?) {
        AppLog.logWithTag("notifyTag", "addItemData-isComputingLayout:${recyclerView?.isComputingLayout}")
        if (data == null) {
            return
        }
        if (recyclerView?.isComputingLayout == true) {
            return
        }
        if (items == null) {
            items = ArrayList()
        }
        // Inserting at the current size appends, e.g. with 3 items the new one lands at index 3.
        val position = items?.size ?: 0
        addItem(position, data)
    }

    fun addItems(position: Int, data: MutableList<T>?) {
        AppLog.logWithTag("notifyTag", "addItemData-isComputingLayout:${recyclerView?.isComputingLayout}")
        if (data.isNullOrEmpty()) {
            return
        }
        if (recyclerView?.isComputingLayout == true) {
            return
        }
        if (items == null) {
            items = ArrayList()
        }
        AppLog.logWithTag("addItemTag", "position:${position},data:${data.size}")
        // Same bounds rule as addItem; data keeps its order, e.g. [x, y] at 1 in [a, b] gives [a,
        // x, y, b].
        items!!.addAll(position, data)
        notifyDataSetChanged()
    }

    fun appendItems(data: MutableList<T>?) {
        AppLog.logWithTag("notifyTag", "addItemData-isComputingLayout:${recyclerView?.isComputingLayout}")
        if (data.isNullOrEmpty()) {
            return
        }
        if (recyclerView?.isComputingLayout == true) {
            return
        }
        if (items == null) {
            items = ArrayList()
        }
        val position = items?.size ?: 0
        addItems(position, data)
    }


    /**
     * Unlike addItem, an out-of-range position is ignored rather than throwing.
     */
    fun removeItem(position: Int) {
        AppLog.logWithTag("notifyTag", "removeItemData-isComputingLayout:${recyclerView?.isComputingLayout}")
        if (recyclerView?.isComputingLayout == true) {
            return
        }
        val item = items
        if (item.isNullOrEmpty()) {
            return
        }
        if (position < 0 || position >= item.size) {
            return
        }
        item.removeAt(position)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.itemClickListener = listener
    }


    fun setItemClickListenerNonNull(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun setOnItemLongClickListener(onItemLongClickListener: OnItemLongClickListener) {
        this.itemLongClickListener = onItemLongClickListener
    }


    /**
     * Receives the row position stored in the clicked view's tag at bind time.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(position: Int)
    }


}
