/*
 * Every method returns Unit and reports through the callback passed in. Most callbacks are
 * nullable, so a caller may fire a request without listening for the result. Each result type has
 * its own small interface.
 */
package app.listener

import app.callback2.FileTransferListener
import app.callback2.RealTimeCallback
import app.common2.TableCell

/**
 * 表单控件向服务端请求的数据：实时检测、显示隐藏、计算、下拉选项、随机号、药品、文件上传等。
 * 由 BaseDataPresenter（fragment）和 BaseDataPresenter2（activity）实现。
 */
interface ParseDataListener {

    /**
     * valueList is sent as TableCell objects, whereas parseShowHide and requestValueSave receive
     * their values already packed into one string.
     */
    fun saveColumnValue(columnId: String?, valueList: List<TableCell>?, callback: RealTimeCallback?)

    fun searchPatient(patientName: String?, callback: ContentCallback?)

    fun parseShowHide(columnId: String?, valueListString: String?, callback: ShowHideListener?)

    fun saveMapValue(mapName: String, value: String, callback: ParseResultCallback?)

    fun submitData(callback: RandomCallback?)

    fun fetchDetail(callback: RandomListCallback?)

    fun fetchAllItems(callback: DrugDataListener?)

    fun saveMedicines(saveData: List<String>, callback: RandomCallback?)

    fun saveRoleData(callback: RandomCallback?)

    fun requestValueSave(tableId: String?, valueList: String?, callback: ValueSaveListener?)

    fun loadColumns(columnId: String?, callback: ParseDataCallback?)

    fun uploadFile(filePath: String?, isCheckOriginal: Boolean, aLiOssPushListener: FileTransferListener?)

    /**
     * 字段需要跳过访视
     */
    fun onColumnChanged(columnId: String?)
}
