/*
 * Captures one photo with CameraX and hands its file path back to the launching activity.
 * initView2 creates a single-thread executor and posts startCamera onto the preview view.
 * startCamera first checks the camera permission; if the permission is missing it requests it, and
 * onRequestPermissionsResult calls startCamera again once the permission is granted. With the
 * permission in place, startCamera builds preview, capture and analysis use cases that share one
 * aspect ratio chosen from the display size, and binds them with the back camera to this
 * activity's lifecycle. Taking a photo writes to a fresh path held in resultPath, shows the saved
 * image and swaps the capture controls for the confirm area. Cancel deletes that file and restores
 * the capture controls, while confirm returns resultPath with RESULT_OK.
 */
package com.lordator.red.trail.ui.camera.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.DisplayMetrics
import android.view.View

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.bumptech.glide.Glide

import app.callback2.throttleClick
import app.common.ActivityLauncher
import app.common.DensityUtils

import kotlinx.android.synthetic.main.activity_camera.*

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs

class CameraActivity: BaseActivity(),View.OnClickListener {
    companion object{
        /**
         * 相机权限请求码
         */
        private const val CAMERA_PERMISSION_REQUEST = 800

        /**
         * 启动相机时传递的结果类型参数key
         */
        const val EXTRA_START_RESULT_TYPE = "start_result_type"

        /**
         * 返回结果中包含拍摄图片路径的参数key
         */
        const val EXTRA_RESULT_PATH = "result_path_data"

        /**
         * 默认的结果类型，不做特殊处理
         */
        const val DEFAULT_RESULT_TYPE = 0

        /** 相机比例对齐策略：4:3 标准比例 */
        private const val RATIO_4_3 = 4.0 / 3.0
        /** 相机比例对齐策略：16:9 宽屏比例 */
        private const val RATIO_16_9 = 16.0 / 9.0

        /**
         * 供外部页面启动相机, 使用这个方法
         */
        fun start(context: Activity,resultType: Int, requestCode: Int) {
            // The result type travels under EXTRA_START_RESULT_TYPE, which initData reads back
            // with DEFAULT_RESULT_TYPE as the fallback, and the caller later gets the path under
            // EXTRA_RESULT_PATH for this requestCode.
            ActivityLauncher.startActivityForResult(
                context,
                CameraActivity::class.java,
                requestCode,
                *arrayOf<Pair<String, Any?>>(EXTRA_START_RESULT_TYPE to resultType)
            )
        }
    }

    /**
     * 当前任务相关的类型，用于区分不同的使用场景
     */
    private var resultType: Int = 0

    /**
     * 拍摄图片在本地的路径,用于最终结果的传递和预览
     */
    private var resultPath: String? = null

    /**
     * 拍照用例是由CameraX库的ImageCapture类创建的，专门用于处理图像捕获操作
     */
    private var imageCapture: ImageCapture? = null

    /**
     * 图像分析用例
     */
    private var imageAnalysis: ImageAnalysis? = null

    /**
     * CameraX 预览用例的封装，用于管理相机图像预览流
     */
    private var preview: Preview? = null

    /**
     * 用于执行拍照相关异步操作的线程池执行器
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     *   是 CameraX 库中的核心类，代表一个已绑定到生命周期的相机实例。
     *   它提供了对相机硬件的基本控制能力，例如闪光灯控制。
     */
    private var camera: Camera? = null

