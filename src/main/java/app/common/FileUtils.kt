/*
 * Provides string, file and byte-array helpers: random file names that keep the extension, and an
 * MD5 hex digest of a file's contents.
 */
package app.common

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.UUID

fun String.getRandomFileName(): String {
    val uuidString = UUID.randomUUID().toString()
    var endName = ""
    // The extension is taken from the last dot. For example, "a.b.jpg" becomes "file_<uuid>.jpg",
    // and a name without a dot gets no extension.
    val dotIndex = this.lastIndexOf(".")
    if (dotIndex >= 0) {
        endName = this.substring(dotIndex)
    }
    return "file_$uuidString$endName"
}

/**
 * 获取文件的md5
 */
fun File.fileToMd5(): String? {
    // Directories and missing paths return null.
    if (!this.isFile) {
        return null
    }
    var digest: MessageDigest? = null
    var `in`: FileInputStream? = null
    val buffer = ByteArray(1024)
    var len: Int
    try {
        digest = MessageDigest.getInstance("MD5")
        `in` = FileInputStream(this)
        // The file is read in 1024-byte chunks, so large files are never loaded whole.
        while ((`in`.read(buffer, 0, 1024).also { len = it }) != -1) {
            digest.update(buffer, 0, len)
        }
        `in`.close()
    } catch (e: Exception) {
        // Any failure, such as opening or reading the file, returns null instead of a partial
        // hash.
        return null
    }
    val hash = digest!!.digest()
    return hash.bytesToHexString()
}

fun ByteArray.bytesToHexString(): String? {
    val md5str = StringBuilder("")
    // An empty array returns null, not an empty string.
    if (this.size <= 0) {
        return null
    }
    var digital: Int
    for (i in this.indices) {
        digital = this[i].toInt().and(0xFF)
        val hexString = Integer.toHexString(digital)
        // Single-digit bytes are zero-padded. For example, 0x0A gives "a", which becomes "0a", so
        // every byte yields exactly two characters.
        if (hexString.length < 2) {
            md5str.append(0)
        }
        md5str.append(hexString)
    }
    return md5str.toString()
}
