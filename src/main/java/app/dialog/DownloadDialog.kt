/*
 * Shows download progress in a non-cancelable dialog: a progress bar plus text for bytes received,
 * total bytes and percent. Callers push values through setMax, setProgress or complete, which
 * write to the bar and post message 0 to a main-looper Handler. The handler then reads the bar's
 * max and progress and refreshes the texts. The views and the handler exist only after onCreate,
 * so calls made before then have no effect.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ProgressBar
import android.widget.TextView
import com.bigkoo.pickerview.R
import java.text.DecimalFormat

class DownloadDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var percentText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var totalText: TextView? = null
    private var soFarText: TextView? = null

    private var handler: Handler? = null

    private fun initViews() {
        percentText = findViewById(com.lordator.red.trail.R.id.tv_pro)
        progressBar = findViewById(com.lordator.red.trail.R.id.pro_value)
        soFarText = findViewById(com.lordator.red.trail.R.id.tv_soFarBytes)
        totalText = findViewById(com.lordator.red.trail.R.id.tv_totalBytes)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lordator.red.trail.R.layout.layout_download_dialog)
        initViews()
        handler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if(progressBar ==null){
                    return
                }
                // Values are read from the bar when the message is handled, so several updates
                // folded into one message still show the latest numbers. A max of 0 skips the
                // refresh, which avoids dividing by zero.
                val max: Int = progressBar!!.max
                val progress: Int = progressBar!!.progress
                if (max == 0) {
                    return
                }
                val totalBytesString: String = formatSize(max.toLong())
                totalText?.text = totalBytesString
                val soFarByte: String = formatSize(progress.toLong())
                soFarText?.text = soFarByte
                // Example: progress 50 of max 200 gives 0.25 * 100 = 25, shown as 25%.
                val num: Int = (progress.toFloat() / max * 100).toInt()
                percentText?.text = "$num%"
            }

        }
        setCancelable(false)
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing queued messages and dropping the handler stops later progress calls from
        // scheduling refreshes.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    fun setMax(max: Int) {
        progressBar?.max =max
        scheduleUpdate()

    }

    fun setProgress(value: Int) {
        progressBar?.progress=value
        scheduleUpdate()
    }

    fun complete() {
        if (progressBar == null) {
            return
        }
        progressBar?.let {it.progress = it.max }
        scheduleUpdate()
    }

    private fun scheduleUpdate() {
        // Posts only when no message 0 is already queued, so a burst of progress calls causes a
        // single refresh.
        if (handler != null && !handler!!.hasMessages(0)) {
            if (handler != null) {
                handler!!.sendEmptyMessage(0)
            }
        }
    }

    companion object {

        fun formatSize(size: Long): String {
            val df = DecimalFormat("#.00")
            var fileSizeString = ""
            val sizeKB = size.toFloat() / 1024
            val sizeMB = size.toFloat() / (1024 * 1024)
            val sizeGB = size.toFloat() / (1024 * 1024 * 1024)
            // Picks the largest unit whose value is at least 1 and formats it with two decimals.
            // For example, 512 gives 512B, 1536 gives 1.50KB and 1048576 gives 1.00MB. The decimal
            // separator follows the default locale.
            if (size < 1024) {
                fileSizeString = size.toString() + "B"
            } else if (sizeKB >= 1 && sizeKB < 1024) {
                fileSizeString = df.format(sizeKB) + "KB"
            } else if (sizeMB >= 1 && sizeMB < 1024) {
                fileSizeString = df.format(sizeMB) + "MB"
            } else if (sizeGB >= 1) {
                fileSizeString = df.format(sizeGB) + "GB"
            }
            return fileSizeString
        }
    }
}
