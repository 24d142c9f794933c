// Stand-in for StarMaker's media hosts, static.starmakerstudios.com (videos) and
// improxy.starmakerstudios.com (covers), which can't be reached here: an HTTPS server on this
// machine that serves <id>/master.mp4 and <id>/cover_image.png from stubs/media, and 404 for an id
// it doesn't hold. Its certificate, made by keytool on first start, names both hosts; the test and
// start JVMs resolve them to 127.0.0.1 (stubs/hosts) and trust it (settings in pom.xml).
package com.alrinia.starmakedown

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer

import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StarMakerHosts {
    const val KEYSTORE = "target/starmaker-hosts.p12"
    private const val PASSWORD = "changeit"
    private val MEDIA = File("stubs/media")
    private val PATH = Regex("(/tools/im/\\d+)?/production/uploading/recordings/([^/]+)/(master\\.mp4|cover_image\\.png)(/.*)?")

    fun start(): HttpsServer {
        if (!File(KEYSTORE).exists()) {
            ProcessBuilder("keytool", "-genkeypair", "-keystore", KEYSTORE, "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-alias", "hosts", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=static.starmakerstudios.com",
                    "-ext", "SAN=dns:static.starmakerstudios.com,dns:improxy.starmakerstudios.com")
                    .inheritIO().start().waitFor()
        }
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(KEYSTORE).use { keys.load(it, PASSWORD.toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, PASSWORD.toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keyManagers.keyManagers, null, null)

        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            val match = PATH.matchEntire(exchange.requestURI.path)
            val file = match?.let { File(MEDIA, it.groupValues[2] + "/" + it.groupValues[3]) }
            if (file == null || !file.isFile) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            }
            exchange.close()
        }
        server.start()
        return server
    }
}
