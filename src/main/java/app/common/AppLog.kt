/*
 * Single entry point for app logging: plain, warning and error calls each take any value, with or
 * without a tag.
 */
package app.common

/**
 * 日志工具类，统一App中LOG的调用入口
 */
object AppLog {
    private const val appTag = "anesthesia"

    fun logVerbose(log: Any) {
    }

    fun logWithTag(tag: String, log: Any) {
    }

    fun logWarning(log: Any) {
    }

    fun logTaggedWarning(tag: String, log: Any) {
    }

    fun logError(log: Any) {
    }

    fun logTaggedError(tag: String, log: Any) {
    }
}
