/*
 * Stand-in for the app's backend server (not part of the app): small JSON helpers over Gson's
 * tree model, which the stand-in uses for its in-memory records and its answers.
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** Any Kotlin value (String, Number, Boolean, Map, List, JsonElement, null) as a JSON tree. */
internal fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject().also { o -> value.forEach { (k, v) -> o.add(k.toString(), toJson(v)) } }
    is Iterable<*> -> JsonArray().also { a -> value.forEach { a.add(toJson(it)) } }
    is Array<*> -> JsonArray().also { a -> value.forEach { a.add(toJson(it)) } }
    else -> gson.toJsonTree(value)
}

internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject().also { o -> pairs.forEach { (k, v) -> o.add(k, toJson(v)) } }

internal fun arr(items: Iterable<Any?>): JsonArray = toJson(items) as JsonArray

internal fun parseJson(text: String?): JsonElement? =
    if (text.isNullOrBlank()) null else runCatching { JsonParser.parseString(text) }.getOrNull()

internal fun JsonObject.put(key: String, value: Any?): JsonObject {
    add(key, toJson(value))
    return this
}

/** The value under key as text; null when missing or JSON null. Numbers and booleans read as text. */
internal fun JsonObject.s(key: String): String? {
    val e = get(key) ?: return null
    return when {
        e.isJsonNull -> null
        e.isJsonPrimitive -> e.asString
        else -> e.toString()
    }
}

internal fun JsonObject.i(key: String, default: Int = 0): Int {
    val e = get(key) ?: return default
    if (!e.isJsonPrimitive) return default
    return runCatching { e.asInt }.getOrElse { e.asString.toIntOrNull() ?: default }
}

internal fun JsonObject.o(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

/** The array under key, created (and stored) when missing. */
internal fun JsonObject.a(key: String): JsonArray {
    val e = get(key)
    if (e != null && e.isJsonArray) return e.asJsonArray
    return JsonArray().also { add(key, it) }
}

/** The object under key, created (and stored) when missing. */
internal fun JsonObject.child(key: String): JsonObject =
    o(key) ?: JsonObject().also { add(key, it) }

internal fun JsonArray.objs(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

internal fun JsonArray.strings(): List<String> = filter { it.isJsonPrimitive }.map { it.asString }

internal fun JsonObject.copy(): JsonObject = deepCopy()

/** A copy of this object holding only the given keys (those present). */
internal fun JsonObject.pick(vararg keys: String): JsonObject =
    JsonObject().also { o -> keys.forEach { k -> get(k)?.let { o.add(k, it.deepCopy()) } } }
