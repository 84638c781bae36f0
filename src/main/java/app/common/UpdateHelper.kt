package app.common

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.dialog.DownloadDialog
import app.download.ApiException
import app.download.newCall
import app.model3.AppVersionInfo
import app.network.ApiClient
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

private val apkPath: String = "${MyApp.application.getExternalFilesDir(null)?.absolutePath}${File.separator}new91Trial.apk"  // 下载路径

/**
 * Beta更新信息
 */
private fun findBetaUpdate(): ib.b? {
    Logger.i("betaTag", "getBetaIsUpdate")
    ib.a.p()?.let {
        Logger.i("betaTag", "upgradeInfo$it")
        if (it.i > 125) {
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
    ib.a.U = object : ob.b {
        /**
         * 成功回调
         */
        override fun a(success: Boolean) {
            Logger.i("updateTag", "onUpgradeSuccess:$success")
        }

        /**
         * 升级检测中回调
         */
        override fun b(upgrading: Boolean) {
            Logger.i("updateTag", "onUpgrading:$upgrading")
            val upgradeInfo = findBetaUpdate()
            Logger.i("updateTag", "betaIsUpdate:$upgradeInfo")
            if(upgradeInfo!=null){
                if (!MediaTypeUtils.isNetworkAvailable()) {
                    val info = ApiException(MyApp.application.getString(R.string.intent_err))
                    failBlock(info.message)
                } else {
                    this@checkUpdate.launch(Dispatchers.Main) {
                        runCatching {
                            ApiClient.apiService.getProjectVersion("00000000-0000-0000-0000-000000000000","2",upgradeInfo.i.toString())
                        }.onSuccess {
                            Logger.i("errTag", "it:$it")
                            Logger.i("launchTag", "code:${it.result},data:${it.data}")
                            if (it.result != 1) {
                                failBlock(ApiException(it.result, it.msg).message)
                                return@launch
                            }
                            successBlock(it.data, upgradeInfo.l)
                        }.onFailure {
                            Logger.i("errTag", "it:$it")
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
                successBlock(null,null)
            }
        }

        /**
         * 没有新版本回调
         */
        override fun c(noVersion: Boolean) {
            Logger.i("updateTag", "onUpgradeNoVersion:$noVersion")
            successBlock(null,null)
        }

        /**
         * 获取升级检查信息失败
         */
        override fun d(failed: Boolean) {
            Logger.i("updateTag", "onUpgradeFailed:$failed")
            failBlock(MyApp.application.getString(R.string.version_info))
        }

        /**
         * 下载成功
         */
        override fun e(completed: Boolean) {
            Logger.i("updateTag", "onDownloadCompleted:$completed")
        }
    }
    ib.a.k(true, true)
}

/**
 * 下载
 * @param url 下载路径
 */
fun AppCompatActivity.downloadFileToUrl(url: String?, closeBlock: () -> Unit) {
    if (!MediaTypeUtils.checkPermission(this)){
        return
    }
    if (url.isNullOrEmpty()) {
        closeBlock.invoke()
        return
    }
    var job: Job? = null
    val downloadDialog = DownloadDialog(this)

    downloadDialog.setOnDismissListener {
        job?.apply {
            if (!isCancelled && !isCompleted && isActive){
                cancel()
            }
        }
    }
    downloadDialog.setOnShowListener {
        job = lifecycleScope.launch(Dispatchers.IO) {
            var inputStream: InputStream? = null
            var fos: FileOutputStream? = null
            try {
                val response = url.newCall().execute()
                val body = response.K()
                if (response.M0() && null != body) {
                    val outputFile = File(apkPath)
                    if (outputFile.exists()) {
                        outputFile.delete()
                    }
                    outputFile.createNewFile()
                    inputStream = body.byteStream()
                    fos = FileOutputStream(outputFile)
                    val contentLength = body.contentLength()
                    withContext(Dispatchers.Main) {
                        downloadDialog.setMax(contentLength.toInt())

                    }
                    val data = ByteArray(1024)
                    var total: Long = 0
                    var percent = 0
                    var len = inputStream!!.read(data)
                    while (len != -1) {
                        fos!!.write(data, 0, len)
                        total += len
                        val newPercent = total * 100 / contentLength
                        if (newPercent.toInt() > percent) {
                            percent = newPercent.toInt()
                            Logger.i("downloadTag", "percent:${percent}")
                            withContext(Dispatchers.Main) {
                                Logger.i("downloadTag", "Progress:${total}")
                                downloadDialog.setProgress(total.toInt())
                            }
                        }
                        len = inputStream!!.read(data)
                    }
                    withContext(Dispatchers.Main) {
                        downloadDialog.complete()
                        downloadDialog.cancel()
                        closeBlock.invoke()
                        MediaTypeUtils.installApk(
                            apkPath
                        )
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        response.N0()
                        ToastUtils.show( MyApp.application.getString(R.string.download_error))
                        downloadDialog.cancel()
                        closeBlock.invoke()
                    }
                    return@launch
                }
            } catch (e: Exception) {
                Logger.i("downloadTag", "e:${e}")
                withContext(Dispatchers.Main) {
                    e.message
                    ToastUtils.show( MyApp.application.getString(R.string.download_error))
                    downloadDialog.cancel()
                    closeBlock.invoke()
                }
            } finally {
                inputStream?.close()
                fos?.close()
            }
            Logger.i("downloadTag", "")
        }
    }
    Logger.i("downTag", "DOWNLOAD_FILE_PATH:$apkPath")
    downloadDialog.show()
}

val storagePermissions: Array<String> =
    arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
