package app.common2

import app.state.IntHolder

class Message2 : IntHolder() {
    /**
     * Reads as 0 until setType is called.
     */
    private var Type: Int = 0
    private var Msg: String? = null


    fun getMsg(): String? {
        return this.Msg
    }

    fun getType(): Int {
        return this.Type
    }


    fun setMsg(str: String?) {
        this.Msg = str
    }

    fun setType(i: Int) {
        this.Type = i
    }
}
