/*
 * Stand-in for the newsletter service, on 127.0.0.1: keeps the subscribed addresses in memory.
 * POST subscribers {"email"} subscribes (400 for an address that is not an e-mail), POST
 * subscribers/unregister {"email"} unsubscribes (404 if not subscribed).
 */
package host.newsletter

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class NewsletterServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gson = Gson()
    val subscribers: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        server.createContext("/api/subscribers") { exchange -> handle(exchange) }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path.endsWith("/unregister") -> {
                val email = readEmail(exchange)
                if (email != null && subscribers.remove(email)) reply(exchange, 200, "unsubscribed")
                else reply(exchange, 404, "not subscribed")
            }
            else -> {
                val email = readEmail(exchange)
                if (email == null || !EMAIL.matches(email)) reply(exchange, 400, "invalid email")
                else { subscribers.add(email); reply(exchange, 201, "subscribed") }
            }
        }
    }

    private fun readEmail(exchange: HttpExchange): String? = runCatching {
        gson.fromJson(exchange.requestBody.readBytes().toString(Charsets.UTF_8), JsonObject::class.java).get("email").asString
    }.getOrNull()

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}
