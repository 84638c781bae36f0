/*
 * Lets the user take a photo with the back camera through CameraX, or pick one from the album,
 * then shows it on a confirm screen and returns file paths to the calling activity. Startup waits
 * until the preview view is laid out, asks for camera permission if needed, and binds the preview,
 * capture and analysis use cases to this activity's lifecycle. A captured or picked image goes
 * through loadImage and showResultView; confirming calls cropAndRecognize, which either returns
 * the original path or, when the OCR preference is on, crops, rotates and saves a second JPEG. The
 * fields filePath, fromCamera and rotation carry state between the capture screen, the confirm
 * screen and the result.
 */
package com.lordator.red.trail.ui.camera.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.OrientationEventListener
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.callback2.throttleClick
import app.common.ActivityLauncher
import app.common.AppConstants
import app.common.AppLog
import app.common.BitmapUtils
import app.common.MediaTypeUtils
import app.common.PhotoPickHelper
import app.common.ToastUtils
import app.config.AppPreferences
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.camera.weight.OcrOpenTypeWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.theartofdev.edmodo.cropper.CropImageView
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min

/**
 * The activity itself is the click listener for every button wired in initData; onClick dispatches
 * on the view id.
 */
class CameraOcrActivity : BaseActivity(), View.OnClickListener {

