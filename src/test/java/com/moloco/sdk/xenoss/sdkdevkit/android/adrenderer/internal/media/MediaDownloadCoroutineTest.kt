/*
 * Tests MediaDownloadCoroutine's static helpers against a local HttpServer whose path chooses the
 * reply. A number becomes the status, /flaky fails with 500 on its first request, and /slowhead or
 * /slowbody stall for a second before the headers or after a flushed body. Download results,
 * timeout errors by phase, icon tag parsing and network-aware retrying are each covered. The
 * request counter and base URL are mutable fields shared by the handler and the tests.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import ad.render.RequestOptions
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Xml
import com.moloco.sdk.acm.eventprocessing.MediaHttpClient
import com.moloco.sdk.internal.publisher.appContext
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.RequestTransport
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.*
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.xmlpull.v1.XmlPullParserException
import java.io.File
import java.io.StringReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Timer
import java.util.concurrent.TimeoutException
import kotlin.concurrent.schedule
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class MediaDownloadCoroutineTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests++
            val path = ex.requestURI.path
            // Stalls before any headers, so the client waits with no response yet.
            if (path == "/slowhead") Thread.sleep(1000)
            // requests is already incremented, so the first /flaky call sees 1 and gets 500, while
            // later calls see 2 or more and get 200.
            val code = if (path == "/flaky" && requests < 2) 500 else path.removePrefix("/").toIntOrNull() ?: 200
            ex.sendResponseHeaders(code, 0)
            ex.responseBody.use { out ->
                out.write("body".toByteArray())
                out.flush()
                // Sleeping after the flush means headers and part of the body arrive before the
                // stall.
                if (path == "/slowbody") Thread.sleep(1000)
            }
        }
        start()
    }
    private var requests = 0
    private var base = "http://127.0.0.1:${server.address.port}"
    private val file = File.createTempFile("media", ".bin").apply { deleteOnExit() }
    /**
     * Completing the waiter up front lets downloads run; a client without this returns
     * NotAvailable.
     */
    private val client = MediaHttpClient().apply { requestWaiter.ready.complete(Unit) }

    @After
    fun stop() = server.stop(0)

    /**
     * The 300 ms limit is well under the server's one-second stalls.
     */
    private fun download(path: String) = runBlocking(Dispatchers.IO) {
        withTimeout(300) { MediaDownloadCoroutine.download(client, base + path, file) }
    }

    @Test
    fun downloadResults() {
        file.writeText("old")
        var notReady: Any? = null
        // This fresh client's waiter was never completed, so the result is NotAvailable and the
        // file keeps its old text.
        runTest { notReady = MediaDownloadCoroutine.download(MediaHttpClient(), base, file) }
        assertSame(DownloadResult.NotAvailable, notReady)
        assertEquals("old", file.readText())
        assertSame(file, (download("/ok") as DownloadResult.FileResult).file)
        assertEquals("body", file.readText())
        // A 404 maps to ClientError and a 503 to ServerError, while a failed connection to port 1
        // gives an ErrorResult.
        assertSame(DownloadResult.ClientError, download("/404"))
        assertSame(DownloadResult.ServerError, download("/503"))
        assertTrue(runBlocking { MediaDownloadCoroutine.download(client, "http://127.0.0.1:1/", file) } is DownloadResult.ErrorResult)
    }

    @Test
    fun timeoutsAreReportedByPhase() {
        // The error list shows the phase that ran out of time: a stalled body counts as request
        // complete, a stalled header or silent socket as not complete.
        assertThrows(TimeoutException::class.java) { download("/slowbody") }
        assertThrows(TimeoutException::class.java) { download("/slowhead") }
        // With backlog 1 and no accept, the connection opens but nothing is ever answered.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            Timer(true).schedule(20_000) { silent.close() } // ends a hang, as the blocked thread ignores interrupts
            // Points the download at the silent socket for this call only.
            base = "http://127.0.0.1:${silent.localPort}"
            assertThrows(TimeoutException::class.java) { download("/") }
        }
        assertEquals(listOf("HTTP_REQUEST_COMPLETE_TIMEOUT", "HTTP_REQUEST_NOT_COMPLETE_TIMEOUT", "HTTP_REQUEST_NOT_COMPLETE_TIMEOUT"), client.errorInfo)
    }

    @Test
    fun iconTagsReadDirectChildrenOnly() = runTest {
        val parser = Xml.newPullParser().apply {
            setInput(StringReader("<Icon><IconClickThrough>a</IconClickThrough><IconClickTracking>t1</IconClickTracking>" +
                "<X><IconClickTracking>deep</IconClickTracking></X><IconClickTracking> t2 </IconClickTracking><IconClickThrough>b</IconClickThrough></Icon>"))
        }
        val through = Ref.ObjectRef<String?>()
        val trackers = ArrayList<String>()
        // One Icon element gives the last IconClickThrough, b. Only IconClickTracking elements
        // that are direct children are collected, trimmed, so deep is skipped and " t2 " becomes
        // t2.
        MediaDownloadCoroutine.iterateTags(this, parser, through, trackers)
        assertEquals("b", through.element)
        assertEquals(listOf("t1", "t2"), trackers)
        // Another call from past where the first stopped must finish without throwing.
        parser.next()
        MediaDownloadCoroutine.iterateTags(this, parser, through, trackers)
        // Two next calls leave this parser on the text x, not a start tag, which makes iterateTags
        // throw.
        val text = Xml.newPullParser().apply { setInput(StringReader("<a>x</a>")); next(); next() }
        assertThrows(XmlPullParserException::class.java) { runBlocking { MediaDownloadCoroutine.iterateTags(this, text, through, trackers) } }
    }

    @Test
    fun retriesUntilSuccessPausingAfterEachFailure() = runTest {
        val context = RuntimeEnvironment.getApplication()
        // Sets the global appContext to the application whose ConnectivityManager is shadowed
        // below.
        appContext = context
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        fun online(on: Boolean) = connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (on) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on))
        online(false)
        // The device stays offline for the first 5000 virtual ms.
        launch { delay(5000); online(true) }
        val transport = RequestTransport(RequestTransport.Config(2000))
        MediaDownloadCoroutine.retryRequest(transport, "$base/flaky", byteArrayOf(1), RequestOptions(emptyMap()))
        // Two requests to /flaky end at 20,000 virtual ms. The always-failing /500 still returns,
        // after five more requests and another 50,000 ms.
        assertEquals(20_000L, currentTime)
        assertEquals(2, requests)
        MediaDownloadCoroutine.retryRequest(transport, "$base/500", byteArrayOf(1), RequestOptions(emptyMap()))
        assertEquals(70_000L, currentTime)
        assertEquals(7, requests)
    }
}
