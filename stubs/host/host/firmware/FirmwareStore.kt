/*
 * Stand-in for the firmware storage bucket, on 127.0.0.1: serves objects path-style
 * (/<bucket>/<key>) from its own folder, where publish puts each image as
 * devices/<type>/<version>/ota with its format beside it. devices/<type>/current-version/ names the
 * highest version there: its meta_data is computed as {"version", "firmware": {"format"}} and its
 * ota is that version's image. Anything else is 404.
 */
package host.firmware

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

class FirmwareStore(private val bucket: String = "com.bramevel.bt-fw-server") : AutoCloseable {
    private val root: File = Files.createTempDirectory("firmware-store").toFile()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun publish(type: String, version: String, format: String, image: ByteArray) {
        val dir = File(root, "devices/$type/$version").apply { mkdirs() }
        File(dir, "ota").writeBytes(image)
        File(dir, "format").writeText(format)
    }

    private fun handle(exchange: HttpExchange) {
        val parts = exchange.requestURI.path.trim('/').split("/")
        // bucket / devices / type / current-version / (meta_data | ota)
        val current = if (parts.size == 5 && parts[0] == bucket && parts[1] == "devices" && parts[3] == "current-version")
            currentVersion(parts[2]) else null
        when {
            current == null -> reply(exchange, 404, "no such key".toByteArray())
            parts[4] == "meta_data" -> reply(exchange, 200, Gson().toJson(
                mapOf("version" to current.name, "firmware" to mapOf("format" to File(current, "format").readText()))
            ).toByteArray())
            parts[4] == "ota" -> reply(exchange, 200, File(current, "ota").readBytes())
            else -> reply(exchange, 404, "no such key".toByteArray())
        }
    }

    private fun currentVersion(type: String): File? =
        File(root, "devices/$type").listFiles()?.maxWithOrNull(compareBy<File> { 0 }.thenComparator { a, b -> compareVersions(a.name, b.name) })

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() {
        server.stop(0)
        root.deleteRecursively()
    }
}
