/*
 * Checks for an app update through the Beta upgrade SDK and downloads the new APK behind a
 * progress dialog. checkUpdate installs a Beta listener and then starts a check. When Beta reports
 * a qualifying upgrade, it asks the app's API for that version's record and passes it, with Beta's
 * APK URL, to the success callback; no update reaches the same callback with two nulls.
 * downloadFileToUrl streams that URL to apkPath on an IO coroutine, drives the dialog's progress
 * and hands the finished file to the installer. UpdateHelper exposes both functions and the
 * permission list as object members.
 */
package app.common

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.dialog.DownloadDialog
import app.download.ApiException
import app.download.getHttpClient as newCall
import app.model3.AppVersionInfo
import app.network.ApiClient
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.upgrade.UpgradeStateListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Every download overwrites this one file in the app-specific external files directory, so only
 * the latest APK is kept.
 */
private val apkPath: String = "${MyApp.application.getExternalFilesDir(null)?.absolutePath}${File.separator}new91Trial.apk"  // 下载路径

/**
 * Beta更新信息
 */
private fun findBetaUpdate(): UpgradeInfo? {
    AppLog.logWithTag("betaTag", "getBetaIsUpdate")
    Beta.getUpgradeInfo()?.let {
        AppLog.logWithTag("betaTag", "upgradeInfo$it")
        // Only upgrade info whose versionCode exceeds 125 counts as an update; a lower or equal
        // code, or no info at all, yields null.
        if (it.versionCode > 125) {
            return it
        }
    }
    return null
}

/**
 * @param successBlock更新成功，
 * @param failBlock更新失败
 */
fun CoroutineScope.checkUpdate(
    successBlock: (appVersionInfo: AppVersionInfo?, url: String?) -> Unit,  // 更新成功回调
    failBlock: (info: String?) -> Unit
) {
    // Beta holds a single listener, so each call replaces the callbacks from any earlier call; it
    // is set before checkUpgrade starts the check.
    Beta.upgradeStateListener = object : UpgradeStateListener {
        /**
         * 成功回调
         */
        override fun onUpgradeSuccess(success: Boolean) {
            AppLog.logWithTag("updateTag", "onUpgradeSuccess:$success")
        }

        /**
         * 升级检测中回调
         */
        override fun onUpgrading(upgrading: Boolean) {
            AppLog.logWithTag("updateTag", "onUpgrading:$upgrading")
            // Beta's upgrade info decides whether an update exists; the server is queried only
            // when it does.
            val upgradeInfo = findBetaUpdate()
            AppLog.logWithTag("updateTag", "betaIsUpdate:$upgradeInfo")
            if(upgradeInfo!=null){
                // Without a network the server query is skipped and failBlock receives the
                // localized network-error text.
                if (!MediaTypeUtils.isNetworkAvailable()) {
                    val info = ApiException(MyApp.application.getString(R.string.intent_err))
                    failBlock(info.message)
                } else {
                    // The query runs in the caller's scope on the main dispatcher, so both
                    // callbacks fire on the main thread, and cancelling that scope drops the
                    // result.
                    this@checkUpdate.launch(Dispatchers.Main) {
                        runCatching {
                            ApiClient.apiService.getProjectVersion("00000000-0000-0000-0000-000000000000","2",upgradeInfo.versionCode.toString())
                        }.onSuccess {
                            AppLog.logWithTag("errTag", "it:$it")
                            AppLog.logWithTag("launchTag", "code:${it.result},data:${it.data}")
                            // Any result other than 1 is a server-side rejection whose msg goes to
                            // failBlock; on success the server's version data is paired with the
                            // APK URL from Beta, not from the server.
                            if (it.result != 1) {
                                failBlock(ApiException(it.result, it.msg).message)
                                return@launch
                            }
                            successBlock(it.data, upgradeInfo.apkUrl)
                        }.onFailure {
                            AppLog.logWithTag("errTag", "it:$it")
                            // HTTP errors keep their status code in the ApiException; every other
                            // failure gets the same message without a code.
                            when (it) {
                                is HttpException -> failBlock(
                                    ApiException(
                                        it.code(),
                                        "服务器连接异常，请稍候重试"
                                    ).message
                                )
                                else -> failBlock(
                                    ApiException("服务器连接异常，请稍候重试").message
                                )
                            }

                        }
                    }
                }
                return
            }else{
                // No qualifying upgrade is reported as success with two nulls, the same signal
                // onUpgradeNoVersion sends.
                successBlock(null,null)
            }
        }

        /**
         * 没有新版本回调
         */
        override fun onUpgradeNoVersion(noVersion: Boolean) {
            AppLog.logWithTag("updateTag", "onUpgradeNoVersion:$noVersion")
            successBlock(null,null)
        }

        /**
         * 获取升级检查信息失败
         */
        override fun onUpgradeFailed(failed: Boolean) {
            AppLog.logWithTag("updateTag", "onUpgradeFailed:$failed")
            failBlock(MyApp.application.getString(R.string.version_info))
        }

        /**
         * 下载成功
         */
        override fun onDownloadCompleted(completed: Boolean) {
            AppLog.logWithTag("updateTag", "onDownloadCompleted:$completed")
        }
    }
    Beta.checkUpgrade(true, true)
}

