/*
 * Stand-in for the two outside OCR providers the app calls (not the app's backend, not part of the
 * app): general OCR (ocr/general, header_ocr_cent) and advanced OCR (ocrservice/advanced,
 * header_ocr_ali). Recognising text in a picture is what no served package does here, so this
 * stand-in only reads the picture it is sent and answers, in each provider's shape, that it found
 * no text in it; a request without a readable picture is refused.
 */
package backend

import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO

/** The picture sent as base64 (the app's line breaks included), or null when it is not an image. */
private fun picture(base64: String?) = try {
    ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(base64.orEmpty())))
} catch (e: Exception) {
    null
}

internal fun Router.ocrProviderRoutes() {

    post("ocr/general") { r ->
        val image = picture(r.p("image"))
            ?: return@post Reply.json(obj("code" to 1, "msg" to "image is empty or not a picture", "data" to null))
        Reply.json(obj("code" to 0, "msg" to "ok", "data" to obj("items" to emptyList<Any>(), "width" to image.width, "height" to image.height)))
    }

    post("ocrservice/advanced") { r ->
        val image = picture(r.p("img"))
            ?: return@post Reply.json(obj("code" to "InvalidImage", "message" to "img is empty or not a picture"), 400)
        Reply.json(obj("content" to "", "width" to image.width, "height" to image.height, "prism_wordsInfo" to emptyList<Any>()))
    }
}
