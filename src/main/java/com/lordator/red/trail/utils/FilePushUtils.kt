package com.lordator.red.trail.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.common.AppConstants
import app.common.AppLog
import app.common.DensityUtils
import app.common.FilePushManager
import app.common.ImageCompressor
import app.common.LiveDataObserver
import app.common.PushFileRouteType
import app.network.ApiClient
import app.network.ProgressRequestBody
import app.network.UploadProgressListener
import com.lordator.red.trail.MyApp
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads files for one lifecycle owner (FilePushManager keeps one per owner) and reports each
 * upload through its LiveDataObserver. Unless the original is asked for, an image is compressed
 * first. Every route goes through the app server's upload/UploadFile; the Ali OSS and Tencent COS
 * clients are not part of this project, so PUSH_FILE_TO_ALI and PUSH_FILE_TO_TEN use it too.
 * Uploads still running when the owner is destroyed are cancelled.
 */
class FilePushUtils(private val owner: LifecycleOwner) {

    private val disposables = CompositeDisposable()

    init {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                disposables.clear()
                FilePushManager.removeUtils(owner)
            }
        })
    }

    fun j(callback: LiveDataObserver, path: String?, isOriginal: Boolean, type: PushFileRouteType) {
        AppLog.logWithTag("filePushTag", "push:$path,isOriginal:$isOriginal,type:$type")
        if (path.isNullOrEmpty() || !File(path).exists()) {
            callback.fail.postValue(true)
            return
        }
        disposables.add(
            Observable.fromCallable { prepareFile(path, isOriginal) }
                .flatMap { file -> upload(file, callback) }
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    val url = response.data?.fileId
                    if (response.result == 1 && !url.isNullOrEmpty()) {
                        callback.progress.postValue(100)
                        callback.success.postValue(url)
                    } else {
                        AppLog.logWithTag("filePushTag", "result:${response.result},msg:${response.msg}")
                        callback.fail.postValue(true)
                    }
                }, { e ->
                    AppLog.logWithTag("filePushTag", "error:$e")
                    callback.fail.postValue(true)
                })
        )
    }

    private fun prepareFile(path: String, isOriginal: Boolean): File {
        if (isOriginal || DensityUtils.isVideo(path)) return File(path)
        return try {
            ImageCompressor.compressImage(MyApp.getInstance(), path) ?: File(path)
        } catch (e: Exception) {
            File(path)
        }
    }

    private fun upload(file: File, callback: LiveDataObserver) = ApiClient.apiService.uploadFile(
        MultipartBody.Part.createFormData("projectId", AppConstants.ProjectStore.project?.id ?: ""),
        MultipartBody.Part.createFormData("userId", AppConstants.ProjectStore.loginInfo?.userId ?: ""),
        MultipartBody.Part.createFormData(
            "file", file.name,
            ProgressRequestBody(file.asRequestBody("application/octet-stream".toMediaTypeOrNull()),
                object : UploadProgressListener {
                    override fun onProgress(hasWrittenLen: Long, totalLen: Long) {
                        if (totalLen > 0) callback.progress.postValue((hasWrittenLen * 100 / totalLen).toInt())
                    }
                })
        )
    )
}
