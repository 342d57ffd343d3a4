package com.moloco.sdk.acm.eventprocessing

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class HttpStatus(@JvmField val value: Int) {
    override fun toString() = value.toString()
}

class MediaResponse(@JvmField val status: HttpStatus, @JvmField val body: InputStream) {
    override fun toString() = "HTTP $status"
}

/** Opens once the client is ready for requests. */
class RequestWaiter {
    @JvmField
    val ready = CompletableDeferred<Unit>()

    /** True when the client is ready within the wait. */
    suspend fun await(timeoutMs: Long): Boolean = withTimeoutOrNull(timeoutMs) { ready.await() } != null
}

/** Fetches media over HTTP once its waiter is open, keeping the error codes it is told of. */
class MediaHttpClient {
    @JvmField
    val requestWaiter = RequestWaiter()

    @JvmField
    val errorInfo: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    suspend fun fetchResponse(uri: String): MediaResponse {
        val connection = URL(uri).openConnection() as HttpURLConnection
        val code = blockingCall(connection::disconnect) { connection.responseCode }
        return MediaResponse(HttpStatus(code), (if (code >= 400) connection.errorStream else connection.inputStream) ?: InputStream.nullInputStream())
    }
}

/**
 * Runs a blocking call of a request on the IO pool, so that it does not hold up the caller. When the caller
 * is cancelled it ends at once, and [release] (which ends the blocked call) runs on the IO pool.
 */
suspend fun <T> blockingCall(release: () -> Unit, call: () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { call() }
    try {
        return result.await().also { currentCoroutineContext().ensureActive() }
    } catch (e: CancellationException) {
        CoroutineScope(Dispatchers.IO).launch { release() }
        throw e
    }
}

/**
 * Copies the body to the sink in chunks, ending at once when the coroutine is cancelled; closes both and
 * gives the byte count. A cancelled read's body is closed off the caller, as the read holds its lock.
 */
suspend fun InputStream.copyAndClose(sink: OutputStream): Long = sink.use { output ->
    val buffer = ByteArray(8192)
    var total = 0L
    try {
        while (true) {
            val read = blockingCall(::close) { read(buffer) }
            if (read < 0) break
            output.write(buffer, 0, read)
            total += read
        }
    } finally {
        if (currentCoroutineContext().isActive) close()
    }
    total
}
