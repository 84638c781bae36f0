/*
 * Plain constants with ordinals 0, 1 and 2 in the order declared.
 */
package app.common

/**
 * Where a file is uploaded: Ali OSS, the app's own server, or Tencent COS. A failed upload moves on
 * to the next route.
 */
enum class PushFileRouteType {
    PUSH_FILE_TO_ALI,
    PUSH_FILE_TO_NET,
    PUSH_FILE_TO_TEN
}
