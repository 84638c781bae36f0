/*
 * Holds the version string as a compile-time constant.
 */
package http

object SdkVersion {
    const val VERSION = "4.9.0"
}
