/*
 * Tracks one image through upload: its local id, remote and previous URL, progress, status and
 * route, plus per-image flags for original, mosaic, saving and delete display. The constructor
 * sets the core values and hands the type argument to itemType. Every other field changes only
 * through its setter or by direct access to the public field. Upload status starts at -1 and the
 * route starts at PUSH_FILE_TO_ALI unless changed.
 */
package app.common2

import app.common.PushFileRouteType
import app.model4.PatientApproval
import app.state.IntHolder

class UploadImage @JvmOverloads constructor(
    progress: Int = 0, id: String? = null, url: String? = null, value: String? = null,
    status: Int = -1, type: Int = 0, imgsBean: PatientApproval? = null
) : IntHolder() {
    /**
     * These fields have no initializer here; init below assigns id, url, value and progress.
     */
    @JvmField var id: String? //图片的本地id
    @JvmField var url: String? //图片的url
    @JvmField var value: String?

    @JvmField var imgsBean: PatientApproval? = null //图片对象
    @JvmField var progress: Int //上传进度
    @JvmField var isCheckOriginal: Boolean = false //原始
    // 是否保存完成
    @JvmField var isSaveIng: Boolean = false
    //是否显示删除
    @JvmField var isShowCha: Int = 0
    @JvmField var status: Int = -1 //上传状态
    /**
     * The constructor never sets the route; only setPushFromTypeEnum or direct field access
     * changes it.
     */
    @JvmField var pushFromTypeEnum: PushFileRouteType = PushFileRouteType.PUSH_FILE_TO_ALI
    @JvmField var oldUrl: String? = null //图片的旧url
    @JvmField var patientName: String? = null
    @JvmField var isMosaic: Boolean = false

    /**
     * Runs after the property initializers above, so imgsBean and status take the constructor
     * arguments, not their declared defaults.
     */
    init {
        this.progress = progress
        this.id = id
        this.url = url
        this.value = value
        // The type argument is not kept in a field of this class; it goes only to itemType.
        itemType = type
        this.imgsBean = imgsBean
        this.status = status
    }


    fun setPushFromTypeEnum(pushFromTypeEnum: PushFileRouteType) {
        this.pushFromTypeEnum = pushFromTypeEnum
    }

    fun setSaveIng(saveIng: Boolean) {
        isSaveIng = saveIng
    }

    fun setShowCha(showCha: Int) {
        isShowCha = showCha
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    fun setValue(value: String?) {
        this.value = value
    }

    fun getId(): String? {
        return id
    }

    fun getImgsBean(): PatientApproval? {
        return imgsBean
    }

    fun getOldUrl(): String? {
        return oldUrl
    }

    fun getPatientName(): String? {
        return patientName
    }

    fun getProgress(): Int {
        return progress
    }

    fun getPushFromTypeEnum(): PushFileRouteType {
        return pushFromTypeEnum
    }

    fun getStatus(): Int {
        return status
    }

    fun getUrl(): String? {
        return url
    }

    fun getValue(): String? {
        return value
    }

    fun isCheckOriginal(): Boolean {
        return isCheckOriginal
    }

    fun isMosaic(): Boolean {
        return isMosaic
    }

    fun isSaveIng(): Boolean {
        return isSaveIng
    }

    fun getShowCha(): Int {
        return isShowCha
    }

    fun setCheckOriginal(checkOriginal: Boolean) {
        isCheckOriginal = checkOriginal
    }

    fun setId(id: String?) {
        this.id = id
    }

    fun setImgsBean(imgsBean: PatientApproval?) {
        this.imgsBean = imgsBean
    }

    fun setMosaic(mosaic: Boolean) {
        isMosaic = mosaic
    }

    fun setOldUrl(oldUrl: String?) {
        this.oldUrl = oldUrl
    }

    fun setPatientName(patientName: String?) {
        this.patientName = patientName
    }

    fun setProgress(progress: Int) {
        this.progress = progress
    }
}
