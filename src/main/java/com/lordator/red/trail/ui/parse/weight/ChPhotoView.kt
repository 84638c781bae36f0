/*
 * Renders a photo list as a four-column grid inside an inflated layout, and sends item, add,
 * delete, demo and expand clicks to a ParseListener. photoList is the one full source list. Every
 * public mutator changes it and then calls updateAdapterData, which copies either all of it or a
 * prefix of it into the adapter. The expanded and showAddType flags decide how long that prefix
 * is. Item taps are routed by status fields: some become numbered actions, video paths open a
 * player, and everything else becomes an image preview list with a start index.
 */
package com.lordator.red.trail.ui.parse.weight

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.adapter.PhotoAdapter
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import app.common.AppLog
import app.common.DensityUtils
import app.callback2.lastClickTime
import app.callback2.throttleClick
import app.photo.PhotoPicker
import app.common2.UploadImage
import app.listener.ParseListener

class ChPhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), PhotoPicker {

    private var recyclerView: RecyclerView? = null
    private var photoAdapter: PhotoAdapter? = null
    private var listener: ParseListener? = null
    private var openLayout: LinearLayout? = null
    private var sizeText: TextView? = null
    private var demoLayout: LinearLayout? = null
    private var tip1Text: TextView? = null
    private var tip2Text: TextView? = null
    private var tip3Text: TextView? = null
    private var descriptionText: TextView? = null
    private var titleText: TextView? = null
    private var arrowImage: ImageView? = null
    private var historyViewText: TextView? = null

    /**
     * Flipped only by ToggleExpandClickListener. It drives the collapsed prefix limit, the count
     * string and the arrow icon.
     */
    private var expanded = false
    /**
     * Set through setShowAddType. When true, it lowers the collapsed limit to 7 and enables delete
     * clicks and the action-2 branch of item clicks.
     */
    private var showAddType = false

    /**
     * Holds the full list, while the adapter may hold a shorter copy. Because it is a public
     * field, outside code can change it without triggering a refresh.
     */
    @JvmField val photoList = ArrayList<UploadImage>()

    init {
        inflateLayout()
    }

    private fun initViews() {
        setupRecyclerView()
        updateCountText()
        updateArrowIcon()
    }

    private fun updateAdapterData() {
        val newList = mutableListOf<UploadImage>()
        if (expanded) {
            newList.addAll(photoList)
        } else {
            // For example, with 10 photos collapsed, 7 are shown when showAddType is true and 8
            // when it is false, which is two full rows of four. When expanded, all 10 are shown.
            val limit = if (showAddType) 7 else 8
            if (photoList.size <= limit) {
                newList.addAll(photoList)
            } else {
                for (i in 0 until limit) {
                    newList.add(photoList[i])
                }
            }
        }
        // Passes a new list, so the adapter's data never shares an instance with photoList.
        photoAdapter?.setData(newList)
        // The count text shows the total size of photoList, not the number of cells currently
        // displayed.
        updateCountText()
    }

    private fun updateArrowIcon() {
        arrowImage?.setImageResource(if (expanded) R.drawable.shang_arrow else R.drawable.xiala_arrow)
    }

    private fun inflateLayout() {
        val view = LayoutInflater.from(context).inflate(R.layout.view_layout_photo, this, false)
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // bindViews must run before initViews and bindClickListeners because both use the bound
        // fields. If the order changed, the null-safe calls would quietly do nothing.
        bindViews(view)
        initViews()
        bindClickListeners()
    }

