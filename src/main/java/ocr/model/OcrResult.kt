package ocr.model

import app.model3.ApiResponse
import app.state.IntHolder

/**
 * 通用文字识别（ocr/general）的返回：code 为 0 时 data.items 是识别出的各行文字。
 */
class OcrResult : ApiResponse<OcrResult.Data>() {

    class Data : IntHolder() {
        var items: List<Item>? = null
    }

    class Item : IntHolder() {
        var itemstring: String? = null
    }
}
