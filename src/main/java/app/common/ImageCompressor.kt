/*
 * Compresses one image synchronously with the Luban library and returns the resulting file.
 */
package app.common

import android.content.Context
import top.zibin.luban.Luban
import java.io.File
import java.io.IOException

/**
 * 图片压缩工具。
 */
object ImageCompressor {


    /**
     * @param context     上下文
     * @param originalPath 原始图片路径
     * @return 压缩后的图片文件
     */
    @Throws(IOException::class)
    fun compressImage(context: Context, originalPath: String): File? {
        // Runs on the calling thread and may throw IOException; 2 * 1024 goes to ignoreBy and 100
        // to putGear.
        return Luban.with(context)
            .ignoreBy(2 * 1024)
            .putGear(100)
            .get(originalPath)
    }
}
