/*
 * Sends HttpRequestFactory requests to a local HTTPS server whose handler echoes the raw query and
 * the X-Key header, joined by a bar. Before each test, the JDK's keytool generates a self-signed
 * key into a temporary PKCS12 store. A single SSLContext built from that key both serves the
 * server and becomes the default HttpsURLConnection socket factory, so the client trusts the
 * certificate it is served. After each test, the server stops and the earlier default factory is
 * restored.
 */
package app.http

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class HttpRequestTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: HttpsServer
    /**
     * Captured when the test instance is built, before startServer replaces it, so stopServer can
     * put it back.
     */
    private val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    /** An HTTPS server on loopback (self-signed key made with keytool) that answers with the query and header it got. */
    @Before
    fun startServer() {
        val store = File(tmp.root, "k.p12")
        ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "t",
            "-keyalg", "RSA", "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "secret",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor()
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, "secret".toCharArray()) }.keyManagers,
            TrustManagerFactory.getInstance("PKIX").apply { init(keys) }.trustManagers, null)
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        // Port 0 lets the system choose a free port, which the test reads back through
        // server.address.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { ex ->
            val body = "${ex.requestURI.rawQuery}|${ex.requestHeaders.getFirst("X-Key")}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
    }

    @Test
    fun getsWithEncodedQueryAndHeaders() {
        val url = "https://127.0.0.1:${server.address.port}/manual"
        val response = HttpRequestFactory().newRequestWithParams(url, linkedMapOf("a" to "x y", "b" to null))
            .addHeader("X-Key", "k1").execute()

        assertEquals(200, response.code())
        // The space is form-encoded as a plus, and the null value for b gives an empty value after
        // the equals sign.
        assertEquals("a=x+y&b=|k1", response.body())
        // The parameter is appended to the existing query with an ampersand, é is sent as its
        // UTF-8 bytes %C3%A9, and with no X-Key header the echo ends in null.
        assertEquals("c=1&d=%C3%A9|null", HttpRequestFactory().newRequestWithParams("$url?c=1", mapOf("d" to "é")).execute().body())
    }
}
