/*
 * Wraps HttpURLConnection for blocking requests and file downloads, and also provides a six-thread
 * pool and a main-looper handler for scheduling work. request and download both go through
 * openConnection, which follows redirects itself. request reads the whole body, using the error
 * body for 4xx and 5xx, into an HttpResult and disconnects afterwards. download streams into a
 * temporary file and reports progress as it goes.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.common.HttpResult
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

object HttpHelper {
    /**
     * All runInBackground callers share these six threads; any further tasks wait in the queue.
     */
    private val executor = Executors.newFixedThreadPool(6)
    /**
     * postDelayed and removeCallback share this handler, so removal only works with the same
     * Runnable instance that was posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Redirects are followed by hand (at most 5), sending method and body again each time; the caller's headers
    // are only sent again while the redirect stays on the same scheme, host and port.
    @JvmStatic fun openConnection(
        endereco: String,
        metodo: String = "GET",
        cabecalhos: Map<String, String> = emptyMap(),
        timeout: Int,
        body: ByteArray? = null,
    ): HttpURLConnection {
        var atual = endereco
        var headers = cabecalhos
        var redirects = 0
        while (true) {
            val conn = URL(atual).openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = false
            conn.connectTimeout = timeout
            // The read timeout is 10 s longer than the connect timeout, e.g. 12_000 gives 22_000.
            conn.readTimeout = timeout + 10000
            conn.requestMethod = metodo
            conn.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124 Mobile Safari/537.36 StreamApp",
            )
            conn.setRequestProperty("Accept", "*/*")
            // Caller headers are set after the defaults, so a caller can replace User-Agent or
            // Accept.
            headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            body?.let { b ->
                conn.doOutput = true
                // Set after the caller headers, so it replaces any Content-Type the caller passed.
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(b) }
            }
            // After five followed redirects, a sixth 3xx response is handed back to the caller
            // without being followed.
            if (conn.responseCode !in 300..399 || redirects >= 5) return conn
            val location = conn.getHeaderField("Location") ?: return conn
            conn.disconnect()
            val anterior = URL(atual)
            val proximo = URL(anterior, location)
            // Once dropped, the headers stay dropped, even if a later redirect returns to the
            // original origin.
            if (!sameOrigin(anterior, proximo)) headers = emptyMap()
            atual = proximo.toString()
            redirects++
        }
    }

    private fun sameOrigin(a: URL, b: URL): Boolean {
        val portA = if (a.port == -1) a.defaultPort else a.port
        val portB = if (b.port == -1) b.defaultPort else b.port
        return a.protocol.equals(b.protocol, ignoreCase = true) &&
            a.host.equals(b.host, ignoreCase = true) &&
            portA == portB
    }

    @JvmStatic fun runInBackground(task: () -> Unit) {
        // SafeTask type 0 logs and swallows anything the task throws, so a failing task can't kill
        // the pool thread.
        executor.execute(
            SafeTask(task, 0)
        )
    }

    @JvmStatic fun runOnMainThread(task: () -> Unit) {
        // On the main thread the task runs before this returns; otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task()
        } else {
            mainHandler.post {
                task()
            }
        }
    }

    @JvmStatic fun postDelayed(delayMs: Long, runnable: Runnable) {
        mainHandler.postDelayed(runnable, delayMs)
    }

    @JvmStatic fun removeCallback(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }

    /**
     * Form encoding, so spaces become "+".
     */
    @JvmStatic fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")

    @JvmStatic fun getResponseStream(connection: HttpURLConnection): InputStream {
        return if (connection.responseCode >= 400) {
            // errorStream can be null when there is no error body; the inputStream fallback then
            // throws for error codes, and request turns that into an empty body.
            connection.errorStream ?: connection.inputStream
        } else {
            connection.inputStream
        }
    }

    @JvmStatic fun request(
        endereco: String,
        metodo: String = "GET",
        body: String? = null,
        cabecalhos: Map<String, String> = emptyMap(),
        timeout: Int,
    ): HttpResult {
        val connection = openConnection(endereco, metodo, cabecalhos, timeout, body?.toByteArray(Charsets.UTF_8))
        try {
            val responseBody = try {
                getResponseStream(connection).bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (e: Exception) {
                ""
            }
            return HttpResult(connection.responseCode, responseBody)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * A GET with the caller's headers (none when null).
     */
    @JvmStatic fun get(endereco: String, cabecalhos: Map<String, String>?, timeout: Int): HttpResult =
        request(endereco, "GET", null, cabecalhos ?: emptyMap(), timeout)

    // Writes into a ".tmp" file next to the target and only replaces the target once the body is complete.
    @JvmStatic fun download(url: String, file: File, listener: ((Long, Long) -> Unit)?): Boolean {
        // "video.mp4" downloads into "video.mp4.tmp". The finally block always deletes it, which
        // after a successful rename is a no-op.
        val temp = File(file.path + ".tmp")
        var connection: HttpURLConnection? = null
        return try {
            val conn = openConnection(url, timeout = 20_000)
            connection = conn
            // Any non-2xx status gives false, including a 3xx left over at the redirect limit.
            if (conn.responseCode !in 200..299) {
                conn.disconnect()
                return false
            }
            // -1 when the length is unknown; the completeness check below is then skipped.
            val total = conn.contentLength.toLong()
            var read = 0L
            var reported = 0L
            conn.inputStream.use { input ->
                temp.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val len = input.read(buffer)
                        if (len < 0) break
                        output.write(buffer, 0, len)
                        read += len
                        // Reports once more than 256 KiB have arrived since the last report. total
                        // may be -1, and the final bytes go unreported unless they cross the
                        // threshold.
                        if (listener != null && read - reported > 256 * 1024L) {
                            reported = read
                            listener(read, total)
                        }
                    }
                }
            }
            // A body shorter than announced gives false and leaves the target untouched.
            if (total > 0 && read < total) {
                conn.disconnect()
                return false
            }
            // The target is deleted before the rename, so a failed rename leaves no file at all
            // and gives false.
            file.delete()
            temp.renameTo(file) || {
                conn.disconnect()
                false
            }()
        } catch (e: Exception) {
            Log.w("StreamApp", "download $url", e)
            connection?.disconnect()
            false
        } catch (e: Throwable) {
            connection?.disconnect()
            throw e
        } finally {
            temp.delete()
        }
    }
}
