package app.state

abstract class CheckableState() : IntHolder() {
    /**
     * Unlike itemType, this flag is written out when the object is serialized.
     */
    var isChecked: Boolean = false
}
