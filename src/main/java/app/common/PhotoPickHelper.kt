/*
 * Many aliases funnel into a few launchers: the camera intent, the system video recorder and one
 * album intent builder. albumIntent stores the requested count in maxCount, and parseResult later
 * reads it to cap the result. A pick must therefore come before its parse, and a second album
 * launch before the first result arrives replaces the cap. Camera and video launches leave
 * maxCount unchanged, and parseResult always reports false for the original-image flag.
 */
package app.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import com.lordator.red.trail.MyApp
import com.lordator.red.trail.ui.camera.activity.CameraActivity
import java.io.File

/**
 * Photo and video picking. A photo is taken with the app's CameraActivity, a video with the
 * system recorder, and album picks go through the system document picker. Every result comes back
 * to onActivityResult under the request code (188 unless given) and is read with parseResult,
 * which hands over local file paths and whether the original image was chosen (the system picker
 * has no such option, so false). The system picker offers no crop, so the crop flags have no
 * effect.
 */
object PhotoPickHelper {

    const val REQUEST_CODE = 188

    /**
     * Lets Java code reach the object through PhotoPickHelper.instance.
     */
    @JvmField
    val instance = this

    /**
     * Most items the pending album pick may return.
     */
    private var maxCount = 1

    // ---- camera ----

    fun takePhoto(activity: Activity) = activity.startActivityForResult(cameraIntent(activity), REQUEST_CODE)

    /**
     * requireContext throws when the fragment is not attached.
     */
    fun takePhoto(fragment: Fragment) = fragment.startActivityForResult(cameraIntent(fragment.requireContext()), REQUEST_CODE)

    fun takeCamera(activity: Activity) = takePhoto(activity)

    fun openCamera(activity: Activity) = takePhoto(activity)

    fun openCamera(fragment: Fragment) = takePhoto(fragment)

    // ---- video ----

