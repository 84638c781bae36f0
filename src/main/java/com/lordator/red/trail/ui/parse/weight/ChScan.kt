/*
 * Holds a barcode field. An image path is decoded off the main thread and the decoded text is
 * shown in the content label. The image is then uploaded, so that code holds the path returned by
 * the upload. The thumbnail is tagged with its path so a tap can open it in a video or photo
 * viewer, while the scan button hands this view to parseListener. getValue reports the label text
 * together with code, and isValueEditable checks that both are present or both are absent.
 */
package com.lordator.red.trail.ui.parse.weight

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import io.reactivex.disposables.Disposable
import app.callback2.FileTransferListener
import app.callback2.throttleClick
import app.common.DensityUtils
import app.common.ToastUtils
import app.common.UrlUtils
import app.common2.ColumnValue
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.camera.activity.VideoPlayerActivity
import com.lordator.red.trail.ui.parse.activity.PhotoViewActivity
import com.lordator.red.trail.ui.parse.base.BaseView
import com.bumptech.glide.Glide
import scanner.CodeParser
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("ViewConstructor")
class ChScan(context: Context) : BaseView(context), View.OnClickListener {
    private var imageView: ImageView? = null
    private var scanButton: ImageView? = null
    /**
     * Set from the upload or from setValue's inputImg, and cleared whenever decoding or uploading
     * fails.
     */
    private var code: String? = null
    override fun getLayoutId(): Int
        = R.layout.view_layout_scan

    override fun initViews() {}
    override fun bindViews(v: View) {
        tvTitle = v.findViewById(com.lordator.anesthesia.R.id.tv_title)
        tvContent = v.findViewById(com.lordator.anesthesia.R.id.tv_value)
        imageView = v.findViewById(com.lordator.anesthesia.R.id.img)
        scanButton = v.findViewById(R.id.im_scan)
    }

    /**
     * The loading indicator is shown here and hidden in both onNext and onError. Decoding runs on
     * the io scheduler and results arrive on the main thread.
     */
    fun decodeBarcode(path: String?, isCheckOriginal: Boolean) {
        parseListener?.showLoading()
        Observable.create(BarcodeDecoder(path)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(s: String) {
                    parseListener?.hideLoading()
                    tvContent?.text = s
                    if (s.isEmpty()) {
                        code = null
                        ToastUtils.show("没有识别到有效的条码")
                        return
                    }
                    // The image is uploaded and displayed only after a non-empty result, and code
                    // is replaced once the upload reports its path.
                    parseFile(path, isCheckOriginal)
                    loadImage(path)
                }

                // BarcodeDecoder signals a missing or empty result through onError, so this branch
                // clears both the label and code.
                override fun onError(e: Throwable) {
                    parseListener?.hideLoading()
                    tvContent?.text = ""
                    code = null
                    ToastUtils.show("没有识别到有效的条码")
                }

                override fun onComplete() {}
            })
    }


    private fun loadImage(imgPath: String?) {
        // An empty path hides the image view instead of showing the error drawable.
        if (imgPath.isNullOrEmpty()) {
            imageView?.visibility = GONE
            return
        }
        imageView?.visibility = VISIBLE
        // Remote paths load their thumbnail URL, and local paths load directly.
        Glide.with(context).load(if (imgPath.startsWith("http")) UrlUtils.toThumbnailUrl(imgPath) else imgPath)
            .error(R.drawable.addimage).into(imageView!!)
        // The tag keeps the full path, not the thumbnail, for openMedia.
        imageView?.setTag(R.id.im_img, imgPath)
    }

    private fun parseFile(pathToUpload: String?, isCheckOriginal: Boolean) {
        parseDataListener?.uploadFile(pathToUpload, isCheckOriginal, object : FileTransferListener {
            override fun onPathReady(path: String) {
                code = path
            }

            // A failed upload clears code so stale data is not submitted.
            override fun onError(message: String?) {
                code = null
                message?.let { ToastUtils.show(it) }
            }


            override fun onProgress(progress: Int) {}
        })
    }


    /**
     * The trimmed label text is passed ahead of code.
     */
    override fun getValue(): ColumnValue {
        val viewColumn = viewColumn
        return ColumnValue(viewColumn?.fieldId,
                viewColumn?.fieldName,
                viewColumn?.enName,
                viewColumn?.columnName,
                viewColumn?.isRequired ?: 0,
                viewColumn?.fieldInputType ?: 0,

                if (tvContent == null) "" else tvContent?.text.toString().trim(),
                code,
                "",
                "",
                ArrayList())
    }

    override fun initClickListener() {
        super.initClickListener()
        scanButton?.throttleClick(this)
        imageView?.throttleClick(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.im_scan -> parseListener?.onScanClick(this)
            com.lordator.anesthesia.R.id.img -> openMedia(v)
        }
    }

    private fun openMedia(v: View) {
        // Without the tag that loadImage sets, a tap does nothing.
        val o = v.getTag(R.id.im_img) ?: return
        if (o !is String) return
        val objs = ArrayList<String>()
        objs.add(o)
        // Videos open in the player; anything else opens the photo viewer at index 0 of a one-item
        // list.
        if (DensityUtils.isVideo(o)) {
            VideoPlayerActivity.start(this.context, o)
        } else {
            PhotoViewActivity.start(this.context, 0, objs)
        }
    }

    override fun setValue(columnValue: ColumnValue) {
        // An empty inputImg hides the image through loadImage. The label keeps its old text unless
        // inputValue is non-empty.
        code = columnValue.inputImg
        loadImage(code)
        columnValue.inputValue?.takeIf { it.isNotEmpty() }?.let {
            tvContent?.text = it
        }
    }

    /**
     * Returns true when text and code are both empty or both set. Returns false when only one is
     * present, e.g. decoded text whose upload has not yet reported a path.
     */
    override fun isValueEditable(): Boolean {
        val value = if (tvContent == null) "" else tvContent?.text.toString().trim()
        if (value.isEmpty()) {
            if (code.isNullOrEmpty()) {
                return true
            }
        }
        if (value.isNotEmpty()) {
            if (!code.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Emits only a non-empty result. Exceptions are printed and, like a null or empty result, end
     * in onError.
     */
    class BarcodeDecoder(private val path: String?) : ObservableOnSubscribe<String> {
        override fun subscribe(e: ObservableEmitter<String>) {
            var result: String? = null
            try {
                result = CodeParser.getInstance().decode(path)
                // Second decoding attempt when the first finds nothing
                if (result == null) {
                    result = CodeParser.getInstance().decodeFallback(path)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            if (!result.isNullOrEmpty()) {
                e.onNext(result)
            } else {
                e.onError(Throwable("解析失败"))
            }
        }
    }
}
