/*
 * Works out how far an image must be rotated, either from a file's Exif tag or by walking the raw
 * bytes of a JPEG, and helps decode and save bitmaps. Both rotation paths answer in degrees (0,
 * 90, 180 or 270) and fall back to 0 on anything they can't read. readIntBytes is the shared big-
 * or little-endian reader for the byte walk.
 */
package app.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {


    /**
     * Reads the orientation tag of the file at url. An empty url or an IOException gives 0, and
     * flipped or transposed orientations also give 0, since only the three pure rotations are
     * mapped.
     */
    fun getExifRotation(url: String): Int {
        return try {
            AppLog.logWithTag(
                "rotateTag",
                "url:$url"
            )
            if (url.isEmpty()) {
                return 0
            }
            val exif = ExifInterface(url)
            var rotation = 0
            val attributeInt =
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            AppLog.logWithTag("rotateTag", "attributeInt:$attributeInt")
            when (attributeInt) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
                else -> {}
            }
            rotation
        } catch (e: IOException) {
            e.printStackTrace()
            return 0
        }
    }

    fun getJpegRotation(jpeg: ByteArray?): Int {
        if (jpeg == null) {
            return 0
        }
        var offset = 0

        val totalLength = jpeg.size

        var length = 0

        // 查找APP1(Exif)段，遇到非标记字节或图像数据开始时停止
        while (offset + 3 < totalLength && (jpeg[offset++].toInt() and 0xFF) == 0xFF) {
            // Each pass has consumed one 0xFF byte. A following 0xFF is fill and is re-read as the
            // next marker prefix, SOI and TEM stand alone without a length, and EOI or start of
            // scan means no Exif segment came first.
            val type = jpeg[offset].toInt() and 0xFF

            if (type == 0xFF) {
                continue
            }
            offset++

            if (type == 0xD8 || type == 0x01) {
                continue
            }

            if (type == 0xD9 || type == 0xDA) {
                break
            }

            // The segment length is big-endian and counts its own two bytes, so it must be at
            // least 2 and stay inside the array; e.g. bytes 00 10 give 16, which moves offset 16
            // past the start of the length field.
            val theLength = readIntBytes(jpeg, offset, 2, false)

            if (theLength < 2 || offset + theLength > totalLength) {
                return 0
            }
            // An Exif APP1 segment needs at least 8 bytes: two length bytes, a four-byte
            // identifier and two zero bytes. On a match, offset moves to the TIFF header and
            // length keeps the rest.
            val hasExif =
                (type == 0xE1) && (theLength >= 8) && readIntBytes(jpeg, offset + 2, 4, false) == 0x45786966 && readIntBytes(
                    jpeg,
                    offset + 6,
                    2,
                    false
                ) == 0
            if (hasExif) {
                offset += 8
                length = theLength - 8
                break
            } else {
                offset += theLength
            }
        }
        // Eight bytes or fewer can't hold a TIFF header plus an entry count.
        if (length <= 8) {
            return 0
        }
        val tiffHeader = readIntBytes(jpeg, offset, 4, false)

        val hasTiffHeader = (tiffHeader == 0x49492a00) || (tiffHeader == 0x4d4d002a)
        if (!hasTiffHeader) {
            return 0
        }
        // The first accepted header marks little-endian data, and every later field is read in the
        // byte order it declares.
        val littleEndian = (tiffHeader == 0x49492a00)
        // The directory offset is counted from the TIFF header. Adding 2 skips the entry count, so
        // the smallest legal value is 8 + 2 = 10, and it must fall inside the segment.
        var entryOffset = readIntBytes(jpeg, offset + 4, 4, littleEndian) + 2
        if (entryOffset < 10 || entryOffset > length) {
            return 0
        }
        offset += entryOffset
        length -= entryOffset
        var numEntries = readIntBytes(jpeg, offset - 2, 2, littleEndian)
        // Each directory entry is 12 bytes. For the orientation tag 0x0112 the short value sits at
        // byte 8, and values 6, 3 and 8 map to 90, 180 and 270 degrees.
        while (numEntries-- > 0 && length >= 12) {
            val tag = readIntBytes(jpeg, offset, 2, littleEndian)
            if (tag == 0x0112) {
                val value = readIntBytes(jpeg, offset + 8, 2, littleEndian)
                when (value) {
                    8 -> return 270
                    3 -> return 180
                    6 -> return 90
                    else -> return 0
                }
            }
            offset += 12
            length -= 12
        }
        return 0
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a new path from MediaTypeUtils, creating missing
     * parent folders. The path is returned in every case, including when the stream could not be
     * opened.
     */
    fun saveBitmapToFile(bt: Bitmap): String {
        val path=MediaTypeUtils.createImagePath()

        val file = File(path)
        val parentDir=file.parentFile
        if (parentDir != null && !parentDir.exists()){
            parentDir.mkdirs()
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            bt.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        if (fos != null) {
            try {
                fos.flush()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return path
    }

    /**
     * Builds an unsigned value from length bytes; little-endian starts at the last byte and walks
     * back. For example, bytes 12 34 read as 0x1234 big-endian and 0x3412 little-endian.
     */
    private fun readIntBytes(buffer: ByteArray, offset: Int, length: Int, isLittleEndian: Boolean): Int {
        var offset = offset
        var length = length
        var v = 0
        val step = if (isLittleEndian) -1 else 1
        if (isLittleEndian) {
            offset += length - 1
        }
        while (length-- > 0) {
            v = (v shl 8) or (buffer[offset].toInt() and 0xff)
            offset += step
        }
        return v
    }

    /**
     * Expects options filled by a bounds-only decode, and returns 1 when the image is no larger
     * than requested. Example: 4000x3000 with a request of 1000x750 halves to 2000x1500, then
     * doubles the size to 2 and then 4 (500 < 1000 stops it), giving a 1000x750 decode.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Largest power of 2 that keeps both dimensions at least the requested size
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Same mapping as getExifRotation, for an orientation value the caller has already read.
     */
    fun orientationToDegrees(exifOrientation: Int): Int {
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }
}
