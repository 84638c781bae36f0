/*
 * Sends the local log file to the server at most once every two hours, keeping the last success
 * time in SharedPrefs.
 */
package app.common

import app.network.ApiClient
import app.network.ProgressRequestBody
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

object LogUploader {

    private const val logUploadKey = "log_push_data"

    fun uploadOldLogs(){
        val lastUploadTime = SharedPrefs.getLong(logUploadKey, 0)
        // 1000*60*60*2 is 7,200,000 ms, so a stored 0 on first run always passes.
        if (System.currentTimeMillis() - lastUploadTime < 1000 * 60 * 60 * 2) return

        val logFile = LogFileManager.getLogFile()
        if (!logFile.exists()) return

        // Renaming the file onto its own path must succeed, or the upload is skipped.
        if (!logFile.renameTo(logFile)) return

        val part = "file"

        val fileRequestBody = logFile.asRequestBody("text/plain".toMediaTypeOrNull())

        val requestFile = ProgressRequestBody(fileRequestBody,null)
        val multipartBody = MultipartBody.Part.createFormData(part, logFile.name, requestFile)
        ApiClient.apiService.saveFeedbackLogStream("mzrws_and", "125.0", multipartBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(UploadObserver(lastUploadTime))
    }

    /**
     * On success the timestamp is stored. The file is deleted only when an earlier upload time
     * existed, so the first upload keeps it. Errors are ignored and leave the timestamp unchanged,
     * so the next call tries again.
     */
    private class UploadObserver(val lastUploadTime:Long): Observer<Any> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: Any) {
            if (lastUploadTime>0){
                LogFileManager.getLogFile().delete()
            }
            SharedPrefs.putLong(logUploadKey, System.currentTimeMillis())
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }
}
