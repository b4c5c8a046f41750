// Stand-in for the listings backend, which can't be had here: serves the app's ApiInterface
// endpoints under /api/ from /backend/data.json (zones, statuses, types, about texts, properties,
// a demo account) plus in-memory accounts, favourites and contact messages, and /images/<name>.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** [sharedKey] is the key RegisterActivity.getHashedSecredKey puts before email + password. */
class Backend(private val sharedKey: String = "YOUR_SECRET_KEY") {
    private class Account(val id: Int, val email: String, val password: String, var firstName: String,
                          var lastName: String, var phone: String, val role: String, var verified: Boolean) {
        var token: String? = null
        val favorites = LinkedHashSet<Int>()
    }

    private class HttpError(val code: Int, message: String) : Exception(message)

    private val data = Backend::class.java.getResourceAsStream("/backend/data.json")!!
        .reader(Charsets.UTF_8).use { JsonParser().parse(it).asJsonObject }
    private val zones = data["zones"].asJsonArray.map { it.asJsonObject }
    private val properties = data["properties"].asJsonArray.map { it.asJsonObject }
    private val accounts = data["users"].asJsonArray.map { it.asJsonObject }.map {
        Account(it["id"].asInt, it["user_email"].asString, it["password"].asString, it["first_name"].asString,
            it["last_name"].asString, it["phone"].asString, it["role"].asString, it["verified"].asBoolean)
    }.toMutableList()
    private val codes = ConcurrentHashMap<Int, String>()
    private val contacts = CopyOnWriteArrayList<Map<String, String>>()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val lock = Any()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var host = "127.0.0.1"

    /** user_id -> verification code "mailed" at registration (live, read-only view). */
    val verificationCodes: Map<Int, String> get() = codes
    /** What POST ca/v1/contact received, as maps with keys name, phone, email, message (live view). */
    val contactMessages: List<Map<String, String>> get() = contacts
    val port: Int get() = server?.address?.port ?: error("Backend not started")
    val baseUrl: String get() = "http://$host:$port/api/"

    fun start(host: String = "127.0.0.1", port: Int = 0): Backend {
        check(server == null) { "Backend already started" }
        this.host = host
        val threads = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress(host, port), 0).apply {
            executor = threads
            createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
            start()
        }
        pool = threads
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val image = path.removePrefix("/images/").takeIf { it != path && it.matches(Regex("[\\w.-]+")) }
        val png = image?.let { Backend::class.java.getResourceAsStream("/backend/images/$it")?.use { s -> s.readBytes() } }
        if (ex.requestMethod == "GET" && png != null) return reply(ex, 200, png, "image/png")
        val (code, body) = try {
            if (!path.startsWith("/api/")) throw HttpError(404, "Not found")
            200 to synchronized(lock) { route(ex, path.removePrefix("/api/").trimEnd('/')) }
        } catch (e: HttpError) {
            e.code to message(e.message!!)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to message("Server error: $e")
        }
        reply(ex, code, gson.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
    }

