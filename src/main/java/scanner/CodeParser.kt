package scanner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.Binarizer
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer

/**
 * Reads a bar code or QR code from an image file (the picture picked for a scan field), with
 * ZXing. decode uses the local-threshold binarizer; decodeFallback retries with the global
 * histogram one, which copes better with low-contrast or blurred photos. Both give null when no
 * code is found.
 */
class CodeParser private constructor() {

    fun decode(path: String?): String? = decodeFile(path) { HybridBinarizer(it) }

    fun decodeFallback(path: String?): String? = decodeFile(path) { GlobalHistogramBinarizer(it) }

    private fun decodeFile(path: String?, binarizer: (LuminanceSource) -> Binarizer): String? {
        if (path.isNullOrEmpty()) return null
        val bitmap = loadBitmap(path) ?: return null
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        bitmap.recycle()
        val source = RGBLuminanceSource(width, height, pixels)
        return try {
            MultiFormatReader().decode(BinaryBitmap(binarizer(source)), HINTS).text
        } catch (e: ReaderException) {
            null
        }
    }

    /** Decodes the file scaled down so that its longer side is at most MAX_SIDE pixels. */
    private fun loadBitmap(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }

    companion object {
        private const val MAX_SIDE = 1600
        private val HINTS = mapOf(
            DecodeHintType.TRY_HARDER to true,
            DecodeHintType.CHARACTER_SET to "UTF-8"
        )
        private val INSTANCE = CodeParser()

        @JvmStatic
        fun getInstance(): CodeParser = INSTANCE
    }
}