    private fun setupRecyclerView() {
        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        recyclerView?.addItemDecoration(
            GridSpacingItemDecoration(
                4, DensityUtils.dp2px(
                    8f
                ), false
            )
        )

        photoAdapter = PhotoAdapter()
        photoAdapter?.setItemListener(object : PhotoAdapter.PhotoItemListener {
            override fun onItemClick(position: Int) {
                // The position indexes the adapter's possibly truncated list, not photoList.
                val image = photoAdapter?.getItemAt(position)
                image?.let { data ->
                    if (data.status == 2) {
                        listener?.onPhotoAction(this@ChPhotoView, 4, data, position)
                        return
                    }

                    // 2. 获取路径
                    var path = ""
                    // url wins over value. Both empty leaves path empty, which skips the video
                    // check.
                    if (!data.url.isNullOrEmpty()) {
                        path = data.url!!
                    } else if (!data.value.isNullOrEmpty()) {
                        path = data.value!!
                    }

                    // 3. 视频播放拦截：如果是视频地址，直接播放，不进入预览
                    if (!path.isNullOrEmpty() && DensityUtils.isVideo(path)) {
                        VideoPlayerActivity.start(context, path)
                        return
                    }

                    val status = data.imgsBean?.approveStatus
                    // Action 2 is sent only when approveStatus is 2 and add mode is on. In every
                    // other case the tap becomes a preview.
                    if (status == 2 && showAddType) {
                        listener?.onPhotoAction(
                            this@ChPhotoView,
                            2,
                            data,
                            position
                        )
                    } else {
                        // 5. 准备“图片预览”数据 (过滤掉视频，只预览图片)
                        val imageList = ArrayList<String>()
                        // Returns from onItemClick if there is no adapter data, so no preview is
                        // sent.
                        val items = photoAdapter?.data ?: return
                        items.forEach { item ->
                            if (item.itemType != 1) {
                                val itemUrl = item.url
                                val itemValue12 = item.value

                                // url is preferred. If url is empty or a video path, value is
                                // tried instead.
                                if (!itemUrl.isNullOrEmpty() && !DensityUtils.isVideo(itemUrl)) {
                                    imageList.add(itemUrl)
                                } else if (!itemValue12.isNullOrEmpty() && !DensityUtils.isVideo(itemValue12)) {
                                    imageList.add(itemValue12)
                                }
                            }
                        }

                        // 6. 计算当前下标
                        var clickPos = 0
                        var targetPath = ""
                        if (!data.url.isNullOrEmpty()) targetPath = data.url!!
                        else if (!data.value.isNullOrEmpty()) targetPath = data.value!!

                        // There is no break, so the last match wins. With imageList [a, b, a],
                        // tapping a gives clickPos 2. If the tapped path is not in the list,
                        // clickPos stays 0.
                        for (k in imageList.indices) {
                            if (imageList[k] == targetPath) {
                                clickPos = k
                            }
                        }

                        listener?.onPreviewPhoto(
                            this@ChPhotoView,
                            showAddType,
                            clickPos,
                            imageList
                        )
                    }
                }
            }

            override fun onDeleteClick(position: Int) {
                // Delete clicks are ignored outside add mode and for items with status 0. All
                // other items send action 3.
                if (!showAddType) return
                photoAdapter?.getItemAt(position)?.let { data ->
                    if (data.status == 0) return
                    listener?.onPhotoAction(this@ChPhotoView, 3, data, position)
                }
            }

            override fun onAddClick() {
                // Action 1 carries a null item and position -1 because it refers to no existing
                // photo.
                listener?.onPhotoAction(this@ChPhotoView, 1, null, -1)
            }
        })

        recyclerView?.adapter = photoAdapter
    }

    private fun bindViews(view: View) {
        demoLayout = view.findViewById(R.id.ll_demo)
        // These three ids come from a different R class than the other views.
        recyclerView = view.findViewById(com.lordator.anesthesia.R.id.rec_photo)
        tip1Text = view.findViewById(R.id.tv_tip_1)
        tip2Text = view.findViewById(R.id.tv_tip_2)
        tip3Text = view.findViewById(R.id.tv_tip_3)
        descriptionText = view.findViewById(R.id.tv_description)
        titleText = view.findViewById(R.id.tv_title_show)
        sizeText = view.findViewById(com.lordator.anesthesia.R.id.tv_size)
        arrowImage = view.findViewById(com.lordator.anesthesia.R.id.ig_arrow)
        openLayout = view.findViewById(R.id.ll_open)
        historyViewText = view.findViewById(R.id.tv_view_his_history)
        // The history link starts hidden until setShowHistoryView(true) is called.
        historyViewText?.visibility = View.GONE
    }

    private fun bindClickListeners() {
        // The safe call skips the whole expression, including its arguments, when demoLayout is
        // null, so the !! here cannot throw.
        demoLayout?.setOnClickListener(
            ThrottledClickListener(
                demoLayout!!,
                300,
                this
            )
        )
        openLayout?.setOnClickListener(
            ToggleExpandClickListener(
                openLayout!!,
                300,
                this
            )
        )
    }

    private fun updateCountText() {
        val template = if (expanded) context.getString(R.string.close_str) else context.getString(R.string.open_str)
        // The template receives photoList.size. String.format ignores the extra argument if the
        // template has no placeholder for it.
        val format = String.format(template, photoList.size)
        AppLog.logWithTag("photoViewTag", "format:$format")
        sizeText?.text = format
    }

    // ================== Public Methods ==================

    override fun addPhoto(updatePic: UploadImage) {
        // Inserting at index 0 makes the new photo first, so it stays visible when the list is
        // collapsed.
        photoList.add(0, updatePic)
        updateAdapterData()
    }

