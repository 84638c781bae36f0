/*
 * Recognizes text in a cropped image file through one of three backends chosen by an integer
 * supplier code, and passes the result to an OriginResultListener. recognize sends code 1 to the
 * Baidu SDK, code 3 to the advancedOcr endpoint and any other code to generalOcr; the two network
 * paths upload the image as compressed Base64 through DataRequester. Every backend funnels into
 * onOcrResult, which for discern type 2 calls extractText with the same supplier code to choose
 * the matching parser. Failures on every path are reported through listener.onStart, and the
 * parsers swallow exceptions and return partial or empty text.
 */
package app.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import app.callback2.LoadCallback
import app.callback2.OriginResultListener
import app.config.JsonHelper
import app.network.ApiClient
import app.network.DataRequester
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.GeneralBasicParams
import com.baidu.ocr.sdk.model.GeneralParams
import com.baidu.ocr.sdk.model.GeneralResult
import app.model3.ApiResponse
import ocr.model.OcrResult
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONException
import org.json.JSONObject

object OcrHelper {
    /**
     * Decodes the file to a Bitmap and re-encodes it as JPEG at quality 70, so the upload size
     * follows the pixel dimensions rather than the file's own encoding. If the file cannot be
     * decoded, decodeFile returns null, compress throws, and the catch returns an empty string,
     * which is still sent as the image. Base64.DEFAULT inserts line breaks into the output.
     */
    private fun encodeImageBase64(fileCutPath: String): String {
        try {
            val bit = BitmapFactory.decodeFile(fileCutPath)
            val baos = ByteArrayOutputStream()
            bit.compress(Bitmap.CompressFormat.JPEG, 70, baos)
            val bitBytes = baos.toByteArray();
            AppLog.logWithTag("d", "压缩后的大小=" + bitBytes.size)
            val encode = Base64.encodeToString(bitBytes, Base64.DEFAULT)
            return encode
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    fun recognize(
        context: Context,
        fileCutPath: String?,
        ocrSupplier: Int,
        ocrDiscernType: Int,
        listener: OriginResultListener?
    ) {
        // A null or empty path raises the same onStart signal the backends use for failures, and
        // no request is made.
        if (fileCutPath.isNullOrEmpty()) {
            listener?.onStart()
            return
        }
        when (ocrSupplier) {
            1 -> {
                recognizeWithBaidu(context, fileCutPath, ocrSupplier, ocrDiscernType, listener)
            }

            3 -> {
                recognizeWithAli(fileCutPath, ocrSupplier, ocrDiscernType, listener)
            }

            else -> {
                recognizeWithTencent(fileCutPath, ocrSupplier, ocrDiscernType, listener)
            }
        }
    }

    private fun recognizeWithTencent(
        fileCutPath: String,
        ocrSupplier: Int,
        ocrDiscernType: Int,
        listener: OriginResultListener?
    ) {
        val hashMap = hashMapOf<String, Any>()
        hashMap["appid"] = "YOUR_TENCENT_APP_ID"
        hashMap["image"] = encodeImageBase64(fileCutPath)
        AppLog.logTaggedError("ocrStartTag", "ocrByTenCentStart")
        DataRequester.getInstance().loadRawData(
            ApiClient.getApiService().generalOcr(hashMap), object : LoadCallback<OcrResult> {
                override fun onError(message: String?) {
                    listener?.onStart()
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    listener?.onSubscribe(d)
                }

                override fun onSuccess(ocrBean: OcrResult?) {
                    // The response is serialized back to JSON so that onOcrResult receives a
                    // string like the other backends; parseTencentResult later deserializes it
                    // again.
                    onOcrResult(JsonHelper.getInstance().toJsonSafe(ocrBean), ocrSupplier, ocrDiscernType, listener)
                }
            }
        )
    }

    /**
     * With type 2 the listener gets the extracted text first and the raw JSON second; with any
     * other type it gets the raw JSON and null. Example: Baidu output with words "ab" and "cd"
     * under type 2 gives onResult("abcd", rawJson).
     */
    private fun onOcrResult(result: String?, ocrSupplier: Int, ocrDiscernType: Int, listener: OriginResultListener?) {
        if (ocrDiscernType == 2) {
            val extractText = extractText(ocrSupplier, result)
            listener?.onResult(extractText, result)
        } else {
            listener?.onResult(result, null)
        }
    }

    private fun parseTencentResult(result: String?): String {
        var resultStr = ""
        try {
            val ocrResultBean =
                JsonHelper.getInstance().fromJson2(result, OcrResult::class.java)
            // Text is collected only when code is 0; any other code, or a parse failure, leaves
            // the result empty.
            if (ocrResultBean?.code == 0) {
                val items = ocrResultBean.data?.items
                items?.forEach { item ->
                    resultStr += item.itemstring
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultStr
    }

    private fun recognizeWithAli(
        fileCutPath: String,
        ocrSupplier: Int,
        ocrDiscernType: Int,
        listener: OriginResultListener?
    ) {
        val hashMap = hashMapOf<String, Any>()
        hashMap["img"] = encodeImageBase64(fileCutPath)
        hashMap["url"] = ""
        hashMap["prob"] = false
        hashMap["rotate"] = true
        AppLog.logTaggedError("ocrStartTag", "ocrByAliStart")
        DataRequester.getInstance().loadRawData(
            ApiClient.getApiService().advancedOcr(hashMap), object : LoadCallback<Any> {
                override fun onError(message: String?) {
                    listener?.onStart()
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable?) {
                    listener?.onSubscribe(d)
                }

                override fun onSuccess(ocrBean: Any?) {
                    var result = ""
                    // If serialization throws, result stays empty and extractText later returns an
                    // empty string for it.
                    try {
                        result = JsonHelper.getInstance().gson.toJson(ocrBean)
                    } catch (e: Exception) {
                    }
                    AppLog.logTaggedError("ocrStartTag", "ocrByAliStart-success-str:" + result)
                    onOcrResult(result, ocrSupplier, ocrDiscernType, listener)
                }
            })
    }

    private fun recognizeWithBaidu(
        context: Context,
        fileCutPath: String,
        ocrSupplier: Int,
        ocrDiscernType: Int,
        listener: OriginResultListener?
    ) {
        val param: GeneralBasicParams = GeneralParams()
        param.imageFile
        // Direction detection is enabled here, unlike the ID-card request, and the language type
        // is set to mixed Chinese and English.
        param.isDetectDirection = true
        param.languageType = "CHN_ENG"
        param.imageFile = File(fileCutPath)
        OCR.getInstance(context).recognizeAccurateBasic(
            param,
            object : OnResultListener<GeneralResult> {
                override fun onResult(p0: GeneralResult?) {
                    onOcrResult(p0?.jsonRes, ocrSupplier, ocrDiscernType, listener)
                }

                override fun onError(p0: OCRError?) {
                    AppLog.logWithTag("ocrErrTag", "p0:${p0?.message}")
                    listener?.onStart()
                }
            }
        )
    }

    private fun extractText(ocrSupplier: Int, result: String?): String {
        if (result.isNullOrEmpty()) {
            return ""
        }
        return when (ocrSupplier) {
            1 -> {
                parseWordsResult(result)
            }

            3 -> {
                parseContent(result)
            }

            else -> {
                parseTencentResult(result)
            }
        }
    }

    private fun parseContent(result: String?): String {
        return try {
            // optString returns an empty string when content is absent; input that is not a JSON
            // object is caught and also yields an empty string.
            JSONObject(result.orEmpty()).optString("content")
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }


    private fun parseWordsResult(result: String?): String {
        var resultStr = ""
        try {
            // Lines are joined without separators, so words_result [{words:"ab"},{words:"cd"}]
            // yields "abcd". A missing array returns empty; a non-object element throws, and the
            // catch returns whatever was joined before it.
            val optJSONArray = (JSONObject(result.orEmpty())).optJSONArray("words_result") ?: return ""
            for (i in 0 until optJSONArray.length()) {
                val data = optJSONArray.opt(i) as JSONObject
                resultStr += data.optString("words")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultStr
    }
}
