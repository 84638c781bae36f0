/*
 * Widgets call these to hand work to the page. Each method passes the widget itself, so the page
 * can write the result back into it. Only onViewAllPhotos has a default body; all the others must
 * be implemented.
 */
package app.listener

import app.common2.InputTableRow
import app.common2.UploadImage
import app.common2.ViewColumn
import app.photo.PhotoPicker
import com.lordator.red.trail.ui.parse.weight.ChDrownTextView
import com.lordator.red.trail.ui.parse.weight.ChScan
import com.lordator.red.trail.ui.parse.weight.ChTableView

/**
 * 表单控件（BaseView 及其子类）交给页面的 presenter 处理的操作：加载框、拍照与预览、表格编辑、下拉、扫码、OCR 文本。
 */
interface ParseListener {

    fun showLoading()

    fun hideLoading()

    /**
     * 添加照片；isOcr 时拍照后识别
     */
    fun onTakePhoto(chPhotoView: PhotoPicker, isOcr: Boolean, viewColumn: ViewColumn?)

    fun onPreviewPhoto(chPhotoView: PhotoPicker, isShowMosaic: Boolean, position: Int, imageList: ArrayList<String>)

    /**
     * type：1 拍照，2 补充，3 删除，4 更新
     */
    fun onPhotoAction(chPhotoView: PhotoPicker, type: Int, updatePic: UploadImage?, position: Int)

    /**
     * 点击表格的一行；data 为空、position 为 -1 时新增一行
     */
    fun onTableCellClick(chTableView: ChTableView, dataColumn: ViewColumn?, data: InputTableRow?, position: Int)

    /**
     * 表格的行数据变化（删除了一行）
     */
    fun onTableDataChanged(chTableView: ChTableView, data: InputTableRow?)

    fun onDrownTextClick(chDrownTextView: ChDrownTextView, drownList: List<String>, normalStr: String?, hintStr: String?)

    fun onScanClick(scanView: ChScan)

    /**
     * 点击 OCR 识别出的文本
     */
    fun onOcrResult(str: String?)

    fun onDemoClick()

    /**
     * The body is empty, so pages without an all-photos view need not override it.
     */
    fun onViewAllPhotos() {}
}
