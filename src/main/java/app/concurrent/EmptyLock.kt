/*
 * Wraps one value, locked, which toString renders as Empty[value].
 */
package app.concurrent

internal class EmptyLock(@JvmField val locked: Any) {
    override fun toString(): String = "Empty[$locked]"
}
