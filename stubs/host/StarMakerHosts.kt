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
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StarMakerHosts {
    private const val KEYSTORE = "target/starmaker-hosts.p12"
    private const val PASSWORD = "changeit"
    private val MEDIA = File("stubs/media")
    private val PATH = Regex("(/tools/im/\\d+)?/production/uploading/recordings/([^/]+)/(master\\.mp4|cover_image\\.png)(/.*)?")

    /**
     * Starts the server in a process of its own, away from the security providers that Robolectric
     * installs in its JVM, and waits until it listens. It stops when the process is destroyed or
     * the JVM that started it ends.
     */
    fun start(): Process {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), StarMakerHosts::class.java.name)
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        repeat(200) {
            try {
                Socket("127.0.0.1", 443).close()
                return process
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        process.destroy()
        error("the stand-in for StarMaker's hosts did not start")
    }

    @JvmStatic
    fun main(args: Array<String>) {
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
        // Ends with the JVM that started it: its end closes this process's standard input.
        while (System.`in`.read() >= 0) continue
        server.stop(0)
    }
}
