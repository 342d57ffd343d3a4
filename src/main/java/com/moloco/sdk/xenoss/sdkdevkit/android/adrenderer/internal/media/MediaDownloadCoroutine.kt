/*
 * Provides three independent suspend helpers. download waits on the client's request gate, clears
 * any old file, fetches the URI, maps 4xx and 5xx statuses to error results and otherwise streams
 * the body to disk. iterateTags walks the direct children of the parser's current element, writing
 * icon click-through and tracker text into caller-owned holders. retryRequest resends a payload
 * until it succeeds or runs out of attempts. No state is shared between them.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.publisher.networkInfo
import com.moloco.sdk.internal.publisher.sendRequest
import com.moloco.sdk.acm.eventprocessing.MediaHttpClient
import com.moloco.sdk.acm.eventprocessing.copyAndClose
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.readText
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.shouldSkipToTag
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.report
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.RequestTransport
import ad.render.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import java.io.File
import java.util.concurrent.TimeoutException
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Downloads media from the given URL to disk, replacing any file already there.
 * Returns the file on success or an error result if it fails.
 */
internal object MediaDownloadCoroutine {
    /**
     * Only download logs under this tag; retryRequest uses its own literal tag.
     */
    private const val TAG = "LegacyMediaDownloader"

    suspend fun download(
        httpClient: MediaHttpClient,
        uri: String,
        diskLocation: File,
    ): DownloadResult {
        // set once the response has been received
        var waitComplete = false
        try {
            MolocoLogger.info(TAG, "Fetching asset from network: $uri")
            // If the gate reports not complete, NotAvailable is returned before anything on disk
            // is touched, so an existing file is kept.
            val isComplete = httpClient.requestWaiter.await(5_000)
            if (!isComplete) {
                return DownloadResult.NotAvailable
            }
            // The old file is deleted before the fetch, so a fetch that later fails or times out
            // leaves no file at diskLocation.
            if (diskLocation.exists()) {
                MolocoLogger.info(TAG, "Deleting existing file and re-downloading it")
                diskLocation.delete()
            }
            val response =
                httpClient.fetchResponse(uri)
            // This is set only after fetchResponse returns. A timeout during status handling or
            // the copy is therefore reported as a completion timeout.
            waitComplete = true

            // For example, 404 gives ClientError and 503 gives ServerError. Any other code,
            // including 3xx, falls through and its body is written to disk as if it succeeded.
            if (response.status.value in 400..499) {
                MolocoLogger.error(TAG, "Failed to fetch media from url: $uri, status: ${response.status}")
                return DownloadResult.ClientError
            }

            if (response.status.value in 500..599) {
                MolocoLogger.error(TAG, "Failed to fetch media from url: $uri, status: ${response.status}")
                return DownloadResult.ServerError
            }

            // save full data to disk
            response.body.copyAndClose(diskLocation.outputStream()).let { downloadedBytes ->
                MolocoLogger.info(TAG, "Downloaded full response: $response and saved to disk: $downloadedBytes bytes, file size: ${diskLocation.length()}")
            }

            // The result wraps the same File that was passed in.
            return DownloadResult.FileResult(diskLocation)
        } catch (e: TimeoutCancellationException) {
            if (waitComplete) {
                // timed out after the response had been received
                httpClient.errorInfo.report("HTTP_REQUEST_COMPLETE_TIMEOUT")
                MolocoLogger.error(TAG, "Timeout occurred after request had completed: $uri")
            } else {
                // timed out before the response had been received
                httpClient.errorInfo.report("HTTP_REQUEST_NOT_COMPLETE_TIMEOUT")
                MolocoLogger.error(TAG, "Timeout occurred when still waiting for request to complete: $uri")
            }
            // Timeouts are rethrown rather than returned as a result. This throw is not caught by
            // the Exception handler below, because that handler covers only the try block.
            throw TimeoutException()
        } catch (e: Exception) {
            MolocoLogger.error(TAG, "Failed to fetch media from url: $uri", e)
            return DownloadResult.ErrorResult(e)
        }
    }

    /**
     * The ref and the list are output parameters filled in place. The parser must sit on a
     * START_TAG, possibly after one skip. END_DOCUMENT returns silently and any other event
     * throws.
     */
    suspend fun iterateTags(
        scope: CoroutineScope,
        parser: XmlPullParser,
        iconClickThrough: Ref.ObjectRef<String?>,
        iconClickTrackers: ArrayList<String>,
    ) {
        scope.ensureActive()

        if (parser.shouldSkipToTag()) {
            parser.nextTag()
        }

        // case: parser points to END_DOCUMENT
        if (parser.eventType == XmlPullParser.END_DOCUMENT) {
            return
        }

        if (parser.eventType != XmlPullParser.START_TAG) {
            throw XmlPullParserException("iterateCurrentTagEvents call is allowed only for START_TAG event")
        }

        // The depth of the starting element bounds the loop, so only events inside that element
        // are examined.
        val depth = parser.depth
        while (parser.depth >= depth) {
            when (parser.depth - depth) {
                0 -> {
                    if (parser.eventType != XmlPullParser.START_TAG &&
                        ((parser.text != null && parser.text.isNotBlank()) && parser.eventType == XmlPullParser.TEXT)
                    ) {
                        parser.text.trim()
                    } else if (parser.eventType == XmlPullParser.END_TAG) {
                        // Reaching the END_TAG at the starting depth ends the walk for this
                        // element.
                        return
                    }
                }

                // Only direct children are read; a matching tag nested one level deeper is
                // ignored. A repeated IconClickThrough keeps the last value, while tracker values
                // accumulate and null reads are skipped.
                1 -> {
                    if (parser.eventType == XmlPullParser.START_TAG) {
                        when (parser.name) {
                            "IconClickThrough" -> {
                                iconClickThrough.element = parser.readText()
                            }

                            "IconClickTracking" -> {
                                parser.readText()?.also {
                                    iconClickTrackers.add(it)
                                }
                            }
                        }
                    }
                }

                else -> {}
            }

            parser.next()
        }
    }

    // Tries to send the request up to 5 times, waiting 10 seconds after each failed attempt
    suspend fun retryRequest(transport: RequestTransport, url: String, bytes: ByteArray, requestOptions: RequestOptions) {
        // There are five attempts, numbered 0 to 4. The delay also follows the last failed
        // attempt, so a full failure waits 5 × 10 s = 50 s. The caller is not told whether any
        // attempt succeeded.
        for (attempt in 0 until 5) {
            val connectivityManager = networkInfo(null)
            val networkAvailable = RequestTransport.isNetworkAvailable(connectivityManager)
            MolocoLogger.info("NonPersistentRequest", "Network available: $networkAvailable for non persistent request")
            // When no network is reported, nothing is sent and the attempt counts as a failure.
            val success = if (networkAvailable) {
                transport.config.sendRequest(url, bytes, requestOptions, null)
            } else false

            if (success) break
            delay(10_000L)
        }
    }
}
