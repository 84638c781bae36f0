/*
 * Runs the Baidu OCR SDK's ID-card recognition on an image file and reports the outcome through an
 * IdCardListener. recognize builds the request parameters, and the SDK later calls back into
 * onResult or onError. Each branch ends in at most one listener call, and none when the listener
 * is null. Front-side results must pass the direction check and carry a name and an ID number
 * before their fields are passed on. Back-side results that pass the direction check signal
 * success with four nulls.
 */
package app.common

import android.content.Context
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import app.callback2.IdCardListener
import org.json.JSONObject
import java.io.File

object IdCardRecognizer {
    fun recognize(
        context: Context,
        isFront: Boolean,
        filePath: String,
        ocrCardResultListener: IdCardListener?
    ) {
        val param = IDCardParams()
        if (isFront) {
            param.idCardSide = "front"
        } else {
            param.idCardSide = "back"
        }
        param.imageFile = File(filePath)
        param.imageQuality = 60
        param.isDetectDirection = false
        OCR.getInstance(context).recognizeIDCard(param, object : OnResultListener<IDCardResult> {

            override fun onResult(p0: IDCardResult?) {
                if (p0 == null) {
                    ocrCardResultListener?.onError("识别失败")
                    return
                }
                val jsonStr = p0.jsonRes
                if (jsonStr.isNullOrEmpty()) {
                    ocrCardResultListener?.onError("不是有效身份证,请重新上传")
                    return
                }
                val jsonObject = JSONObject(p0.jsonRes)
                // optInt yields 0 when the key is absent, so a response without a direction field
                // passes the check below; any other value, including -1, is rejected.
                val position = jsonObject.optInt("direction")
                // 图片方向 (整数，-1: 未定义， 0: 图像方向正常，1: 图像逆时针旋转90度，2: 图像逆时针旋转180度，3: 图像逆时针旋转270度)
                if (position != 0) {
                    ocrCardResultListener?.onError("不是有效身份证,请重新上传")
                    return
                }
                if (isFront) {
                    val name = p0.name?.toString() ?: ""
                    val idNumber = p0.idNumber?.toString() ?: ""
                    val address = p0.address?.toString() ?: ""
                    val ethnic = p0.ethnic?.toString() ?: ""
                    // Nullable fields were mapped to empty strings above, so a missing name or ID
                    // number is rejected the same as an empty one, while ethnic and address may
                    // stay empty.
                    if (name.isEmpty() || idNumber.isEmpty()) {
                        ocrCardResultListener?.onError("不是有效身份证,请重新上传")
                        return
                    }
                    AppLog.logWithTag(
                        "ocrTag",
                        "name:" + p0.name + ",idNumber:" + p0.idNumber + ",ethnic:" + p0.ethnic + ",address:" + p0.address
                    )
                    ocrCardResultListener?.onIdCardRead(
                        name,
                        idNumber,
                        ethnic,
                        address
                    )
                } else {
                    ocrCardResultListener?.onIdCardRead(null, null, null, null)
                }
            }

            override fun onError(p0: OCRError?) {
                AppLog.logWithTag("ocrTag", "OCRError:$p0")
                // p0?.message is null when the SDK supplies no error object, so the listener can
                // receive a null message.
                ocrCardResultListener?.onError(p0?.message)
            }
        })
    }
}