    private fun reply(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun route(ex: HttpExchange, path: String): Any {
        val q = parseForm(ex.requestURI.rawQuery)
        val country = q["country"]?.uppercase()?.takeIf { data["countries"].asJsonObject.has(it) } ?: "LB"
        val m = ex.requestMethod
        val form = if (m == "POST" || m == "PUT") parseForm(ex.requestBody.readBytes().toString(Charsets.UTF_8)) else emptyMap()
        val root = "http://" + (ex.requestHeaders.getFirst("Host") ?: "$host:$port") + "/images/"
        val id = path.substringAfterLast('/')
        return when {
            m == "GET" && path == "ca/v1/zones" -> zones.filter { it["country"].asString == country }.map { zoneJson(it) }
            m == "GET" && path == "ca/v1/status" -> data["statuses"]
            m == "GET" && path == "ca/v1/types" -> data["types"]
            m == "GET" && path == "ca/v1/about" -> data["countries"].asJsonObject[country].asJsonObject["about"].asJsonObject
                .let { mapOf("image" to root + it["image"].asString, "text" to it["text"].asString) }
            m == "GET" && path == "ca/v1/properties" -> listProperties(q, country).map { propertyJson(it, root) }
            m == "GET" && path == "ca/v1/properties/$id" -> propertyJson(findProperty(id, country), root)
            m == "POST" && path == "auth/token" -> {
                val a = accounts.find { it.email.equals(form["username"]?.trim(), true) && it.password == form["password"] }
                    ?: throw HttpError(403, "Incorrect email or password.")
                if (!a.verified) throw HttpError(403, "Please verify your email address first.")
                if (a.token == null) a.token = newToken()
                userJson(a)
            }
            m == "POST" && path == "ca/v1/user/new" -> register(form)
            m == "POST" && path == "ca/v1/user/activate" -> {
                val userId = form["user_id"]?.trim()?.toIntOrNull()
                val a = accounts.find { it.id == userId }
                if (a == null || codes[a.id] == null || codes[a.id] != form["code"]?.trim())
                    throw HttpError(400, "Invalid verification code.")
                a.verified = true
                a.token = newToken()
                userJson(a)
            }
            m == "GET" && path == "ca/v1/user/data" -> userJson(auth(ex))
            m == "PUT" && path == "ca/v1/user/data" -> {
                val a = auth(ex)
                form["first_name"]?.let { a.firstName = it }
                form["last_name"]?.let { a.lastName = it }
                form["phone"]?.let { a.phone = it }
                message("Profile updated")
            }
            m == "GET" && path == "ca/v1/favorites" -> auth(ex).favorites
            m == "GET" && path == "ca/v1/favorite/$id" -> {
                val a = auth(ex)
                val propertyId = findProperty(id, null)["id"].asInt
                if (!a.favorites.remove(propertyId)) a.favorites.add(propertyId)
                mapOf("favorites" to a.favorites)
            }
            m == "POST" && path == "ca/v1/contact" -> {
                val msg = listOf("name", "phone", "email", "message").associateWith { form[it] ?: "" }
                contacts.add(msg)
                println("[backend] contact message ($country): $msg")
                emptyList<Any>()
            }
            else -> throw HttpError(404, "Not found")
        }
    }

    private fun listProperties(q: Map<String, String>, country: String): List<JsonObject> {
        fun int(name: String) = q[name]?.trim()?.toIntOrNull()
        val all = properties.filter { p ->
            fun i(k: String) = p[k].asInt
            zoneOf(p)["country"].asString == country && (int("hot") != 1 || p["hot"].asBoolean) &&
                int("max_price").let { it == null || i("price") <= it } &&
                int("min_size").let { it == null || i("size") >= it } &&
                int("max_size").let { it == null || i("size") <= it } &&
                listOf("rooms" to "bedrooms", "status" to "status", "type" to "type", "zone" to "zone")
                    .all { (query, key) -> int(query).let { it == null || i(key) == it } }
        }
        val page = int("page") ?: 1
        return if (page == -1) all else all.drop((page.coerceAtLeast(1) - 1) * 10).take(10)
    }

    private fun register(form: Map<String, String>): Any {
        val email = (form["email"] ?: form["username"] ?: "").trim()
        val password = form["password"] ?: ""
        if (email.isEmpty() || password.isEmpty()) throw HttpError(400, "Email and password are required.")
        if (form["cs"]?.lowercase() != md5(sharedKey + email + password)) throw HttpError(403, "Invalid request signature.")
        if (accounts.any { it.email.equals(email, true) }) throw HttpError(400, "An account with $email already exists.")
        val a = Account((accounts.maxOfOrNull { it.id } ?: 0) + 1, email, password, form["first_name"] ?: "",
            form["last_name"] ?: "", form["phone"] ?: "", "subscriber", false)
        accounts.add(a)
        val code = String.format("%06d", random.nextInt(1_000_000))
        codes[a.id] = code
        println("[backend] mail to $email: your verification code is $code (user_id ${a.id})")
        return mapOf("user_id" to a.id, "message" to "We sent a verification code to $email")
    }

    private fun auth(ex: HttpExchange): Account {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        return accounts.find { it.token != null && it.token == token } ?: throw HttpError(401, "Invalid or missing token.")
    }

    private fun findProperty(id: String, country: String?) = properties.find {
        it["id"].asString == id && (country == null || zoneOf(it)["country"].asString == country)
    } ?: throw HttpError(404, "Property not found")

    private fun zoneOf(p: JsonObject) = zones.first { it["id"].asInt == p["zone"].asInt }

    private fun zoneJson(z: JsonObject) = mapOf("id" to z["id"].asInt, "name" to z["name"].asString,
        "count" to properties.count { it["zone"].asInt == z["id"].asInt }, "lng" to z["lng"].asString,
        "lat" to z["lat"].asString, "hide_on_map" to z["hide_on_map"].asBoolean)

    private fun idName(kind: String, id: Int) = data[kind].asJsonArray.first { it.asJsonObject["id"].asInt == id }

    /** [root] is the absolute images URL ("http://host:port/images/"); the data file holds bare file names. */
    private fun propertyJson(p: JsonObject, root: String): Map<String, Any> {
        fun media(name: String) = mapOf("type" to "image", "url" to root + name, "thumb" to root + name)
        fun s(k: String) = p[k].asString
        val zone = zoneOf(p)
        return mapOf("id" to p["id"].asInt, "name" to s("name"),
            "slug" to s("name").lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-'),
            "excerpt" to s("excerpt"),
            "description" to (p["description"]?.asString ?: "${s("excerpt")} ${s("size")} m², bedrooms: ${s("bedrooms")}, " +
                "bathrooms: ${s("bathrooms")}, level ${s("level")}, ${zone["name"].asString}."),
            "size" to p["size"].asInt, "price" to p["price"].asInt, "bedrooms" to p["bedrooms"].asInt,
            "bathrooms" to p["bathrooms"].asInt, "level" to s("level"),
            "reference" to "CA-${zone["country"].asString}-%04d".format(p["id"].asInt),
            "image" to media(s("image")), "status" to idName("statuses", p["status"].asInt),
            "type" to idName("types", p["type"].asInt), "zone" to zoneJson(zone),
            "amenities" to p["amenities"].asJsonObject.entrySet().map { mapOf("name" to it.key, "value" to it.value.asBoolean) },
            "gallery" to p["gallery"].asJsonArray.map { media(it.asString) },
            "highlight" to p["highlight"].asBoolean, "hot" to p["hot"].asBoolean, "payment" to p["payment"].asInt)
    }

    private fun userJson(a: Account) = mapOf("first_name" to a.firstName, "last_name" to a.lastName, "phone" to a.phone,
        "token" to (a.token ?: ""), "user_email" to a.email, "role" to a.role)

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")

    private fun message(text: String) = mapOf("message" to text)

    companion object {
        fun md5(s: String): String =
            String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))))

        /** Parses "a=1&b=x+y" (query strings and form bodies), URL-decoding names and values as UTF-8. */
        fun parseForm(s: String?): Map<String, String> = (s ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }
}

/** Usage: java backend.BackendKt [port]; serves on 127.0.0.1 (port 8080 by default) until killed. */
fun main(args: Array<String>) {
    val backend = Backend().start("127.0.0.1", args.getOrNull(0)?.toInt() ?: 8080)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println(backend.baseUrl)
    Thread.currentThread().join()
}
