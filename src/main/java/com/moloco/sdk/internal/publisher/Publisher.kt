package com.moloco.sdk.internal.publisher

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.moloco.sdk.internal.publisher.nativead.model.NativeAdAsset
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastExtras
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.RequestTransport
import ad.render.RequestOptions
import kotlinx.coroutines.withTimeout
import java.net.HttpURLConnection
import java.net.URL

/** Loads one asset within the timeout, through the asset loader that the lazy holds. */
@Suppress("UNCHECKED_CAST")
suspend fun loadNativeAdAsset(asset: NativeAdAsset, lazy: Lazy<*>, timeoutMs: Long): Any? =
    withTimeout(timeoutMs) { (lazy.value as suspend (NativeAdAsset) -> Any?).invoke(asset) }

fun toVastExtras(extrasConfig: Any): VastExtras = VastExtras(extrasConfig)

/** The app's context, set when the SDK starts; network checks go through it. */
@Volatile
var appContext: Context? = null

/** The active network, read from the given context or the app's. */
@Suppress("DEPRECATION")
fun networkInfo(context: Context?): NetworkInfo? =
    ((context ?: appContext)?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo

/** Posts the bytes to the URL with the options' headers; true for a 2xx status, false on any failure. */
fun RequestTransport.Config.sendRequest(url: String, bytes: ByteArray, options: RequestOptions, customizer: ((HttpURLConnection) -> Unit)?): Boolean =
    try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        connection.requestMethod = "POST"
        connection.doOutput = true
        options.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        customizer?.invoke(connection)
        connection.outputStream.use { it.write(bytes) }
        connection.responseCode in 200..299
    } catch (e: java.io.IOException) {
        false
    }

/** A publisher's ad session. */
class PublisherAdSession

object PublisherUtils {
    @JvmStatic
    fun setRequestTimeout(request: vendor.RequestBuilder, timeoutMillis: Long) {
        request.timeoutMillis = timeoutMillis
    }
}

/** Kind 13: runs the block while the lifecycle is at least the minimum stage. */
class PublisherScopedLambda(
    private val lifecycle: vendor.LifecycleSource, private val minStage: vendor.LifecycleStage?,
    private val block: suspend (kotlinx.coroutines.CoroutineScope) -> Unit, completion: kotlin.coroutines.Continuation<*>?, private val kind: Int
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        if (minStage == null || lifecycle.currentStage() >= minStage) block(scope)
    }
}

/** Kind 15: scans one region of the mask with the scanner. */
class PublisherSuspendLambda(
    private val scanner: vendor.CornerScanner, private val mask: android.graphics.Bitmap?, private val region: android.graphics.Rect,
    completion: kotlin.coroutines.Continuation<*>?, private val kind: Int
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = scanner.scan(mask, region)
}
