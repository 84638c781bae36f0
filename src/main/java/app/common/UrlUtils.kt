/*
 * Builds thumbnail URLs by appending host-specific resize parameters, and unwraps Retrofit
 * responses whose BaseResponse code marks success.
 */
package app.common

import app.model.BaseResponse
import com.lordator.red.trail.BuildConfig
import retrofit2.Response

// 根据url获取压缩后的url
fun String.toThumbnailUrl(): String {
    var processedUrl = this
    // The first matching branch wins, and a URL that matches no branch is returned unchanged.
    when {
        processedUrl.contains("media-bucket.oss.example") ->
            if (processedUrl.contains("?")) processedUrl += "/resize,w_150,limit_0"
            else if (MediaTypeUtils.isVideo(processedUrl)) processedUrl += "?x-oss-process=video/snapshot,ar_auto,t_10000,m_fast,w_150,limit_0"
            else processedUrl += "?x-oss-process=image/resize,w_150,limit_0"
        processedUrl.contains("image-bucket.cos.example") ->
            if (processedUrl.contains("?")) processedUrl += "/imageView2/w/150"
            else processedUrl += "?imageView2/w/150"
        // The flavor check applies only to URLs from neither host above.
        BuildConfig.FLAVOR == "hltrial" && !MediaTypeUtils.isVideo(processedUrl) -> processedUrl += "?compressionRatio=image/150,w_150"
    }

    return processedUrl
}

fun <T> Response<BaseResponse<T>>?.extractBody(): T? {
    val commonResponse = this?.body()
    // Only code 1 yields data. A null response, an HTTP failure, a null body or any other code
    // returns null, so callers cannot tell a failure from null data.
    return if (this != null && this.isSuccessful && commonResponse != null) {
        when (commonResponse.code) {
            1 -> {
                //成功
                commonResponse.data
            }

            else -> {
                //失败
                null
            }
        }
    } else {
        null
    }
}

// A null url gives an empty string.
@JvmName("toThumbnailUrlOf")
fun toThumbnailUrl(url: String?): String = url?.toThumbnailUrl() ?: ""

object UrlUtils {
    fun toThumbnailUrl(url: String?): String = url?.toThumbnailUrl() ?: ""
}
