/*
 * Measures and clears the app's cache folders. getCacheSize sums file lengths under the internal
 * cache folder and, when external storage is mounted, the external one, then turns the byte count
 * into an MB, GB or TB string. clearCache deletes those folders outright along with two WebView
 * databases. clearPictureCache empties the picture and "compress" folders file by file and deletes
 * the external cache folder.
 */
package app.common

import android.os.Environment
import com.lordator.red.trail.MyApp
import java.io.File
import java.math.BigDecimal

object CacheUtils {

    /**
     * 递归清理文件夹
     */
    private fun clearFiles(file: File?) {
        if (file == null) return
        try {
            if (file.exists()) {
                if (file.isFile) {
                    file.delete()
                }
                if (file.isDirectory) {
                    val childFiles = file.listFiles()
                    if (childFiles == null || childFiles.isEmpty()) {
                        return
                    }
                    for (child in childFiles) {
                        clearFiles(child)
                    }
                }
            }
        } catch (e: Exception) {
            // Each recursive call has its own try, so a failure inside one child does not stop its
            // siblings.
            e.printStackTrace()
        }
    }

    /**
     * 删除文件夹
     */
    private fun deleteDir(dir: File?): Boolean {
        // Deletion is depth-first and stops at the first child that fails, leaving the remaining
        // entries and the folder itself in place.
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            if (children != null) {
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
                return dir.delete()
            }
            // When list() returns null for a directory, nothing is deleted and false is returned.
            return false
        } else if (dir != null) {
            return dir.delete()
        } else {
            return false
        }
    }

    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long值
     */
    private fun getFolderSize(file: File?): Long {
        // Only file lengths are added, and subfolders recurse; an empty or unreadable folder
        // counts as 0.
        var size: Long = 0
        if (file != null) {
            val fileList = file.listFiles()
            if (fileList == null || fileList.isEmpty()) {
                return 0
            }
            for (i in fileList.indices) {
                // 如果下面还有文件
                size = if (fileList[i].isDirectory) {
                    size + getFolderSize(fileList[i])
                } else {
                    size + fileList[i].length()
                }
            }
        }
        return size
    }

    /**
     * 格式化单位
     */
    private fun formatSize(size: Double): String {
        // The input is bytes. For example, 524288 gives "0.50MB", and 2147483648 gives 2048 MB,
        // which is 2 GB, so "2.00GB". Anything under 1 GB, even below 1 MB, is shown in MB.
        val megabyte = size / 1024 / 1024
        val gigabyte = megabyte / 1024
        if (gigabyte < 1) {
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, applied to two decimal places.
            return BigDecimal(megabyte.toString()).setScale(2, 4).toPlainString() + "MB"
        }
        val terabyte = gigabyte / 1024
        if (terabyte < 1) {
            return BigDecimal(gigabyte.toString()).setScale(2, 4).toPlainString() + "GB"
        }
        return BigDecimal.valueOf(terabyte).setScale(2, 4).toPlainString() + "TB"
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        // The internal cache folder itself is removed, not just its contents.
        deleteDir(MyApp.getInstance().getCacheDir())
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(MyApp.getInstance().externalCacheDir)
            // deleteDatabase returns false when the database does not exist, and that result is
            // ignored here.
            MyApp.getInstance().deleteDatabase("webview.db")
            MyApp.getInstance().deleteDatabase("webviewCache.db")
        }
    }

    /**
     * 清理图片文件夹
     */
    fun clearPictureCache() {
        clearFiles(MyApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        clearFiles(MyApp.getInstance().getExternalFilesDir("compress"))
        deleteDir(MyApp.getInstance().externalCacheDir)
    }

    /**
     * 获取缓存文件大小
     */
    fun getCacheSize(): String {
        var cacheSize: Long = 0
        val internalFolderSize = getFolderSize(MyApp.getInstance().getCacheDir())
        cacheSize = cacheSize + internalFolderSize
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val externalFolderSize = getFolderSize(MyApp.getInstance().externalCacheDir)
            cacheSize = cacheSize + externalFolderSize
        }
        return formatSize(cacheSize.toDouble())
    }
}