    /**
     * 根据传入的目标宽度和高度，选择最合适的相机分辨率比例（4:3或16:9）。
     *
     * @param w 目标宽度（像素单位）
     * @param h 目标高度（像素单位）
     * @return 推荐的相机比例策略：
     *         [AspectRatio.RATIO_4_3] - 当宽高比更接近4:3时
     *         [AspectRatio.RATIO_16_9] - 当宽高比更接近16:9时
     *
     * 配置项：
     * @see RATIO_4_3 4:3比例定义（≈1.333）
     * @see RATIO_16_9 16:9比例定义（≈1.778）
     */
    private fun pickAspectRatio(w: Int, h: Int): Int {
        // Dividing the long side by the short side makes the ratio the same in portrait and
        // landscape. For example, 1080x2340 gives about 2.167, which is 0.389 from 16:9 and 0.833
        // from 4:3, so 16:9 wins. A 1536x2048 screen gives exactly 1.333 and so 4:3.
        val previewRatio: Double = maxOf(w, h) / minOf(w, h).toDouble()
        // Because the test is less-than-or-equal, a ratio exactly midway between the two choices
        // goes to 4:3.
        return if (abs(previewRatio - RATIO_4_3) <= abs(previewRatio - RATIO_16_9)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    private fun initView(){
        // 初始化摄像头-负责图像捕获
        initCameraExecutor()
    }

    /**
     * 处理保存结果并返回给调用者。
     * 将结果路径添加到Intent并设置结果码后关闭当前Activity。
     */
    private fun finishWithResult() {
        // The extra carries whatever path the latest takePhoto stored in resultPath.
        val resultData = Intent().putExtra(EXTRA_RESULT_PATH, resultPath)
        setResult(RESULT_OK, resultData)
        finish()
    }

    private fun resetToCaptureView() {
        retakePhoto()
    }

    private fun initCameraExecutor(){
        // With a single thread, capture callbacks run one at a time off the main thread, which is
        // why onImageSaved switches back with runOnUiThread.
        cameraExecutor = Executors.newSingleThreadExecutor()
        // post defers startCamera until the view has been attached, so that camera_view.display,
        // which startCamera reads for its metrics and rotation, belongs to a real display.
        camera_view?.post { startCamera() }
    }

    /**
     * 切换视图到确认界面
     */
    @SuppressLint("RestrictedApi")
    private fun switchToConfirmView() {
        // 关闭相机
        imageCapture?.camera?.close()
        // 隐藏拍照操作区域
        take_picture_container?.visibility = View.INVISIBLE
        // 显示确认按钮区域
        confirm_result_container?.visibility = View.VISIBLE
    }

    /**
     * 重新拍摄照片
     */
    @SuppressLint("RestrictedApi")
    private fun retakePhoto() {
        // 删除之前保存的图片文件
        val file = resultPath
        // On the first call from initView2 no photo has been taken yet, so resultPath is null and
        // nothing is deleted.
        if (!file.isNullOrEmpty()){
            File(file).also {
                if (it.exists()) {
                    it.delete()
                }
            }
        }
        // 打开相机
        imageCapture?.camera?.open()
        // 显示拍照操作区域
        take_picture_container.visibility = View.VISIBLE
        // 隐藏确认按钮区域
        confirm_result_container.visibility = View.INVISIBLE
        // Clears the image from the last capture so that the confirm area does not show a stale
        // photo when it is next revealed.
        display_image_view?.setImageBitmap(null)
    }

    /**
     * 执行图片拍摄操作，将捕获的图片保存到指定路径。
     * 该函数处理图片捕获的完整流程，包括设置保存路径、配置图片捕获选项、执行拍摄以及处理拍摄成功的回调。
     */
    private fun takePhoto() {
        // 生成图片保存路径并创建文件对象，将拍摄的图片保存到该文件中
        val path = DensityUtils.createImagePath()
        // The path is stored before capturing, so that the Glide fallback in onImageSaved and
        // finishWithResult both use the same file.
        resultPath = path
        val photoFile = File(path)
        // 创建图片捕获元数据存储一些额外信息, 例如是否需要反转水平方向等
        val outputFileOptions = ImageCapture.Metadata().let {
            // When the metadata is written, the saved image keeps its unmirrored orientation.
            it.isReversedHorizontal = false // 不做水平翻转
            ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(it).build()
        }
        // 按配置执行拍照
        imageCapture?.takePicture(outputFileOptions, cameraExecutor, object :
            ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                }

                // This runs on the cameraExecutor thread. Glide and the visibility changes must
                // run on the main thread, hence runOnUiThread.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        // 优先使用回调的uri预览, 没有时使用保存路径
                        outputFileResults.savedUri?.let {
                            Glide.with(this@CameraActivity)
                                .load(it)
                                .into(display_image_view)
                        } ?: run {
                            Glide.with(this@CameraActivity)
                                .load(resultPath)
                                .into(display_image_view)
                        }
                        // The view swaps to the confirm controls only after the save succeeded, so
                        // confirm is reachable only once a file exists.
                        switchToConfirmView()
                    }
                }
            })
    }

    /**
     * 启动相机并初始化相机实例。
     * 该函数负责配置相机的各个使用案例（预览、拍照、分析）并将它们绑定到相机生命周期中。
     */
    private fun startCamera() {
        // 检查是否已获得相机权限
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 动态请求相机权限
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST
            )
            // Nothing is bound yet. If the user grants the permission, onRequestPermissionsResult
            // calls startCamera again; if the user denies it, the preview stays blank.
            return
        }
        // 初始化相机提供者实例，用于相机的初始化
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // 添加相机提供者准备就绪的监听器
        cameraProviderFuture.addListener(Runnable {
            // 根据预览控件所在屏幕的实际尺寸选择预览比例
            val metrics = DisplayMetrics()
            // getRealMetrics reports the full physical display size, including the system bars,
            // rather than only the app window.
            camera_view.display.getRealMetrics(metrics)
            // Preview, capture and analysis all use this one ratio, so that the captured frame
            // matches what the preview showed.
            val aspectRatio = pickAspectRatio(metrics.widthPixels, metrics.heightPixels)
            // 获取相机提供者实例，用于管理相机资源
            val cameraProvider = cameraProviderFuture.get()
            // 配置相机预览使用案例
            preview = Preview.Builder()
                .setTargetAspectRatio(aspectRatio)
                .setTargetRotation(camera_view.display.rotation)
                .build()
            // 配置图片捕获使用案例
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY) // 最小化延迟
                .setTargetAspectRatio(aspectRatio)
                .setTargetRotation(camera_view.display.rotation)
                .build()
            // 配置图像分析使用案例
            imageAnalysis = ImageAnalysis.Builder()
                .setTargetAspectRatio(aspectRatio)
                .setTargetRotation(camera_view.display.rotation)
                .build()
            // 创建镜头选择器-相机选择器（后置相机）
            val cameraSelector = CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build()
            // 绑定前先解绑所有用例
            cameraProvider.unbindAll()
            // 将生命周期拥有者、相机选择器 cameraSelector、预览对象 preview、图片捕获对象 imageCapture、图像分析对象 imageAnalysis 绑定到相机生命周期中
            camera =  cameraProvider.bindToLifecycle (
                     this, cameraSelector, preview, imageCapture, imageAnalysis
            )
            // 设置预览用例的SurfaceProvider, 用于预览界面的显示
            preview?.setSurfaceProvider(camera_view.surfaceProvider)
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * After the camera setup is queued, resetToCaptureView shows the capture controls and hides
     * the confirm area, starting the screen in shooting mode.
     */
    override fun initView2(){
        initView()
        resetToCaptureView()
    }

    override fun initListener(){
        super.initListener()
        // Each button receives this activity as its listener, and onClick then dispatches by view
        // id.
        btn_close?.let { it.throttleClick(this) }
        ll_flash?.let { it.throttleClick(this) }
        take_photo_button?.let { it.throttleClick(this) }
        cancel_button?.let { it.throttleClick(this) }
        confirm_button?.let { it.throttleClick(this) }
    }

    override fun initData(){
        super.initData()
        resultType = intent.getIntExtra(EXTRA_START_RESULT_TYPE, DEFAULT_RESULT_TYPE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_camera
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_close -> {
                finish()
            }
            R.id.ll_flash -> {
                //闪光灯
                if (imageCapture == null) return
                // Flash mode and the torch are toggled together: when the flash is off, both turn
                // on; in any other mode, both turn off. The null check above ignores taps made
                // before startCamera has built the capture use case.
                if (imageCapture?.flashMode == ImageCapture.FLASH_MODE_OFF) {
                    imageCapture?.flashMode = ImageCapture.FLASH_MODE_ON
                    camera?.cameraControl?.enableTorch(true)
                } else {
                    camera?.cameraControl?.enableTorch(false)
                    imageCapture?.flashMode = ImageCapture.FLASH_MODE_OFF
                }
            }
            R.id.take_photo_button -> {
                takePhoto()
            }
            R.id.cancel_button -> {
                retakePhoto()
            }
            R.id.confirm_button -> {
                finishWithResult()
            }
        }
    }

    /**
     * 权限请求结果回调处理
     * @param requestCode 请求码，用于识别不同的权限请求
     * @param permissions 请求的权限数组
     * @param grantResults 权限授权结果数组，每个元素对应permissions中的权限授权结果
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // Only one permission is requested, so the first grant result decides whether the
            // camera is started. An empty result array counts as not granted.
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // 权限授予，可以继续使用相机
                startCamera()
            }
        }
    }
}
