/*
 * Packs many unrelated callback and adapter roles into one class. An integer kind picks what the
 * single value field holds, and each method casts value to the type it needs, so only the methods
 * matching the construction kind can run without a ClassCastException. Some constructors store a
 * ContentInfo builder or wrapper, a status flow updated by compare-and-set, preferences, an event
 * configuration or a lazy context supplier. Other methods expect an ad event bridge, an HlsPeriod,
 * a CountDownLatch, a cache, a shader or a CoordinatorLayout placed through the generic
 * constructor. Ad callbacks check the bridge's tracker and post notifiers to the main thread,
 * transport stream helpers build payload readers and parse caption descriptors, and a static
 * helper sends SDK analytics events.
 */
package ad.render

import android.content.ClipData
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat

import coil.memory.MemoryCache

import com.android.installreferrer.api.InstallReferrerStateListener
import com.explorestack.protobuf.Struct

import io.bidmachine.AdsType
import io.bidmachine.ApiRequest
import io.bidmachine.protobuf.AdExtension
import io.bidmachine.protobuf.analytics.events.SDKEvent

import java.util.Collections
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.flow.MutableStateFlow

open class TypedWrapper : ContentInfoBuilder, ContentInfoAccess, StrongCache, Transformer, ValueProvider, ShaderFactory,
    WindowInsetsListener, AdEventCallbacks, ContinueLoadingCallback, InstallReferrerStateListener {
    /**
     * Fixed at construction. It decides what value holds and which branch the when-expressions
     * take.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable, so whatever holds this object can swap the held object after construction; every
     * cast below then applies to the new value.
     */
    @JvmField
    var value: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Kind 10 gives the empty list that getClosedCaptionFormats falls back to. Kinds 12 and 20
        // leave value null. Any kind not listed gets a MutableStateFlow starting at States.NONE,
        // which getState and updateState read.
        when (kind) {
            10 -> value = FrozenList.EMPTY
            11 -> value = ConcurrentHashMap<Any, Any>(16)
            12 -> {}
            20 -> value = null
            22 -> value = BoundedMap(5, 1.0f, false)
            26 -> value = ParsableBytes(10)
            else -> value = MutableStateFlow<Any?>(States.NONE)
        }
    }

    constructor(value: SharedPreferences) {
        kind = 24
        this.value = value
    }

    constructor(configuration: AdExtension.EventConfiguration) {
        kind = 17
        // The shared default instance is stored as null, so a null check separates an unset
        // configuration from a real one.
        this.value = if (configuration === AdExtension.EventConfiguration.getDefaultInstance()) null else configuration
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    constructor(context: Context) {
        kind = 28
        // With LazyThreadSafetyMode.NONE, the initializer runs on first access without any
        // locking.
        value = lazy(LazyThreadSafetyMode.NONE, ContextSupplier(context, 3))
    }

    constructor(value: ContentInfo) {
        kind = 1
        this.value = value
    }

    constructor(clip: ClipData, source: Int) {
        kind = 0
        // Kind 0 holds a ContentInfo.Builder. setLinkUri, setFlags, setExtras and build all cast
        // value to it.
        this.value = ContentInfoHelper.newBuilder(clip, source)
    }

    fun getBannerConfig(): BannerConfig? = null

    fun getInterstitialConfig(): InterstitialConfig? = null

    fun getNativeConfig(): NativeConfig? = null

    fun getState(): Status = (value as MutableStateFlow<*>).value as Status

    fun getProvider(): BannerSource = value as BannerSource

    fun getWrapper(): InterstitialSource = value as InterstitialSource

    fun getHandle(): NativeSource = value as NativeSource

    fun getUuid(): UUID = when (kind) {
        14 -> PrimaryIds.ID
        15 -> SecondaryIds.ID
        else -> DefaultIds.ID
    }

    fun getVersion(): Int = when (kind) {
        14 -> 1
        15 -> 1
        else -> 1
    }

    /**
     * countDown and release both decrement the same latch, so calling each once consumes two
     * counts.
     */
    fun countDown() {
        (value as CountDownLatch).countDown()
    }

    fun release() {
        (value as CountDownLatch).countDown()
    }

    /**
     * Each stream wrapper reports once. Only the call that brings pendingPrepareCount to zero
     * continues. For example, with three wrappers the first two calls leave 2 and then 1 and
     * return.
     */
    fun dispatchReady() {
        val period = value as HlsPeriod
        if (--period.pendingPrepareCount > 0) {
            return
        }
        // The first pass sums the group counts so the array is sized exactly. The second pass
        // copies in wrapper order, so wrapper 0's groups take the lowest indices.
        var totalTrackGroupCount = 0
        for (wrapper in period.streamWrappers) {
            wrapper.assertPrepared()
            totalTrackGroupCount += wrapper.trackGroups.length
        }
        val trackGroups = arrayOfNulls<TrackGroupInfo>(totalTrackGroupCount)
        var trackGroupIndex = 0
        for (wrapper in period.streamWrappers) {
            wrapper.assertPrepared()
            val wrapperTrackGroupCount = wrapper.trackGroups.length
            var j = 0
            while (j < wrapperTrackGroupCount) {
                wrapper.assertPrepared()
                trackGroups[trackGroupIndex] = wrapper.trackGroups.get(j)
                j++
                trackGroupIndex++
            }
        }
        // The merged list is assigned before onPrepared, so the callback sees the complete groups.
        period.trackGroups = TrackGroupList(trackGroups)
        period.callback.onPrepared(period)
    }

    fun isEnabled(): Boolean = when (kind) {
        14 -> false
        15 -> false
        else -> false
    }

    fun onStarted(event: BannerEvent) {}

    fun onPaused(event: InterstitialEvent) {}

    fun onResumed(event: NativeEvent) {}

    fun canHandle(id: String?): Boolean = when (kind) {
        14 -> false
        15 -> false
        else -> false
    }

    // Keeps the higher-priority status; terminal statuses are never replaced
    fun updateState(status: Status) {
        // Retries until compareAndSet succeeds against the value just read, so an update racing
        // between read and write causes another pass. For a ranked current status of priority 3, a
        // new status of priority 5 becomes next. With priority 2, continue jumps to the condition
        // with next still equal to current, so the same value is written back and the loop ends.
        val flow = value as MutableStateFlow<Any?>
        var current: Any?
        var next: Status
        do {
            current = flow.value
            next = current as Status
            if (next !is IdleStatus && next != States.NONE) {
                if (next !is RankedStatus) {
                    if (next is TerminalStatus) {
                        continue
                    }
                    // Any status outside the idle, NONE, ranked and terminal cases throws instead
                    // of being stored.
                    throw NoWhenBranchMatchedException()
                }
                if (status.priority <= next.priority) {
                    continue
                }
            }
            next = status
        } while (!flow.compareAndSet(current, next))
    }

    override fun onAdReady(ad: Any?) {
        // The notifier is posted to MainThread rather than run inline, and only when tracker.g()
        // returns true.
        val bridge = value as AdEventBridge
        if (!bridge.tracker.g()) {
            return
        }
        MainThread.post(StateNotifier(bridge))
    }

    override fun apply(input: Any?): Any? {
        return value as TaskOutcome
    }

    override fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<*, *>) {
        (value as WeakCache).set(key, bitmap, extras, Utils.allocationSize(bitmap))
    }

    override fun build(): ContentInfoHolder {
        return ContentInfoHolder(TypedWrapper((value as ContentInfo.Builder).build()))
    }

    override fun onAdImpression(ad: Any?, info: ImpressionInfo?) {
        val bridge = value as AdEventBridge
        val tracker = bridge.tracker
        // Flipping j from false to true lets a(8) run at most once per tracker. The impression
        // notifier is still posted on every call.
        if ((tracker.j as AtomicBoolean).compareAndSet(false, true)) {
            tracker.a(8)
        }
        MainThread.post(PayloadNotifier(2, bridge, info))
    }

    override fun onAdHidden(ad: Any?) {
        val bridge = value as AdEventBridge
        if (!bridge.tracker.e(false)) {
            return
        }
        MainThread.post(StateNotifier(bridge))
    }

    override fun onAdShown(ad: Any?) {
        val bridge = value as AdEventBridge
        // onAdShown and onAdHidden go through the same tracker.e check, with true and false.
        // Nothing is posted when it returns false.
        if (!bridge.tracker.e(true)) {
            return
        }
        MainThread.post(StateNotifier(bridge))
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoHelper.setLinkUri(value as ContentInfo.Builder, uri)
    }

    override fun onAdLoadFailed(ad: Any?, error: AdError?) {
        val bridge = value as AdEventBridge
        // Load failure and load success use tracker.c with false and true. The error notifier
        // carries the error and 1, while onAdError uses 0.
        if (!bridge.tracker.c(false)) {
            return
        }
        MainThread.post(ErrorNotifier(bridge, error, 1))
    }

    override fun get(): Any {
        // Each call builds a new ContextFactory and two new TimeSource objects from the held
        // instance's context. Nothing is cached.
        val context = (value as InstanceHolder).instance as Context
        val primaryClock = TimeSource(8)
        val secondaryClock = TimeSource(6)
        return ContextFactory(context, primaryClock, secondaryClock, 15)
    }

    override fun getFlags(): Int {
        return (value as ContentInfo).flags
    }

    override fun getSource(): Int {
        return (value as ContentInfo).source
    }

    override fun onAdShowFailed(ad: Any?, info: AdDisplayInfo?, error: AdError?) {
        val bridge = value as AdEventBridge
        // The show-failed payload is dropped once tracker.e reads true. onAdUpdate follows the
        // same rule.
        if ((bridge.tracker.e as AtomicBoolean).get()) {
            return
        }
        MainThread.post(PayloadNotifier(19, bridge, info, error))
    }

    override fun getWrapped(): ContentInfo {
        return value as ContentInfo
    }

    override fun getClip(): ClipData {
        return (value as ContentInfo).clip
    }

    override fun setFlags(flags: Int) {
        ContentInfoHelper.setFlags(value as ContentInfo.Builder, flags)
    }

    override fun onAdError(ad: Any?, error: AdError?) {
        val bridge = value as AdEventBridge
        // Unlike the other callbacks, errors are posted with no tracker check.
        MainThread.post(ErrorNotifier(bridge, error, 0))
    }

    override fun onContinueLoadingRequested(source: SequenceableSource) {
        val period = value as HlsPeriod
        period.callback.onContinueLoadingRequested(period)
    }

    override fun onStateChanged(state: Int) {}

    override fun onAdExpired(ad: Any?) {
        val bridge = value as AdEventBridge
        val tracker = bridge.tracker
        // Only the call that flips m from false to true both calls a(12) and posts, so repeated
        // expiry events post nothing.
        val changed = (tracker.m as AtomicBoolean).compareAndSet(false, true)
        if (changed) {
            tracker.a(12)
        }
        if (!changed) {
            return
        }
        MainThread.post(EventNotifier(bridge, 2))
    }

    override fun onAdLoaded(ad: Any?) {
        val bridge = value as AdEventBridge
        if (!bridge.tracker.c(true)) {
            return
        }
        MainThread.post(EventNotifier(bridge, 1))
    }

    override fun onInstallReferrerServiceDisconnected() {}

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // The referrer work runs on a new thread, so this callback returns at once.
        Thread(ReferrerTask(this, responseCode)).start()
    }

    override fun onAdUpdate(ad: Any?, update: AdUpdate?) {
        val bridge = value as AdEventBridge
        if ((bridge.tracker.e as AtomicBoolean).get()) {
            return
        }
        MainThread.post(PayloadNotifier(3, bridge, update))
    }

    override fun getShader(flag: Boolean): Shader {
        return value as Shader
    }

    override fun onAdClosed(ad: Any?) {
        val bridge = value as AdEventBridge
        // The controller is reset before any check, so it happens even when both notifiers below
        // are skipped. The close event is posted at most once, gated by k.
        bridge.controller.reset()
        val tracker = bridge.tracker
        if (tracker.e(false)) {
            MainThread.post(StateNotifier(bridge))
        }
        val changed = (tracker.k as AtomicBoolean).compareAndSet(false, true)
        if (changed) {
            tracker.a(11)
        }
        if (!changed) {
            return
        }
        MainThread.post(EventNotifier(bridge, 0))
    }

    override fun get(key: MemoryCache.Key): CacheValue? {
        return null
    }

    override fun setExtras(bundle: Bundle?) {
        ContentInfoHelper.setExtras(value as ContentInfo.Builder, bundle)
    }

    fun onStopped(event: BannerEvent) {}

    /**
     * Only kind 1 holds a ContentInfo. All other kinds fall back to the default Object text.
     */
    override fun toString(): String = when (kind) {
        1 -> "ContentInfoCompat{" + (value as ContentInfo) + "}"
        else -> super.toString()
    }

    override fun onApplyWindowInsets(view: View?, insets: WindowInsetsCompat?): WindowInsetsCompat? {
        val layout = value as CoordinatorLayout
        // Equal insets return without touching the layout. Otherwise the new insets are stored, a
        // positive top inset is recorded, and drawing is skipped only when there is no such inset
        // and no background.
        if (!Objects.equals(layout.n, insets)) {
            layout.n = insets
            var i = 0
            val hasTopInset = insets != null && insets.systemWindowInsetTop > 0
            layout.o = hasTopInset
            layout.setWillNotDraw(!hasTopInset && layout.background == null)
            if (!insets!!.isConsumed) {
                val childCount = layout.childCount
                while (i < childCount) {
                    val child = layout.getChildAt(i)
                    if (child.fitsSystemWindows && (child.layoutParams as CoordinatorParams).behavior != null && insets.isConsumed) {
                        break
                    }
                    i++
                }
            }
            // A layout pass is requested only when the insets changed.
            layout.requestLayout()
        }
        return insets
    }

    override fun onAdMessage(ad: Any?, message: AdMessage?) {
        val bridge = value as AdEventBridge
        MainThread.post(PayloadNotifier(4, bridge, message))
    }

    fun onCancelled(event: InterstitialEvent) {}

    fun onError(event: NativeEvent) {}

    /**
     * Maps a transport stream type code to a reader, and the language from esInfo.first goes to
     * the audio readers. For example, type 27 builds an H264 reader whose caption reader gets the
     * parsed descriptor formats with 0. Types 2 and 128 share the H262 path. Unknown codes return
     * null.
     */
    fun createPayloadReader(streamType: Int, esInfo: DataBundle): PayloadReader? {
        val language = esInfo.first as String?
        return when (streamType) {
            2, 128 -> PesStreamReader(H262StreamReader(CaptionSeiReader(getClosedCaptionFormats(esInfo), 1)))
            3, 4 -> PesStreamReader(MpegAudioStreamReader(language))
            15 -> PesStreamReader(AdtsStreamReader(false, language))
            16 -> PesStreamReader(H263StreamReader(CaptionSeiReader(getClosedCaptionFormats(esInfo), 1)))
            17 -> PesStreamReader(LatmStreamReader(language))
            21 -> PesStreamReader(MetadataStreamReader(3))
            27 -> PesStreamReader(H264StreamReader(CaptionSeiReader(getClosedCaptionFormats(esInfo), 0), false, false))
            36 -> PesStreamReader(H265StreamReader(CaptionSeiReader(getClosedCaptionFormats(esInfo), 0)))
            89 -> PesStreamReader(MetadataStreamReader(esInfo.second as List<*>, 0))
            129, 135 -> PesStreamReader(Ac3FamilyReader(language, 0))
            // Section-based streams get a SectionStreamReader tagged with a MIME type instead of a
            // PES reader.
            134 -> SectionStreamReader(DataBundle("application/x-scte35", 11))
            138 -> PesStreamReader(DtsStreamReader(language))
            172 -> PesStreamReader(Ac3FamilyReader(language, 1))
            257 -> SectionStreamReader(DataBundle("application/vnd.dvb.ait", 11))
            else -> null
        }
    }

    fun getClosedCaptionFormats(esInfo: DataBundle): List<*> {
        // Starts from the kind 10 list in value, so streams without a caption descriptor yield
        // that list unchanged.
        var formats: List<*> = value as FrozenList
        val data = ParsableBytes(esInfo.payload as ByteArray)
        while (data.bytesLeft() > 0) {
            val descriptorTag = data.readUnsignedByte()
            val descriptorLength = data.readUnsignedByte()
            // The next offset is computed before the body is parsed, so setPosition skips any
            // bytes the body leaves unread. For example, a descriptor at offset 0 with length 10
            // has its body at 2, so the next descriptor starts at 12.
            val nextDescriptorPosition = data.position + descriptorLength
            // Caption service descriptor
            if (descriptorTag == 134) {
                val list = ArrayList<Any?>()
                // The low five bits give the service count, so a byte of 0xE2 yields 2 services.
                val serviceCount = data.readUnsignedByte() and 0x1f
                for (i in 0 until serviceCount) {
                    val serviceLanguage = data.readString(3, TextEncodings.ASCII)
                    val captionTypeByte = data.readUnsignedByte()
                    // The top bit selects CEA-708. There, the channel is the low six bits, so 0x85
                    // gives channel 5. Otherwise the format is CEA-608 on channel 1.
                    val isDigital = (captionTypeByte and 0x80) != 0
                    val channel: Int
                    val mimeType: String
                    if (isDigital) {
                        channel = captionTypeByte and 0x3f
                        mimeType = "application/cea-708"
                    } else {
                        mimeType = "application/cea-608"
                        channel = 1
                    }
                    // After the flags byte, one more byte is skipped. For 708 entries, bit 0x40 of
                    // the flags picks an initialization byte of 1 or 0.
                    val flags = data.readUnsignedByte().toByte()
                    data.skipBytes(1)
                    val initializationData = if (isDigital) {
                        Collections.singletonList(if ((flags.toInt() and 0x40) != 0) byteArrayOf(1) else byteArrayOf(0))
                    } else {
                        null
                    }
                    val builder = FormatBuilder()
                    builder.sampleMimeType = mimeType
                    builder.language = serviceLanguage
                    builder.accessibilityChannel = channel
                    builder.initializationData = initializationData
                    list.add(TrackFormat(builder))
                }
                // A later caption descriptor replaces the formats from an earlier one rather than
                // adding to them.
                formats = list
            }
            data.setPosition(nextDescriptorPosition)
        }
        return formats
    }

    companion object {
        /**
         * Sends an event only when the configuration lists the action and has a non-empty url,
         * returning true once the request is issued. It returns false otherwise, and also after
         * logging any Throwable.
         */
        @JvmStatic
        fun trackEvent(
            configuration: AdExtension.EventConfiguration?,
            action: Int,
            billable: Boolean,
            startTime: Long,
            finishTime: Long,
            adsType: AdsType?,
            network: String?,
            price: Double?,
            customParams: Struct?,
            error: SdkError?
        ): Boolean {
            try {
                if (configuration != null && configuration.actionsList.contains(action)) {
                    val url = configuration.url
                    if (url != null && url.length != 0) {
                        if (error == null) {
                            SdkLog.debug(EventLogLine(action, 3))
                        } else {
                            SdkLog.debug(EventErrorLogLine(action, error, 0))
                        }
                        // Optional fields are set only when present. For example, a null or empty
                        // network string leaves the network unset.
                        val builder = SDKEvent.newBuilder().setAction(action).setBillable(billable)
                            .setContext(configuration.context).setStartTime(TimeUtils.toTimestamp(startTime))
                            .setFinishTime(TimeUtils.toTimestamp(finishTime))
                        if (adsType != null) {
                            builder.setAdType(Utils.stringValue(adsType.name))
                        }
                        if (network != null && network.length != 0) {
                            builder.setNetwork(Utils.stringValue(network))
                        }
                        if (price != null) {
                            builder.setPrice(price)
                        }
                        if (customParams != null) {
                            builder.setCustomParams(customParams)
                        }
                        if (error != null) {
                            // The error's code and description go into nested data, and the reason
                            // is added as a second data block when present.
                            val errorBuilder = io.bidmachine.protobuf.sdk.Error.newBuilder()
                            val data = io.bidmachine.protobuf.sdk.Error.Data.newBuilder()
                                .setCode(error.code).setDescription(error.description).build()
                            val errorWithData = errorBuilder.setError(data)
                            val reason = error.reason
                            if (reason != null) {
                                val reasonData = io.bidmachine.protobuf.sdk.Error.Data.newBuilder()
                                    .setCode(reason.code).setDescription(reason.description).build()
                                errorWithData.setReason(reasonData)
                            }
                            builder.setError(errorWithData)
                        }
                        // The built event is sent as a POST through the shared request builder,
                        // with the event data binder encoding it.
                        ApiRequest.Builder<SDKEvent, Any>().url(url).setMethod(HttpMethod.Post)
                            .setDataBinder(ApiRequest.ApiEventDataBinder()).setRequestData(builder.build())
                            .request()
                        return true
                    }
                }
            } catch (e: Throwable) {
                SdkLog.error(e)
            }
            return false
        }
    }
}
