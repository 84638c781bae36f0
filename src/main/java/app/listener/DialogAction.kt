/*
 * It is a fun interface, so setButtonActions in LoadingDialog accepts plain lambdas.
 */
package app.listener

/**
 * 对话框按钮点击
 */
fun interface DialogAction {
    fun onClick()
}
