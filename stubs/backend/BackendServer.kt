/*
 * Stand-in for the app's backend server (the real one is not part of the app and cannot be had).
 * A small HTTP/JSON server on 127.0.0.1 that keeps its data in memory, seeded from
 * stubs/backend/seed.json, and answers the endpoints of app.api.ApiService that the app calls,
 * in the JSON shapes of the app's models. The app reaches it through its own base-URL setting.
 *
 * Run alone: java -cp <app classes + kotlin-stdlib + gson> backend.BackendServer [port] [seed.json]
 */
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class BackendServer @JvmOverloads constructor(seedFile: File? = null) {

    /** Everything the server knows; answers are computed from it. */
    val state: BackendState = BackendState.load(seedFile)

    private val router = Router()
    private var server: HttpServer? = null

    init {
        router.accountRoutes(state)
        router.patientRoutes(state)
        router.visitRoutes(state)
        router.queryRoutes(state)
        router.followRoutes(state)
        router.miscRoutes(state)
        router.ocrProviderRoutes()
    }

    /** The bound port; 0 until started. */
    val port: Int get() = server?.address?.port ?: 0

    /** The base URL the app's base-URL setting should hold, e.g. http://127.0.0.1:8080/ */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Starts on 127.0.0.1 at the given port (0 = any free port). */
    @JvmOverloads
    fun start(port: Int = 0): BackendServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.executor = Executors.newFixedThreadPool(4)
        s.start()
        server = s
        state.baseUrl = baseUrl
        return this
    }

    fun stop() {
        val s = server ?: return
        s.stop(0)
        (s.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val request = Request.read(exchange)
            val found = router.find(request.method, request.path)
            if (found == null) {
                Reply.text(404, "no such endpoint: ${request.method} ${request.path}")
            } else {
                request.pathParams = found.second
                synchronized(state) { found.first(request) }
            }
        } catch (e: Exception) {
            Reply.json(envelope(0, "服务器内部错误: ${e.message}", null), 500)
        }
        val headers = exchange.responseHeaders
        headers.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    companion object {
        /** Runs the stand-in alone: args = [port (default 8080)] [seed file]. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
            val seed = args.getOrNull(1)?.let { File(it) }
            val server = BackendServer(seed).start(port)
            println("backend stand-in listening on ${server.baseUrl}")
        }
    }
}

/** One HTTP request, with its parameters from the query, a form body, a JSON body and multipart parts. */
class Request(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val json: JsonElement?,
    val parts: List<Part>,
    val headers: Map<String, String>
) {
    class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

    var pathParams: Map<String, String> = emptyMap()

    /**
     * A parameter by name, looked up without regard to case (as the server's model binding does):
     * path, then form, then JSON body, then query, then text parts. Blank values read as null.
     */
    fun p(name: String): String? {
        val v = find(pathParams, name) ?: find(form, name) ?: jsonValue(name) ?: find(query, name)
            ?: parts.firstOrNull { it.fileName == null && it.name.equals(name, true) }?.let { String(it.bytes, Charsets.UTF_8) }
        return v?.takeIf { it.isNotBlank() && it != "null" }
    }

    fun int(name: String, default: Int = 0): Int = p(name)?.toIntOrNull() ?: default

    /** A JSON body value (object or array) by name, without regard to case. */
    fun jsonField(name: String): JsonElement? {
        val o = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        return o.entrySet().firstOrNull { it.key.equals(name, true) }?.value
    }

    private fun jsonValue(name: String): String? {
        val e = jsonField(name) ?: return null
        return when {
            e.isJsonNull -> null
            e.isJsonPrimitive -> e.asString
            e.isJsonArray -> e.asJsonArray.joinToString(",") { if (it.isJsonPrimitive) it.asString else it.toString() }
            else -> e.toString()
        }
    }

    private fun find(map: Map<String, String>, name: String): String? =
        map[name] ?: map.entries.firstOrNull { it.key.equals(name, true) }?.value

    fun filePart(): Part? = parts.firstOrNull { it.fileName != null }

    companion object {
        fun read(exchange: HttpExchange): Request {
            val uri = exchange.requestURI
            val path = uri.rawPath.trim('/').split('/').joinToString("/") { decode(it) }
            val query = parseForm(uri.rawQuery)
            val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            val body = exchange.requestBody.use { it.readBytes() }
            var form: Map<String, String> = emptyMap()
            var json: JsonElement? = null
            var parts: List<Part> = emptyList()
            when {
                type.startsWith("application/x-www-form-urlencoded") -> form = parseForm(String(body, Charsets.UTF_8))
                type.startsWith("multipart/") -> parts = parseMultipart(body, type)
                body.isNotEmpty() -> json = parseJson(String(body, Charsets.UTF_8))
            }
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.firstOrNull().orEmpty() }
            return Request(exchange.requestMethod.uppercase(), path, query, form, json, parts, headers)
        }

        private fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

        fun parseForm(raw: String?): Map<String, String> {
            if (raw.isNullOrEmpty()) return emptyMap()
            val map = LinkedHashMap<String, String>()
            for (pair in raw.split('&')) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
                val v = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
                map[k] = v
            }
            return map
        }

        private fun parseMultipart(body: ByteArray, type: String): List<Part> {
            val boundary = type.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyList()
            val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
            val result = ArrayList<Part>()
            var start = indexOf(body, delimiter, 0)
            while (start >= 0) {
                val partStart = start + delimiter.size
                if (partStart + 2 <= body.size && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
                val next = indexOf(body, delimiter, partStart)
                if (next < 0) break
                val chunk = body.copyOfRange(partStart, next)
                val headerEnd = indexOf(chunk, "\r\n\r\n".toByteArray(), 0)
                if (headerEnd >= 0) {
                    val headerText = String(chunk, 0, headerEnd, Charsets.UTF_8)
                    var content = chunk.copyOfRange(headerEnd + 4, chunk.size)
                    if (content.size >= 2 && content[content.size - 2] == '\r'.code.toByte()) {
                        content = content.copyOfRange(0, content.size - 2)
                    }
                    val disposition = headerText.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
                    val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty()
                    val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
                    val contentType = headerText.lines().firstOrNull { it.startsWith("Content-Type", true) }
                        ?.substringAfter(':')?.trim()
                    result.add(Part(name, fileName, contentType, content))
                }
                start = next
            }
            return result
        }

        private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - pattern.size) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

class Reply(val status: Int, val contentType: String, val body: ByteArray) {
    companion object {
        fun json(element: JsonElement, status: Int = 200) =
            Reply(status, "application/json; charset=utf-8", gson.toJson(element).toByteArray(Charsets.UTF_8))

        fun text(status: Int, text: String) = Reply(status, "text/plain; charset=utf-8", text.toByteArray(Charsets.UTF_8))
    }
}

/**
 * The response envelope all the app's wrappers read (app.model3.ApiResponse and its aliases):
 * result 1 = success, 10 = logged out, other values = failure with msg; code mirrors it (200 on
 * success), message repeats msg.
 */
internal fun envelope(result: Int, msg: String?, data: Any?): JsonObject = obj(
    "code" to if (result == 1) 200 else result,
    "result" to result,
    "msg" to msg,
    "message" to msg,
    "data" to data
)

internal fun ok(data: Any? = null, msg: String = "操作成功"): Reply = Reply.json(envelope(1, msg, data))

internal fun fail(msg: String, result: Int = 0, data: Any? = null): Reply = Reply.json(envelope(result, msg, data))

/** Routes by method and path template; literal segments match without regard to case. */
class Router {
    private class Route(val method: String, val segments: List<String>, val handler: (Request) -> Reply)

    private val routes = ArrayList<Route>()

    fun get(path: String, handler: (Request) -> Reply) = add("GET", path, handler)
    fun post(path: String, handler: (Request) -> Reply) = add("POST", path, handler)

    private fun add(method: String, path: String, handler: (Request) -> Reply) {
        routes.add(Route(method, path.trim('/').split('/'), handler))
    }

    /** The handler and path parameters for a request; literal routes win over templated ones. */
    fun find(method: String, path: String): Pair<(Request) -> Reply, Map<String, String>>? {
        val segments = path.trim('/').split('/')
        val candidates = routes.filter { it.method == method && it.segments.size == segments.size }
        for (literalOnly in listOf(true, false)) {
            for (route in candidates) {
                if (literalOnly && route.segments.any { it.startsWith("{") }) continue
                val params = HashMap<String, String>()
                var matched = true
                for ((template, actual) in route.segments.zip(segments)) {
                    if (template.startsWith("{") && template.endsWith("}")) {
                        params[template.substring(1, template.length - 1)] = actual
                    } else if (!template.equals(actual, ignoreCase = true)) {
                        matched = false
                        break
                    }
                }
                if (matched) return route.handler to params
            }
        }
        return null
    }
}
