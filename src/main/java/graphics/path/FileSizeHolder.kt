package graphics.path

import app.state.IntHolder

class FileSizeHolder : IntHolder() {
    /**
     * Stays null until assigned; the nested value starts at 0.
     */
    var FileSize: FileSizeHolder.SizeValue? = null

    class SizeValue : IntHolder() {
        var value: Long = 0
    }
}