/**
 * 下载
 * @param url 下载路径
 */
fun AppCompatActivity.downloadFileToUrl(url: String?, closeBlock: () -> Unit) {
    // Without the permission the function returns without calling closeBlock, leaving the caller's
    // UI as it is.
    if (!MediaTypeUtils.checkPermission(this)){
        return
    }
    // A null or empty URL closes straight away, without showing the dialog.
    if (url.isNullOrEmpty()) {
        closeBlock.invoke()
        return
    }
    var job: Job? = null
    val downloadDialog = DownloadDialog(this)

    // Dismissing the dialog cancels a download that is still running; job stays null until the
    // dialog is shown, so an earlier dismiss has nothing to cancel.
    downloadDialog.setOnDismissListener {
        job?.apply {
            if (!isCancelled && !isCompleted && isActive){
                cancel()
            }
        }
    }
    // The download starts only once the dialog is visible and runs in lifecycleScope, so it also
    // ends when the activity is destroyed.
    downloadDialog.setOnShowListener {
        job = lifecycleScope.launch(Dispatchers.IO) {
            var inputStream: InputStream? = null
            var fos: FileOutputStream? = null
            try {
                val response = url.newCall().execute()
                val body = response.body
                if (response.isSuccessful && null != body) {
                    val outputFile = File(apkPath)
                    // Any earlier file is removed so each download starts from an empty file.
                    if (outputFile.exists()) {
                        outputFile.delete()
                    }
                    outputFile.createNewFile()
                    inputStream = body.byteStream()
                    fos = FileOutputStream(outputFile)
                    val contentLength = body.contentLength()
                    withContext(Dispatchers.Main) {
                        // The maximum is the body length in bytes, the same unit as the totals
                        // later passed to setProgress.
                        downloadDialog.setMax(contentLength.toInt())

                    }
                    val data = ByteArray(1024)
                    var total: Long = 0
                    var percent = 0
                    var len = inputStream!!.read(data)
                    while (len != -1) {
                        fos!!.write(data, 0, len)
                        total += len
                        // Progress goes to the main thread only when the whole-number percent
                        // rises. With a 2048-byte body, the first 1024-byte chunk gives
                        // 1024*100/2048 = 50, which is above 0, so one update is sent; at most
                        // about 100 are sent per download.
                        val newPercent = total * 100 / contentLength
                        if (newPercent.toInt() > percent) {
                            percent = newPercent.toInt()
                            AppLog.logWithTag("downloadTag", "percent:${percent}")
                            withContext(Dispatchers.Main) {
                                AppLog.logWithTag("downloadTag", "Progress:${total}")
                                downloadDialog.setProgress(total.toInt())
                            }
                        }
                        len = inputStream!!.read(data)
                    }
                    // On completion the dialog closes, closeBlock runs and the installer receives
                    // the file path, all on the main thread.
                    withContext(Dispatchers.Main) {
                        downloadDialog.complete()
                        downloadDialog.cancel()
                        closeBlock.invoke()
                        MediaTypeUtils.installApk(
                            apkPath
                        )
                    }
                } else {
                    // A failed status or a missing body shows the download-error toast and closes
                    // the same way as an exception.
                    withContext(Dispatchers.Main) {
                        response.message
                        ToastUtils.show( MyApp.application.getString(R.string.download_error))
                        downloadDialog.cancel()
                        closeBlock.invoke()
                    }
                    return@launch
                }
            } catch (e: Exception) {
                // Any exception during the request or the copy ends here, with the same toast and
                // close as a failed response.
                AppLog.logWithTag("downloadTag", "e:${e}")
                withContext(Dispatchers.Main) {
                    e.message
                    ToastUtils.show( MyApp.application.getString(R.string.download_error))
                    downloadDialog.cancel()
                    closeBlock.invoke()
                }
            } finally {
                // Both streams are closed on every path, including the early return after a failed
                // response.
                inputStream?.close()
                fos?.close()
            }
            AppLog.logWithTag("downloadTag", "")
        }
    }
    AppLog.logWithTag("downTag", "DOWNLOAD_FILE_PATH:$apkPath")
    downloadDialog.show()
}

/**
 * Read and write external storage permissions, also exposed through UpdateHelper.
 */
val storagePermissions: Array<String> =
    arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

/**
 * The update functions above, in the form the screens call them.
 */
object UpdateHelper {
    val storagePermissions: Array<String>
        get() = app.common.storagePermissions

    // Passes the scope as receiver to the extension above, so threading and callback order are
    // unchanged.
    fun checkUpdate(
        scope: CoroutineScope,
        onSuccess: (appVersionInfo: AppVersionInfo?, url: String?) -> Unit,
        onFail: (info: String?) -> Unit
    ) = scope.checkUpdate(onSuccess, onFail)

    // Forwards to the extension with the activity as receiver; the permission and empty-URL checks
    // apply unchanged.
    fun downloadFileToUrl(activity: AppCompatActivity, url: String?, closeBlock: () -> Unit) =
        activity.downloadFileToUrl(url, closeBlock)
}
