/*
 * Stand-in for the music service's Web API, on 127.0.0.1 (base URL .../v1/): serves one user's
 * library of generated playlists, saved albums and followed artists, paged as the client asks
 * (limit/offset, or limit/after for artists), and the user's profile. Every request must carry
 * "Authorization: Bearer <token>" with the token it was built with; any other gets 401.
 */
package host.spotify

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class SpotifyWebApiServer(
    private val token: String,
    private val displayName: String,
    playlistCount: Int,
    albumCount: Int,
    artistCount: Int,
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gson = Gson()
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v1/"

    private fun images(id: String) = listOf(mapOf("height" to 64, "width" to 64, "url" to "http://127.0.0.1/img/$id"))
    private fun artist(i: Int) = mapOf("id" to "ar$i", "name" to "Artist $i", "uri" to "spotify:artist:ar$i", "images" to images("ar$i"))

    val playlists = (1..playlistCount).map {
        mapOf("id" to "pl$it", "name" to "Playlist $it", "uri" to "spotify:playlist:pl$it", "images" to images("pl$it"),
            "tracks" to mapOf("total" to it * 3))
    }
    val albums = (1..albumCount).map {
        mapOf("album" to mapOf("id" to "al$it", "name" to "Album $it", "uri" to "spotify:album:al$it", "images" to images("al$it"),
            "artists" to listOf(artist(it), artist(it + 1)).map { a -> mapOf("id" to a["id"], "name" to a["name"], "uri" to a["uri"], "images" to a["images"]) }))
    }
    val artists = (1..artistCount).map { artist(it) }

    init {
        server.createContext("/v1/") { exchange -> handle(exchange) }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v1/")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        requests.add("$path?${exchange.requestURI.rawQuery.orEmpty()}")
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") {
            return reply(exchange, 401, mapOf("error" to mapOf("status" to 401, "message" to "Invalid access token")))
        }
        val limit = query["limit"]?.toIntOrNull() ?: 20
        val offset = query["offset"]?.toIntOrNull() ?: 0
        when (path) {
            "me" -> reply(exchange, 200, mapOf("display_name" to displayName))
            "me/playlists" -> reply(exchange, 200, page(playlists, offset, limit))
            "me/albums" -> reply(exchange, 200, page(albums, offset, limit))
            "me/following" -> {
                if (query["type"] != "artist") return reply(exchange, 400, mapOf("error" to "type must be artist"))
                val start = query["after"]?.let { after -> artists.indexOfFirst { it["id"] == after } + 1 } ?: 0
                val items = artists.drop(start).take(limit)
                reply(exchange, 200, mapOf("artists" to mapOf("items" to items, "total" to artists.size,
                    "cursors" to mapOf("after" to items.lastOrNull()?.get("id")))))
            }
            else -> reply(exchange, 404, mapOf("error" to "no such endpoint: $path"))
        }
    }

    private fun page(all: List<Any>, offset: Int, limit: Int) =
        mapOf("items" to all.drop(offset).take(limit), "offset" to offset, "limit" to limit, "total" to all.size)

    private fun reply(exchange: HttpExchange, code: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