    override fun getPhoto(position: Int): UploadImage? = photoAdapter?.getItemAt(position)

    override fun getPhotoList(): MutableList<UploadImage> {
        return photoList
    }

    override fun replacePhotos(data: List<UploadImage>?) {
        AppLog.logWithTag("photoViewTag", "addPhoto:$data")
        // 如果 data 不为空，插入列表头部 (addAll 0)，最后更新。
        if (data != null && data.isNotEmpty()) {
            // This prepends the data and keeps the existing items. Null or empty data changes
            // nothing and skips the refresh.
            photoList.addAll(0, data)
            updateAdapterData()
        }
    }

    override fun removePhoto(updatePic: UploadImage?) {
        // This only delegates to the adapter. photoList is left unchanged.
        photoAdapter?.notifyItemChanged2(updatePic)
    }

    override fun deletePhoto(position: Int) {
        photoAdapter?.getItemAt(position)?.let { item ->
            photoList.remove(item)
            updateAdapterData()
        }
    }

    fun setDemoShow(flag: Boolean) {
        demoLayout?.visibility = if (flag) View.VISIBLE else View.GONE
    }

    fun setDescription(description: String?) {
        // The literal string "null" counts as absent. On this early return the view keeps its
        // previous visibility and text.
        if (description.isNullOrEmpty() || description == "null") return
        descriptionText?.visibility = View.VISIBLE
        descriptionText?.text = description
    }

    fun setHistoryViewClick(onClickListener: View.OnClickListener) {
        // If the history view was not found, no listener is registered.
        if (historyViewText != null) {
            throttleClick(historyViewText!!, onClickListener)
        }
    }

    fun setListener(parseListener: ParseListener?) {
        this.listener = parseListener
    }

    override fun getMapName(): String {
        return ""
    }

    override fun setPhotoData(data: MutableList<UploadImage>?) {
        // Always clears first. Null or empty data leaves the list empty, but the grid is still
        // refreshed.
        photoList.clear() // 保持覆盖逻辑
        if (data != null && data.isNotEmpty()) {
            photoList.addAll(data)
        }
        AppLog.logWithTag("photoViewTag", "allPhotoList:${photoList.size}")
        updateAdapterData()
    }

    fun setShowAddType(isShowAdd: Boolean) {
        showAddType = isShowAdd
        // This does not call updateAdapterData, so the new collapsed limit only takes effect on
        // the next refresh.
        photoAdapter?.setShowAdd(isShowAdd)
    }

    fun setShowHistoryView(isShow: Boolean) {
        historyViewText?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setShowTips3(isShow: Boolean) {
        tip3Text?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setShowType(isShow: Boolean) {
        // Showing turns on only tips 1 and 2, while hiding also hides tip 3. Tip 3 is shown only
        // through setShowTips3.
        if (isShow) {
            tip1Text?.visibility = View.VISIBLE
            tip2Text?.visibility = View.VISIBLE
        } else {
            tip1Text?.visibility = View.GONE
            tip2Text?.visibility = View.GONE
            tip3Text?.visibility = View.GONE
        }
    }

    fun clearPhotos() {
        // Empties only the adapter. photoList keeps its items, and the next updateAdapterData
        // shows them again.
        photoAdapter?.setData(null)
    }

    private class ThrottledClickListener(
        private val targetView: View,
        private val intervalMs: Long,
        private val owner: ChPhotoView
    ) : OnClickListener {
        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            // A click passes only if more than intervalMs has passed since the last accepted click
            // stored for targetView. With an interval of 300 and a last click at 1000, a click at
            // 1200 is dropped and one at 1301 passes. Checkable views always pass.
            if (now - targetView.lastClickTime > intervalMs || targetView is Checkable) {
                targetView.lastClickTime = now
                (targetView as LinearLayout).let {
                    owner.listener?.onDemoClick()
                }
            }
        }
    }

    private class ToggleExpandClickListener(
        private val targetView: View,
        private val intervalMs: Long,
        private val owner: ChPhotoView
    ) : OnClickListener {
        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            if (now - targetView.lastClickTime > intervalMs || targetView is Checkable) {
                targetView.lastClickTime = now
                (targetView as LinearLayout).apply {
                    // Flips the flag first so that updateAdapterData picks the new limit and count
                    // template and the arrow matches it.
                    owner.expanded = !owner.expanded
                    owner.updateAdapterData()
                    owner.updateArrowIcon()
                }
            }
        }
    }
}
