/*
 * Shared by submitData, saveMedicines and saveRoleData in ParseDataListener.
 */
package app.listener

/**
 * 随机号、用药等提交的结果。
 */
interface RandomCallback {
    fun onSuccess(value: String?, isShowBtn: Boolean)

    /**
     * 服务端返回非成功的 result
     */
    fun onCodeResult(code: Int, message: String?)
}
