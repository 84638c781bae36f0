package app.state

abstract class CheckableState() : IntHolder() {
    /**
     * Unlike value, this flag is written out when the object is serialized.
     */
    var isChecked: Boolean = false
}