    fun recordVideo(activity: Activity) = activity.startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE)

    /**
     * No output location is passed, so the recorder returns its own content URI, which parseResult
     * copies into the cache.
     */
    fun recordVideo(fragment: Fragment) = fragment.startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE)

    fun takeVideo(activity: Activity) = recordVideo(activity)

    // ---- album: images ----

    fun pickImages(activity: Activity, enableCrop: Boolean = false, maxCount: Int = 1) =
        activity.startActivityForResult(albumIntent(maxCount, false), REQUEST_CODE)

    /**
     * This is the only image launcher that takes a request code from a fragment; the activity
     * version always uses REQUEST_CODE.
     */
    fun pickImages(fragment: Fragment, maxCount: Int = 1, requestCode: Int = REQUEST_CODE) =
        fragment.startActivityForResult(albumIntent(maxCount, false), requestCode)

    fun pickAlbum(activity: Activity, isCrop: Boolean = false, maxSelectNum: Int = 1) = pickImages(activity, isCrop, maxSelectNum)

    fun pickFromAlbum(activity: Activity, isCrop: Boolean = false, maxSelectNum: Int = 1) = pickImages(activity, isCrop, maxSelectNum)

    fun openAlbum(activity: Activity, isCrop: Boolean = false, maxNum: Int = 1) = pickImages(activity, isCrop, maxNum)

    fun openGallery(activity: Activity, isCrop: Boolean = false, maxNum: Int = 1) = pickImages(activity, isCrop, maxNum)

    /**
     * isSingle wins over maxCount: openGallery(f, true, 5) allows 1 item, while openGallery(f,
     * false, 5) allows 5.
     */
    fun openGallery(fragment: Fragment, isSingle: Boolean = true, maxCount: Int = 1) = pickImages(fragment, if (isSingle) 1 else maxCount)

    fun selectFromAlbum(activity: Activity, isSingle: Boolean = true, maxCount: Int = 1) = pickImages(activity, false, if (isSingle) 1 else maxCount)

    fun pickImagesFromAlbum(fragment: Fragment, isCrop: Boolean = false, maxCount: Int = 1) = pickImages(fragment, maxCount)

    /**
     * One image, returned under the given request code.
     */
    fun selectPhoto(activity: Activity, requestCode: Int) = activity.startActivityForResult(albumIntent(1, false), requestCode)

    fun startScan(activity: Activity, requestCode: Int) = selectPhoto(activity, requestCode)

    fun pickPhoto(fragment: Fragment, requestCode: Int) = pickImages(fragment, 1, requestCode)

    fun openSelector(fragment: Fragment, requestCode: Int) = pickImages(fragment, 1, requestCode)

    // ---- album: images and videos ----

    fun pickImagesAndVideos(activity: Activity, enableCrop: Boolean = false, maxCount: Int = 1) =
        activity.startActivityForResult(albumIntent(maxCount, true), REQUEST_CODE)

    fun pickImagesAndVideos(fragment: Fragment, maxCount: Int = 1) =
        fragment.startActivityForResult(albumIntent(maxCount, true), REQUEST_CODE)

    fun pickMultiAlbum(activity: Activity, isCrop: Boolean = false, maxSelectNum: Int = 1) = pickImagesAndVideos(activity, isCrop, maxSelectNum)

    fun openGalleryWithVideo(fragment: Fragment, isSingle: Boolean = true, maxCount: Int = 1) = pickImagesAndVideos(fragment, if (isSingle) 1 else maxCount)

    fun pickMediaFromAlbum(fragment: Fragment, isCrop: Boolean = false, maxCount: Int = 1) = pickImagesAndVideos(fragment, maxCount)

    // ---- result ----

    /**
     * The paths of a picker or camera result, copied to local files when they come as content
     * URIs. A null intent gives null.
     */
    fun parseResult(data: Intent?, callback: (List<String>?, Boolean) -> Unit) {
        if (data == null) {
            callback(null, false)
            return
        }
        // A camera result carries its path as an extra and is checked first; the album branches
        // are not reached then.
        val cameraPath = data.getStringExtra(CameraActivity.EXTRA_RESULT_PATH)
        if (!cameraPath.isNullOrEmpty()) {
            callback(listOf(cameraPath), false)
            return
        }
        val uris = mutableListOf<Uri>()
        // Multiple picks arrive in clipData; data.data is read only when clipData gave no URI, as
        // with a single pick.
        data.clipData?.let { clip ->
            for (i in 0 until clip.itemCount) {
                clip.getItemAt(i).uri?.let { uris.add(it) }
            }
        }
        if (uris.isEmpty()) {
            data.data?.let { uris.add(it) }
        }
        // The cap is the count stored by the last albumIntent call, at least 1: with maxCount 3
        // and 5 items picked, only the first 3 are kept. Items whose copy fails are dropped, so
        // the list can be shorter or even empty. The index keeps the copied file names apart
        // within one call.
        val paths = uris.take(maxOf(maxCount, 1)).mapIndexedNotNull { index, uri -> toLocalPath(uri, index) }
        callback(paths, false)
    }

    /**
     * These aliases of parseResult behave the same.
     */
    fun handleResult(data: Intent?, callback: (List<String>?, Boolean) -> Unit) = parseResult(data, callback)

    fun handlePickResult(data: Intent?, callback: (List<String>?, Boolean) -> Unit) = parseResult(data, callback)

    fun obtainPickResult(data: Intent?, callback: (List<String>?, Boolean) -> Unit) = parseResult(data, callback)

    fun obtainResult(data: Intent?, callback: (List<String>?, Boolean) -> Unit) = parseResult(data, callback)

    fun handleSelected(data: Intent?, callback: (List<String>?, Boolean) -> Unit) = parseResult(data, callback)

    fun onPickResult(data: Intent?, callback: (List<String>?, Boolean) -> Unit) = parseResult(data, callback)

    fun onImagesSelected(data: Intent?, callback: (List<String>?, Boolean) -> Unit) = parseResult(data, callback)

    fun pickFiles(data: Intent?, callback: (List<String>?, Boolean) -> Unit) = parseResult(data, callback)

    /**
     * parseResult reads the photo's path from the EXTRA_RESULT_PATH extra of this activity's
     * result.
     */
    private fun cameraIntent(context: android.content.Context): Intent =
        Intent(context, CameraActivity::class.java).putExtra(CameraActivity.EXTRA_START_RESULT_TYPE, CameraActivity.DEFAULT_RESULT_TYPE)

    private fun albumIntent(count: Int, withVideo: Boolean): Intent {
        // This side effect is what parseResult reads, so the count of the most recent album launch
        // wins.
        maxCount = count
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        if (withVideo) {
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        } else {
            intent.type = "image/*"
        }
        // Multiple selection is offered only when more than one item is wanted; a count of 0 or
        // less behaves like 1.
        if (count > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        return intent
    }

    /**
     * A file URI gives its path; a content URI is copied into the app's cache.
     */
    private fun toLocalPath(uri: Uri, index: Int): String? {
        // A URI with no scheme is taken as a plain path.
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        val context = MyApp.getInstance()
        return try {
            val mime = context.contentResolver.getType(uri)
            // An unknown MIME type names the copy .jpg, whatever its content.
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "jpg"
            val dir = File(context.externalCacheDir ?: context.cacheDir, "picker")
            dir.mkdirs()
            // The name is pick_, then the current milliseconds, the index and the extension, for
            // example pick_<ms>_0.mp4 for a video.
            val file = File(dir, "pick_${System.currentTimeMillis()}_$index.$ext")
            // A provider that opens no stream yields null, which drops this item.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            // use closes both streams even when the copy throws.
            input.use { src -> file.outputStream().use { src.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            // Any failure, including a folder that could not be made, is logged and drops the
            // item.
            AppLog.logTaggedError("pickTag", "copy failed: $e")
            null
        }
    }
}