    /**
     * Joined with the current project id into the preference key "projectId_menuName" that stores
     * whether OCR is on; a null value still forms a key, ending in "_null", through Kotlin's
     * string template.
     */
    private var menuName: String? = null
    /**
     * Only affects whether the rotate_button radio group is shown when the OCR crop view is used.
     */
    private var contentIsOcr: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.activity_camera_ocr
    }

    /**
     * The three use cases stay null until the camera provider future completes in startCamera, so
     * flash and capture clicks before then do nothing.
     */
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var preview: Preview? = null

    /**
     * Single-thread executor that runs the takePicture save callback; because that callback is off
     * the main thread, it uses runOnUiThread for view work.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Path of the image now on the confirm screen, either a new capture file or the first album
     * pick; it is returned as EXTRA_CAMERA_VALUE_DATA.
     */
    private var filePath: String? = null

    /**
     * Also set by toggleRotation, and set to -1 by the album button; -1 falls to the else branch
     * of getRotationDegrees and gives 0 degrees.
     */
    private var rotation = 0 //旋转标志：0 为 0°，1 为 270°，2 为 180°，3 为 90°

    private var camera: Camera? = null
    /**
     * True only for images this activity wrote, so resetCameraView deletes captured files but
     * never the user's album pictures.
     */
    private var fromCamera = false
    private var orientationListener: OrientationEventListener? = null

    private var ocrOpenTypeWindow: OcrOpenTypeWindow? = null

    /**
     * Camera setup runs first, then resetUi shows the capture container and enables the
     * orientation listener.
     */
    override fun initView2() {
        initView()
        resetUi()
    }

    private fun initView() {
        setupCameraView()
        initOrientationListener()
    }

    override fun initData() {
        super.initData()
        findViewById<ImageView>(R.id.take_photo_button)?.throttleClick(this)
        findViewById<ImageView>(R.id.cancel_button)?.throttleClick(this)
        findViewById<ImageView>(R.id.confirm_button)?.throttleClick(this)
        findViewById<ImageView>(R.id.tv_identify_ocr)?.throttleClick(this)
        findViewById<ImageView>(R.id.light_button)?.throttleClick(this)
        findViewById<ImageView>(R.id.album_button)?.throttleClick(this)
        findViewById<TextView>(R.id.right_top_button)?.throttleClick(this)
        findViewById<Button>(R.id.btn_close)?.throttleClick(this)

    }

    /**
     * Reads the launch extras written by start in the companion object.
     */
    override fun initListener() {
        super.initListener()
        contentIsOcr = intent.getBooleanExtra(EXTRA_CONTENT_IS_OCR, false)
        menuName = intent.getStringExtra(EXTRA_MENU_NAME)
    }

    /**
     * Posting to the PreviewView delays startCamera until the view is attached, because
     * getRealMetrics and the target rotation both read its display, which is null before
     * attachment.
     */
    private fun setupCameraView() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        findViewById<androidx.camera.view.PreviewView>(R.id.camera_view)?.post {
            startCamera()
        }
    }

    /**
     * Without permission this only issues a request; onRequestPermissionsResult calls startCamera
     * again once it is granted.
     */
    private fun startCamera() {
        // 检查相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 请求相机权限
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)
        } else {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
            // The listener runs on the main executor, so it may touch views and bind to the
            // lifecycle directly.
            cameraProviderFuture.addListener({
                val metrics = DisplayMetrics().also {
                    findViewById<androidx.camera.view.PreviewView>(R.id.camera_view).display.getRealMetrics(it)
                }
                // The real screen size picks the nearest supported ratio, so the preview and the
                // saved photo share the screen's shape.
                val screenAspectRatio = computeAspectRatio(metrics.widthPixels, metrics.heightPixels)

                val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
                val cameraSelector = CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build()

                AppLog.logWithTag("cropTag", "camera_view.display.rotation:${findViewById<androidx.camera.view.PreviewView>(R.id.camera_view).display.rotation},screenAspectRatio:$screenAspectRatio")
                AppLog.logWithTag("cropTag", "metrics:${metrics}")

                preview = Preview.Builder()
                    .setTargetAspectRatio(screenAspectRatio)
                    .setTargetRotation(findViewById<androidx.camera.view.PreviewView>(R.id.camera_view).display.rotation)
                    .build()
                imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setTargetAspectRatio(screenAspectRatio)
                    .setTargetRotation(findViewById<androidx.camera.view.PreviewView>(R.id.camera_view).display.rotation)
                    .build()

                imageAnalysis = ImageAnalysis.Builder()
                    .setTargetAspectRatio(screenAspectRatio)
                    .setTargetRotation(findViewById<androidx.camera.view.PreviewView>(R.id.camera_view).display.rotation)
                    .build()

                // Unbinding first lets a repeated startCamera call rebind without errors from use
                // cases that are already bound.
                cameraProvider.unbindAll()

                camera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, imageAnalysis
                )

                preview?.setSurfaceProvider(findViewById<androidx.camera.view.PreviewView>(R.id.camera_view).surfaceProvider)
            }, ContextCompat.getMainExecutor(this))
            // On the first run this executes before the listener sets imageCapture, so the icon
            // shows as off.
            updateFlashIcon()
        }
    }

    /**
     * Compares the long-to-short side ratio with 4:3 and 16:9. For example, 1080x2340 gives 2.167,
     * which is 0.833 from 1.333 and 0.389 from 1.778, so 16:9 wins; 1200x1600 gives exactly 1.333,
     * so 4:3 wins. A tie also picks 4:3 because of <=.
     */
    private fun computeAspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (Math.abs(previewRatio - RATIO_4_3) <= Math.abs(previewRatio - RATIO_16_9)) {
            androidx.camera.core.AspectRatio.RATIO_4_3
        } else {
            androidx.camera.core.AspectRatio.RATIO_16_9
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.take_photo_button -> {
                takePhoto()
            }
            R.id.cancel_button -> {
                resetCameraView()
            }
            R.id.confirm_button -> {
                cropAndRecognize()
            }
            R.id.light_button -> {
                // The elvis return ignores the click while imageCapture is still null. Flash mode
                // and torch change together so the preview is lit as well as the shot.
                if (imageCapture?.flashMode ?: return == ImageCapture.FLASH_MODE_OFF) {
                    imageCapture?.flashMode = ImageCapture.FLASH_MODE_ON
                    camera?.cameraControl?.enableTorch(true)
                } else {
                    camera?.cameraControl?.enableTorch(false)
                    imageCapture?.flashMode = ImageCapture.FLASH_MODE_OFF
                }
                updateFlashIcon()
            }
            R.id.tv_identify_ocr -> {
                showOcrTypeDialog()
            }
            R.id.album_button -> {
                PhotoPickHelper.openAlbum(this)
                // Marks album images as unrotated; the pick result arrives in onActivityResult.
                rotation = -1
            }
            R.id.right_top_button -> {
                toggleRotation()
            }
            R.id.btn_close -> {
                finish()
            }
        }
    }

    /**
     * Maps the device angle to a rotation code and turns the on-screen controls to match. For
     * example, 90 falls in 45..134, giving code 3 with controls at 270°, and a later crop is then
     * rotated by 90°. ORIENTATION_UNKNOWN (-1), reported when the device lies flat, falls to the
     * else branch and gives code 0.
     */
    private fun initOrientationListener() {
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                AppLog.logWithTag("rotateTag", "orientation:${orientation}")
                if (orientation in 45..134) {
                    rotation = 3
                    findViewById<ImageView>(R.id.light_button).rotation = 270f
                    findViewById<TextView>(R.id.message_text).rotation = 270f
                    findViewById<TextView>(R.id.right_top_button).rotation = 270f
                    findViewById<Button>(R.id.btn_close).rotation = 90f
                    // Label offers switching to portrait while the device is sideways, and
                    // switching to landscape in the upright cases.
                    findViewById<TextView>(R.id.right_top_button).text = "切换竖屏"
                } else if (orientation in 135..224) {
                    rotation = 2
                    findViewById<ImageView>(R.id.light_button).rotation = 180f
                    findViewById<TextView>(R.id.message_text).rotation = 180f
                    findViewById<TextView>(R.id.right_top_button).rotation = 180f
                    findViewById<Button>(R.id.btn_close).rotation = 0f
                    findViewById<TextView>(R.id.right_top_button).text = "切换横屏"
                } else if (orientation in 225..314) {
                    rotation = 1
                    findViewById<ImageView>(R.id.light_button).rotation = 90f
                    findViewById<TextView>(R.id.message_text).rotation = 90f
                    findViewById<TextView>(R.id.right_top_button).rotation = 90f
                    findViewById<Button>(R.id.btn_close).rotation = 90f
                    findViewById<TextView>(R.id.right_top_button).text = "切换竖屏"
                } else {
                    rotation = 0
                    findViewById<ImageView>(R.id.light_button).rotation = 0f
                    findViewById<TextView>(R.id.message_text).rotation = 0f
                    findViewById<TextView>(R.id.right_top_button).rotation = 0f
                    findViewById<Button>(R.id.btn_close).rotation = 0f
                    findViewById<TextView>(R.id.right_top_button).text = "切换横屏"
                }
            }
        }
    }

    /**
     * 更新闪光灯图标
     */
    private fun updateFlashIcon() {
        // A null imageCapture gives a null flashMode, which is not FLASH_MODE_ON, so the off icon
        // is shown.
        if (imageCapture?.flashMode == ImageCapture.FLASH_MODE_ON) {
            findViewById<ImageView>(R.id.light_button)?.setImageResource(R.drawable.bd_ocr_light_on)
        } else {
            findViewById<ImageView>(R.id.light_button)?.setImageResource(R.drawable.bd_ocr_light_off)
        }
    }

    /**
     * 更新ocr图标
     */
    private fun updateOcrIcon() {
        // Same project and menu key that isOcrEnabled and the OCR type window read and write.
        if (AppPreferences.isOcrChecked("${AppConstants.ProjectStore.getProject()?.id}_$menuName")) {
            findViewById<ImageView>(R.id.tv_identify_ocr)?.setImageResource(R.drawable.ocr_press)
        } else {
            findViewById<ImageView>(R.id.tv_identify_ocr)?.setImageResource(R.drawable.ocr_close)
        }
    }

    /**
     * 界面上：是否是开启ocr
     */
    private fun isOcrEnabled(): Boolean {
        return AppPreferences.isOcrChecked("${AppConstants.ProjectStore.getProject()?.id}_$menuName")
    }

    /**
     * Manual override of the rotation code. From 0 or 2 it goes to 1 (270°); from 1, 3 or -1 it
     * goes back to 0. While the orientation listener is enabled, its next callback overwrites this
     * choice.
     */
    private fun toggleRotation() {
        if (rotation == 2 || rotation == 0) {
            rotation = 1
            findViewById<ImageView>(R.id.light_button).rotation = 90f
            findViewById<TextView>(R.id.message_text).rotation = 90f
            findViewById<TextView>(R.id.right_top_button).rotation = 90f
            findViewById<Button>(R.id.btn_close).rotation = 90f
            findViewById<TextView>(R.id.right_top_button).text = "切换竖屏"
        } else {
            rotation = 0
            findViewById<ImageView>(R.id.light_button).rotation = 0f
            findViewById<TextView>(R.id.message_text).rotation = 0f
            findViewById<TextView>(R.id.right_top_button).rotation = 0f
            findViewById<Button>(R.id.btn_close).rotation = 0f
            findViewById<TextView>(R.id.right_top_button).text = "切换横屏"
        }
    }

    /**
     * 获得旋转角度
     */
    private fun getRotationDegrees(): Float {
        // Both log lines are diagnostic only; the returned angle comes only from the rotation
        // field, not from EXIF.
        AppLog.logWithTag("rotateTag", "filePath:${filePath}")
        AppLog.logWithTag("rotateTag", "bitmapDegree:${BitmapUtils.getExifRotation(filePath ?: "")}")

        return when (rotation) {
            0 -> {
                0f
            }
            1 -> {
                270f
            }
            2 -> {
                180f
            }
            3 -> {
                90f
            }
            else -> {
                0f
            }
        }
    }

    /**
     * Request code that ties the permission request in startCamera to its result callback.
     */
    private val REQUEST_CODE_CAMERA = 800

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty grantResults array, as on a cancelled dialog, or a denial leaves the camera
            // unbound.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            }
        }
    }

    private fun takePhoto() {
        // A new path is created for each capture, so a retake never overwrites the previous file.
        filePath = MediaTypeUtils.createImagePath()
        val photoFile = File(filePath)
        val metadata = ImageCapture.Metadata()
        // Explicitly disables horizontal mirroring of the saved file.
        metadata.isReversedHorizontal = false

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)  // 设置元数据，不做水平镜像
            .build()

        imageCapture?.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // The callback runs on cameraExecutor, so loading and screen switching are
                    // moved to the main thread.
                    runOnUiThread {
                        loadImage(filePath)
                        //日志-输出旋转角度
                        AppLog.logWithTag("cropTag", "onImageSaved.rotation:${findViewById<androidx.camera.view.PreviewView>(R.id.camera_view).display.rotation}")
                        // Marks the file as owned by this activity so that cancel deletes it.
                        fromCamera = true
                        showResultView()
                    }
                }
            }
        )
    }


    /**
     * Shows the image either in the cropping view (OCR on) or in a plain image view (OCR off),
     * based on the preference at load time. Glide decodes the file asynchronously and sets the
     * bitmap when it is ready.
     */
    private fun loadImage(path: String?) {

        if (isOcrEnabled()) {
            findViewById<RadioGroup>(R.id.rotate_button)?.visibility = if (contentIsOcr) View.VISIBLE else View.GONE
            findViewById<CropImageView>(R.id.crop_view)?.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ig_result)?.visibility = View.GONE
            Glide.with(this)
                .asBitmap()
                .load(path)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        findViewById<CropImageView>(R.id.crop_view)?.setImageBitmap(resource)
                    }

                    // Nothing is cleared here, so the last bitmap stays on the view until
                    // resetCameraView sets it to null.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } else {
            findViewById<AppCompatImageView>(R.id.ig_result)?.visibility = View.VISIBLE
            findViewById<CropImageView>(R.id.crop_view)?.visibility = View.GONE
            findViewById<RadioGroup>(R.id.rotate_button)?.visibility = View.GONE
            Glide.with(this)
                .asBitmap()
                .load(path)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        findViewById<AppCompatImageView>(R.id.ig_result)?.setImageBitmap(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    /**
     * The window is created once and reused. Its listener is set on every call, and a selection
     * saves the OCR flag for this project and menu and refreshes the icon, without reloading an
     * image already shown.
     */
    private fun showOcrTypeDialog() {
        if (findViewById<ImageView>(R.id.tv_identify_ocr) == null) return
        if (ocrOpenTypeWindow == null) {
            ocrOpenTypeWindow = OcrOpenTypeWindow(this)
        }
        ocrOpenTypeWindow?.setOcrTypeClickListener(object : OcrOpenTypeWindow.OcrTypeClickListener {
            override fun onOpenSelected() {
                AppPreferences.setOcrChecked("${AppConstants.ProjectStore.getProject()?.id}_$menuName", true)
                updateOcrIcon()
            }

            override fun onCloseSelected() {
                AppPreferences.setOcrChecked("${AppConstants.ProjectStore.getProject()?.id}_$menuName", false)
                updateOcrIcon()
            }
        })
        // Avoids showing the window twice, and preselects the stored OCR state each time it opens.
        if (!(ocrOpenTypeWindow!!.isShowing)) {
            ocrOpenTypeWindow?.showPopupWindow(findViewById<ImageView>(R.id.tv_identify_ocr))
            ocrOpenTypeWindow?.selectOcrType(AppPreferences.isOcrChecked("${AppConstants.ProjectStore.getProject()?.id}_$menuName"))
        }
    }


    /**
     * Closes the camera through a restricted CameraX API and swaps the capture controls for the
     * confirm controls. Disabling the orientation listener freezes the rotation code while the
     * user crops.
     */
    @SuppressLint("RestrictedApi")
    private fun showResultView() {
        imageCapture?.camera?.close()
        findViewById<View>(R.id.take_picture_container)?.visibility = View.GONE
        findViewById<View>(R.id.confirm_result_container)?.visibility = View.VISIBLE
        orientationListener?.disable()
    }

    /**
     * Undoes showResultView. A captured file is deleted before reopening the camera, the image
     * views are cleared, and orientation tracking resumes. On the first call from resetUi,
     * filePath is null, so nothing is deleted.
     */
    @SuppressLint("RestrictedApi")
    private fun resetCameraView() {
        if (fromCamera && !filePath.isNullOrEmpty()) {
            filePath?.let {
                val file = File(it)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
        imageCapture?.camera?.open()
        findViewById<View>(R.id.take_picture_container).visibility = View.VISIBLE
        findViewById<View>(R.id.confirm_result_container).visibility = View.GONE
        findViewById<CropImageView>(R.id.crop_view)?.also {
            it.setImageBitmap(null)
        }
        findViewById<AppCompatImageView>(R.id.ig_result)?.also {
            it.setImageBitmap(null)
        }
        orientationListener?.enable()
    }

    private fun resetUi() {
        updateOcrIcon();
        resetCameraView()
    }

    /**
     * With OCR off, it returns the original path and a null cut path. Otherwise the crop, rotation
     * and save run inside subscribe on the io scheduler, and the outcome is handled on the main
     * thread.
     */
    private fun cropAndRecognize() {
        if (!isOcrEnabled()) {
            finishWithResult(filePath, null)
            return
        }
        showLoadingDialog()
        Observable.create(object : ObservableOnSubscribe<String> {
            override fun subscribe(emitter: ObservableEmitter<String>) {
                val bitmap = findViewById<CropImageView>(R.id.crop_view).croppedImage
                var cutFilePath: String? = null
                if (bitmap != null) {
                    cutFilePath = saveBitmapToFile(rotateBitmap(bitmap))
                }
                // A missing crop or a failed save both reach onError, which keeps the activity
                // open on the confirm screen and shows a toast.
                if (cutFilePath.isNullOrEmpty()) {
                    emitter.onError(Throwable("裁剪失败"))
                } else {
                    emitter.onNext(cutFilePath)
                }
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onNext(t: String) {
                    dismissLoadingDialog()
                    // Returns both the original image path and the cropped file path.
                    finishWithResult(filePath, t)
                }

                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    AppLog.logWithTag("cameraTag", "e:${e}")
                    ToastUtils.show("图片裁剪失败")
                }

                override fun onSubscribe(d: Disposable) {
                    // Registers the subscription with the base activity's subscription handling.
                    addSubscription(d)
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Rotates the crop by the angle of the frozen rotation code. For example, code 3 gives 90°, so
     * an 800x600 crop becomes 600x800. Zero degrees returns the input unchanged.
     */
    private fun rotateBitmap(bitmap: Bitmap): Bitmap {
        val degrees = getRotationDegrees()
        AppLog.logWithTag("rotateTag", "rotate:${degrees}")
        if (degrees == 0f) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val matrix = Matrix()
        matrix.setRotate(degrees)
        val rotatedBitmap: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false)
        // createBitmap may return the same instance, which must not be recycled because it is the
        // result.
        if (rotatedBitmap == bitmap) {
            return rotatedBitmap
        }
        bitmap.recycle()
        return rotatedBitmap
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a fresh path and recycles it after the write.
     * Returns the path, or null when opening or writing the file throws.
     */
    private fun saveBitmapToFile(bitmap: Bitmap): String? {
        AppLog.logTaggedWarning("cameraTag", "保存图片")
        var fos: FileOutputStream? = null
        val path = MediaTypeUtils.createImagePath()
        val newFile = File(path)
        // Clears any file already at the generated path before writing.
        if (newFile.exists()) {
            newFile.delete()
        }
        try {
            fos = FileOutputStream(newFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            bitmap.recycle()
            return path
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Packs the result for the caller. EXTRA_IS_ADDITION_OPEN is true only when the tv_radio1
     * button is checked, and it is read even when the radio group is hidden.
     */
    private fun finishWithResult(captureFilePath: String?, cutFilePath: String?) {
        val intent = Intent()
        intent.putExtra(EXTRA_CAMERA_VALUE_DATA, captureFilePath)
        intent.putExtra(EXTRA_CAMERA_VALUE_CUT_DATA, cutFilePath)
        intent.putExtra(EXTRA_IS_ADDITION_OPEN, findViewById<RadioGroup>(R.id.rotate_button).checkedRadioButtonId == R.id.tv_radio1)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the executor created in setupCameraView.
        cameraExecutor.shutdown()
    }

    override fun onStart() {
        super.onStart()
        // Resumes orientation tracking only on the capture screen, so returning to the confirm
        // screen keeps the frozen rotation code.
        if (findViewById<View>(R.id.take_picture_container) != null && findViewById<View>(R.id.take_picture_container).visibility == View.VISIBLE) {
            orientationListener?.enable()
        }
    }

    override fun onStop() {
        super.onStop()
        orientationListener?.disable()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 相册选图返回
        if (requestCode == 188 && resultCode == RESULT_OK && data != null) {
            // Only the first selected path is used. fromCamera is set false so that cancel keeps
            // the album file, and rotation stays -1 from the album click.
            PhotoPickHelper.handlePickResult(data) { selectList, isCompressed ->
                if (selectList.isNullOrEmpty()) {
                    ToastUtils.show("选择照片失败")
                } else {
                    filePath = selectList[0]
                    AppLog.logWithTag("cameraGTag", "filePath:${filePath}")
                    fromCamera = false
                    loadImage(filePath)
                    showResultView()
                }
            }
        }
    }

    companion object {
        const val EXTRA_CONTENT_IS_OCR = "key_content_is_ocr"
        const val EXTRA_MENU_NAME = "key_menu_name"
        const val EXTRA_CAMERA_VALUE_DATA = "key_camera_value_data"
        const val EXTRA_CAMERA_VALUE_CUT_DATA = "key_camera_value_cut_data"
        const val EXTRA_IS_ADDITION_OPEN = "key_is_addition_open"

        /**
         * Reference ratios that computeAspectRatio compares against the screen's long-to-short
         * side ratio.
         */
        private const val RATIO_4_3 = 4.0 / 3.0
        private const val RATIO_16_9 = 16.0 / 9.0

        /**
         * startResultType becomes EXTRA_CONTENT_IS_OCR; the caller gets the result extras in its
         * onActivityResult under requestCode.
         */
        fun start(context: Activity,startResultType: Boolean,menuName: String?, requestCode: Int) {
            ActivityLauncher.startActivityForResult(context, CameraOcrActivity::class.java, requestCode, EXTRA_CONTENT_IS_OCR to startResultType, EXTRA_MENU_NAME to menuName)
        }
    }


}
