/*
 * Delivers the four fields read from an identity card, each of them nullable, or an error message.
 */
package app.callback2

/**
 * 身份证读取回调
 */
interface IdCardListener {

    fun onIdCardRead(
        name: String?,
        idNumber: String?,
        ethnicity: String?,
        address: String?
    )

    fun onError(message: String?)
}
