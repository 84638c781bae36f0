/*
 * Shows a column's photos and videos in a four-column grid and turns taps into parseListener
 * callbacks. A tap on an item opens a video player, an image preview or a photo action, a tap on
 * add asks for a photo, and a tap on delete asks for removal. The adapter holds the item list.
 * setValue fills it from a comma-separated string, and getValue joins the saved values back into
 * one string. bindViews must assign recyclerView before initViews runs, because setupRecycler
 * reaches it only through safe calls.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppLog
import app.common.DensityUtils
import app.common.RoleChecker
import app.common2.ColumnValue
import app.common2.InputTableRow
import app.common2.UploadImage
import app.photo.PhotoPicker
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.adapter.PhotoWeightAdapter
import com.lordator.red.trail.ui.parse.base.BaseView
import com.luck.picture.lib.decoration.GridSpacingItemDecoration

@SuppressLint("ViewConstructor")
class ChPhotoWidget(context: Context) : BaseView(context), PhotoPicker
{

    private var recyclerView: RecyclerView? = null
    private var photoAdapter: PhotoWeightAdapter? = null

    override fun initViews() {
        setupRecycler()
    }

    // Creates the adapter and its listener and attaches them. If recyclerView is still null, the
    // adapter is still created, but no layout manager, decoration or adapter is attached, so
    // nothing is shown.
    private fun setupRecycler() {
        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        photoAdapter = PhotoWeightAdapter()
        // The spacing is 8 dp converted to pixels, and its span count of 4 matches the
        // GridLayoutManager above.
        recyclerView?.addItemDecoration(GridSpacingItemDecoration(4, DensityUtils.dp2px(8f), false))
        photoAdapter?.setItemListener(object : PhotoWeightAdapter.PhotoItemListener {

            override fun onItemClick(position: Int) {
                photoAdapter?.getItemAt(position)?.let { it ->
                    val url = it.url
                    val url2 = it.value
                    // An item with status 2 is not opened; it goes to the listener as action code
                    // 4.
                    if (it.status == 2) {
                        parseListener?.onPhotoAction(this@ChPhotoWidget,4, it, position)
                    } else {
                        // url wins over value, and a blank path falls through to the image
                        // preview.
                        val path = when {
                            !url.isNullOrEmpty() -> url
                            !url2.isNullOrEmpty() -> url2
                            else -> ""
                        }
                        // A video opens in the player, and the return leaves onItemClick, since
                        // let is inline, so no image preview is built.
                        if (!path.isNullOrEmpty() && DensityUtils.isVideo(path)) {
                            VideoPlayerActivity.start(
                                context,
                                path
                            )
                            return
                        }
                        //图片预览
                        val listUrl = arrayListOf<String>()
                        photoAdapter?.data?.let {
                            var img = ""
                            // Collects the image path of every entry except itemType 1 entries and
                            // videos, preferring url over value for each entry, so the preview
                            // list never holds a video.
                            it.forEach {
                                if (it.itemType != 1) {
                                    val imgUrl = it.url
                                    val img12 = it.value
                                    when {
                                        !imgUrl.isNullOrEmpty() && !DensityUtils.isVideo(imgUrl) -> listUrl.add(imgUrl)
                                        !img12.isNullOrEmpty() && !DensityUtils.isVideo(img12) -> listUrl.add(img12)
                                    }
                                }
                            }
                            when {
                                !url.isNullOrEmpty() -> img = url
                                !url2.isNullOrEmpty() -> img = url2
                            }
                            // Takes the last index that matches the tapped path. With [x, y, x]
                            // and x tapped, it is 2; with no match it stays 0.
                            var startPosition = 0
                            listUrl.forEachIndexed { index, value ->
                                if (value == img) {
                                    startPosition = index
                                }
                            }
                            parseListener?.onPreviewPhoto(
                                this@ChPhotoWidget,
                                false,
                                startPosition,
                                listUrl
                            )
                        }
                    }
                }
            }

            override fun onAddClick() {
                val type = viewColumn?.photoType
                // Only a photoType of "ocr" or "allocr" sets the flag to true; any other value,
                // null or empty, gives false.
                if (!type.isNullOrEmpty() && (type == "ocr" || type == "allocr")) {
                    parseListener?.onTakePhoto(this@ChPhotoWidget,true, viewColumn)
                } else {
                    parseListener?.onTakePhoto(this@ChPhotoWidget,false, viewColumn)
                }
            }

            override fun onDeleteClick(position: Int) {
                // 部分角色无删除图片权限
                if (RoleChecker.isCra || RoleChecker.isPm) {
                    return
                }
                photoAdapter?.getItemAt(position)?.let {
                    // Items with status 0 are ignored. Any other item goes to the listener as
                    // action code 3, which leaves the actual removal to the listener.
                    if (it.status == 0) {
                        return
                    }
                    parseListener?.onPhotoAction(this@ChPhotoWidget,3, it, position)
                }
            }
        })
        photoAdapter?.setData(null)
        recyclerView?.adapter = photoAdapter
    }

    override fun addPhoto(updatePic: UploadImage) {
        photoAdapter?.appendItem(updatePic)
    }

    override fun getPhoto(position: Int): UploadImage? {
        return photoAdapter?.getItemAt(position)
    }

    override fun getMapName(): String {
        val mapName = viewColumn?.mapName
        // A null or empty mapName gives an empty string, so the result is never null.
        return if (mapName.isNullOrEmpty()) "" else mapName
    }

    // Returns null for a missing or empty list. Otherwise it returns a new list without itemType 1
    // entries, and that list may itself be empty.
    override fun getPhotoList(): MutableList<UploadImage>? {
        val list = photoAdapter?.data
        if (list.isNullOrEmpty()) {
            return null
        }
        val copyList = mutableListOf<UploadImage>()
        list.forEach {
            if (it.itemType != 1) {
                copyList.add(it)
            }
        }
        return copyList
    }

    // Only status 1 items with a non-empty value are saved, joined by commas. For example, "a"
    // and "b" give "a,b" once the trailing comma is removed.
    override fun getValue(): ColumnValue {
        val list = getPhotoList()
        val photoText = StringBuilder()

        list?.let {
            for (uploadImage in it) {
                val url = uploadImage.value
                if (!url.isNullOrEmpty() && uploadImage.status == 1) {
                    photoText.append(url).append(",")
                }
            }
        }
        // The joined string is kept in contentStr, and content, showContent and realContent below
        // all carry the same string.
        contentStr = stripPattern(photoText.toString(), ",")

        val fieldId = viewColumn?.fieldId
        val fieldName = viewColumn?.fieldName
        val enName = viewColumn?.enName
        val columnName = viewColumn?.columnName
        val isRequired = viewColumn?.isRequired ?: 0
        val fieldInputType = viewColumn?.fieldInputType ?: 0
        val content = this.contentStr
        val showContent = this.contentStr
        val realContent = this.contentStr
        // Only the first option's selectValue is used; with no options, optionValue is empty.
        val optionValue = if (viewColumn?.options.isNullOrEmpty()) {
            ""
        } else {
            viewColumn?.options!![0].selectValue.toString()
        }
        val scoreList = mutableListOf<InputTableRow>()
        return ColumnValue(
            fieldId, fieldName, enName, columnName, isRequired, fieldInputType,

            content, showContent, realContent, optionValue, scoreList
        )
    }

    override fun replacePhotos(data: List<UploadImage>?) {
        // Passes a mutable copy of data to appendItems, or null when data is null.
        photoAdapter?.appendItems(data?.toMutableList())
    }

    override fun removePhoto(updatePic: UploadImage?) {
        photoAdapter?.notifyItemChanged2(updatePic)
    }

    override fun deletePhoto(position: Int) {
        photoAdapter?.removeItem(position)
    }

    override fun setPhotoData(data: MutableList<UploadImage>?) {
        photoAdapter?.setData(data)
    }

    override fun getLayoutId(): Int {
       return R.layout.view_layout_photo_widget
    }

    override fun bindViews(view: View) {
        tvTitle = view.findViewById<View>(com.lordator.anesthesia.R.id.tv_title) as TextView
        llItem = view.findViewById<View>(com.lordator.anesthesia.R.id.ll_item) as LinearLayout
        recyclerView = view.findViewById<View>(R.id.mPhotoRecycler) as RecyclerView
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    // Creates the map on first use and caches each lookup. A null result is stored, but because ?:
    // treats it as a miss, that view is searched again on the next call.
    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()

        return viewCache!![viewId] ?: run {
            val view = findViewById<View>(viewId)
            viewCache!![viewId] = view
            view
        }
    }

    override fun setValue(columnValue: ColumnValue) {
        var inputImg = columnValue.inputImg
        // inputImg takes priority, and inputValue is used only when inputImg is null or empty. If
        // both are empty, the method returns and the adapter keeps its current data.
        if (inputImg.isNullOrEmpty()) {
            inputImg = columnValue.inputValue
        }
        AppLog.logWithTag("photoTag", "inputImg:${inputImg}")
        if (inputImg.isNullOrEmpty()) {
            return
        }
        val dataList = mutableListOf<UploadImage>()
        // Each comma-separated piece becomes its own item, built from the same constants. For
        // example, "a,b" gives two items. Kotlin's split keeps empty pieces, so "a," gives "a" and
        // "".
        if (inputImg.contains(",")) {
            val colList = inputImg.split(",")
            colList.forEach {
                dataList.add(UploadImage(100, "", it, it, 1, 0))
            }
        } else {
            dataList.add(UploadImage(100, "", inputImg, inputImg, 1, 0))
        }
        // The parsed list replaces the adapter's data rather than adding to it.
        photoAdapter?.setData(dataList)
    }
}
