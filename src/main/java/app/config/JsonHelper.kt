/*
 * Holds one Gson, created with the single companion instance and reused by every conversion. Each
 * method has its own empty result. listToJson returns an empty string for a null or empty list.
 * toJsonNullable returns null for those cases. toJsonSafe returns an empty string for null input
 * and null when serialization throws. fromJson2 returns null on empty input, a missing class or a
 * parse error.
 */
package app.config

import com.google.gson.Gson

/**
 * json处理
 */
class JsonHelper private constructor() {
    @JvmField
    val gson = Gson()

    // 对象转json
    fun listToJson(baseBean: List<*>?): String {
        if (baseBean == null || baseBean.isEmpty()) {
            return ""
        }
        return getGson().toJson(baseBean)
    }

    // 对象转json
    fun <T> toJsonSafe(baseBean: T): String? {
        if (baseBean == null) {
            return ""
        }
        // runCatching turns any serialization exception into a null result instead of letting it
        // propagate.
        return runCatching {
            getGson().toJson(baseBean)
        }.getOrNull()
    }

    // 对象转json
    fun <T> toJsonNullable(baseBean: List<T>?): String? {
        if (baseBean == null || baseBean.isEmpty()) {
            return null
        }
        return getGson().toJson(baseBean)
    }

    // json转对象
    fun <T> fromJson2(str: String?, clazz: Class<T>?): T? {
        if (str.isNullOrEmpty() || clazz == null) {
            return null
        }
        // A parse failure is printed and reported as null, so callers cannot tell bad JSON apart
        // from empty input.
        return try {
            getGson().fromJson<T>(str, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getGson(): Gson {
        // One Gson is created with the helper and reused after that.
        return gson
    }

    companion object {
        @JvmField
        val instance = JsonHelper()

        fun getInstance(): JsonHelper {
            return instance
        }
    }
}
