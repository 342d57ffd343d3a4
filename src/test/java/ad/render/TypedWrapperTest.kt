/*
 * Checks TypedWrapper, which wraps one object, or builds one from a type number, and offers a
 * different set of methods per type. These include a content-info builder, a status holder, an HLS
 * period callback and ad event forwarding. Others cover a weak memory cache, held values, window
 * insets handling, referrer and latch callbacks, transport-stream payload readers and event
 * tracking. Each test builds a wrapper for one type and checks only the methods that type serves.
 * The ad event test depends on posting: nothing arrives until the shadow main Looper is idled.
 */
package ad.render

import android.content.ClipData
import android.graphics.Bitmap
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ContentInfo
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat
import coil.memory.MemoryCache
import io.bidmachine.AdsType
import io.bidmachine.ApiRequest
import io.bidmachine.protobuf.AdExtension
import io.bidmachine.protobuf.analytics.events.SDKEvent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TypedWrapperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun contentInfoCompatBuildsAndReadsBack() {
        val clip = ClipData.newPlainText("l", "t")
        val builder = TypedWrapper(clip, ContentInfo.SOURCE_CLIPBOARD)
        builder.setLinkUri(Uri.parse("https://x"))
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        builder.setExtras(Bundle().apply { putString("k", "v") })
        // build() returns a ContentInfoCompat whose getters read back the clip, flags and source.
        // Its wrapped platform ContentInfo holds the link URI and extras.
        val compat = builder.build().compat
        assertSame(clip, compat.getClip())
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, compat.getFlags())
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, compat.getSource())
        assertEquals(Uri.parse("https://x"), compat.getWrapped().linkUri)
        assertEquals("v", compat.getWrapped().extras!!.getString("k"))
        assertTrue(compat.toString().startsWith("ContentInfoCompat{"))
    }

    @Test
    fun statusKeepsHigherPriorityAndTerminal() {
        val wrapper = TypedWrapper(0)
        assertSame(States.NONE, wrapper.getState())
        val two = RankedStatus(2)
        wrapper.updateState(two)
        // A lower rank (1) or an equal rank (2) does not replace the held status, so the first
        // RankedStatus(2) stays.
        wrapper.updateState(RankedStatus(1))
        wrapper.updateState(RankedStatus(2))
        assertSame(two, wrapper.getState())
        val terminal = TerminalStatus()
        wrapper.updateState(terminal)
        // Once a TerminalStatus is held, even rank 9 cannot replace it.
        wrapper.updateState(RankedStatus(9))
        assertSame(terminal, wrapper.getState())
    }

    @Test
    fun hlsPeriodJoinsTrackGroupsWhenAllPrepared() {
        val groups = (1..4).map { TrackGroupInfo("g$it") }
        val events = ArrayList<String>()
        lateinit var period: HlsPeriod
        // Two stream wrappers hold 3 and 1 track groups. Type 3 makes the wrapper the period's
        // preparation callback.
        period = HlsPeriod(listOf(HlsPeriod.StreamWrapper(TrackGroupList(groups.take(3).toTypedArray())), HlsPeriod.StreamWrapper(TrackGroupList(arrayOf(groups[3])))),
            object : HlsPeriod.Callback {
                override fun onPrepared(period: HlsPeriod) { events += "prepared ${(0 until 4).map { period.trackGroups!!.get(it)!!.id }}" }
                override fun onContinueLoadingRequested(period: HlsPeriod) { events += "continue" }
            })
        val wrapper = TypedWrapper(period, 3)
        // After the first ready signal onPrepared has not fired. The second completes preparation,
        // and the groups are joined in wrapper order, g1 to g4.
        wrapper.dispatchReady()
        assertTrue(events.isEmpty())
        wrapper.dispatchReady()
        // A continue-loading request from any source is passed to the period's callback.
        wrapper.onContinueLoadingRequested(SequenceableSource())
        assertEquals(listOf("prepared [g1, g2, g3, g4]", "continue"), events)
    }

    @Test
    fun adEventsPostNotifiersOnMainThread() {
        val events = ArrayList<String>()
        val bridge = AdEventBridge { name, _ -> events += name }
        val w = TypedWrapper(bridge, 4)
        val error = AdError("e")
        // Each callback only posts work, so events stays empty until the main Looper is idled.
        w.onAdLoaded(null); w.onAdLoadFailed(null, error); w.onAdReady(null)
        w.onAdShown(null); w.onAdShown(null); w.onAdImpression(null, null); w.onAdImpression(null, null)
        w.onAdUpdate(null, null); w.onAdShowFailed(null, null, error); w.onAdMessage(null, null)
        w.onAdExpired(null); w.onAdExpired(null); w.onAdHidden(null)
        w.onAdClosed(null); w.onAdClosed(null); w.onAdError(null, error)
        w.onAdReady(null); w.onAdUpdate(null, null); w.onAdShowFailed(null, null, error); w.onAdMessage(null, null)
        assertTrue(events.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // Twenty calls yield thirteen events, so some repeated or late callbacks produce nothing.
        // The list fixes both which ones pass and their order.
        assertEquals(listOf("loaded", "state", "state", "impression", "impression", "update", "showFailed", "message", "expired", "state", "closed", "error", "message"), events)
        // As side effects, the tracker records three event codes and the controller counts two
        // resets.
        assertEquals(listOf(8, 12, 11), bridge.tracker.events)
        assertEquals(2, bridge.controller.resets)
    }

    @Test
    fun memoryCacheStoresWeaklyAndFindsNothing() {
        val cache = WeakCache()
        val key = MemoryCache.Key("k")
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // set keeps the bitmap behind a weak reference and stores its allocation byte count as the
        // size. get returns null even for a key just stored.
        TypedWrapper(cache, 5).set(key, bitmap, mapOf("a" to 1))
        assertSame(bitmap, cache.entries[key]!!.bitmap.get())
        assertEquals(bitmap.allocationByteCount, cache.entries[key]!!.size)
        assertNull(TypedWrapper(cache, 5).get(key))
    }

    @Test
    fun heldValues() {
        val holder = TypedWrapper(InstanceHolder(context), 6)
        val first = holder.get() as ContextFactory
        // Each get() on an InstanceHolder wrapper builds a new ContextFactory with its own primary
        // clock.
        assertNotSame(first, holder.get())
        assertNotSame(first.primaryClock, (holder.get() as ContextFactory).primaryClock)
        val outcome = TaskOutcome(1)
        // For other held objects, apply and getShader return the held object itself, whatever the
        // argument.
        assertSame(outcome, TypedWrapper(outcome, 6).apply("x"))
        val shader = Shader()
        assertSame(shader, TypedWrapper(shader, 6).getShader(true))
    }

    @Test
    fun windowInsetsOnCoordinatorLayout() {
        val layout = CoordinatorLayout(context)
        // The first child fits system windows and gets a behavior, while the second child is
        // plain.
        layout.addView(View(context).apply { fitsSystemWindows = true }, ViewGroup.LayoutParams(100, 100))
        layout.addView(View(context))
        (layout.getChildAt(0).layoutParams as CoordinatorParams).behavior = Any()
        val wrapper = TypedWrapper(layout, 7)
        val insets = WindowInsetsCompat(24, false)
        // Insets built from (24, false) come back unchanged. They set the layout's o flag, enable
        // drawing and request layout.
        assertSame(insets, wrapper.onApplyWindowInsets(null, insets))
        assertTrue(layout.o && !layout.willNotDraw() && layout.isLayoutRequested)
        layout.layout(0, 0, 1, 1)
        // The same insets again, after a layout pass, request no new layout.
        wrapper.onApplyWindowInsets(null, WindowInsetsCompat(24, false))
        assertFalse(layout.isLayoutRequested)
        // Insets built from (0, true) clear o and turn drawing back off.
        wrapper.onApplyWindowInsets(null, WindowInsetsCompat(0, true))
        assertTrue(!layout.o && layout.willNotDraw())
    }

    @Test
    fun referrerAndLatches() {
        val latch = CountDownLatch(3)
        var seen = ""
        // Type 8 runs the referrer callback on a thread other than the caller, so seen records
        // code 2 and true.
        TypedWrapper({ code: Int -> seen = "$code ${Thread.currentThread() != testThread}"; latch.countDown() }, 8).onInstallReferrerSetupFinished(2)
        TypedWrapper(latch, 9).countDown()
        // Type 9 wraps the latch, and countDown and release each count it down once. With the
        // referrer callback, the count of 3 reaches 0 within the wait.
        TypedWrapper(latch, 9).release()
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        assertEquals("2 true", seen)
    }

    /**
     * Set when the test instance is constructed. The referrer test compares the callback's thread
     * against it.
     */
    private val testThread = Thread.currentThread()

    @Test
    fun payloadReadersByStreamType() {
        val wrapper = TypedWrapper(10)
        val info = DataBundle("eng", listOf<Any>(), ByteArray(0))
        val expected = mapOf(2 to H262StreamReader::class, 128 to H262StreamReader::class, 3 to MpegAudioStreamReader::class, 4 to MpegAudioStreamReader::class,
            15 to AdtsStreamReader::class, 16 to H263StreamReader::class, 17 to LatmStreamReader::class, 21 to MetadataStreamReader::class,
            89 to MetadataStreamReader::class, 27 to H264StreamReader::class, 36 to H265StreamReader::class, 129 to Ac3FamilyReader::class,
            135 to Ac3FamilyReader::class, 172 to Ac3FamilyReader::class, 138 to DtsStreamReader::class)
        // Each stream type maps to a PES reader wrapping a specific elementary reader, and several
        // types share one reader class.
        for ((type, reader) in expected) assertEquals("$type", reader, (wrapper.createPayloadReader(type, info) as PesStreamReader).reader::class)
        // Types 129 and 135 build variant 0, and 172 builds variant 1.
        assertEquals(listOf(0, 0, 1), listOf(129, 135, 172).map { ((wrapper.createPayloadReader(it, info) as PesStreamReader).reader as Ac3FamilyReader).variant })
        // Types 134 and 257 build section readers tagged with a MIME type. Type 6 with this bundle
        // yields null.
        assertEquals("application/x-scte35", (wrapper.createPayloadReader(134, info) as SectionStreamReader).reader.first)
        assertEquals("application/vnd.dvb.ait", (wrapper.createPayloadReader(257, info) as SectionStreamReader).reader.first)
        assertNull(wrapper.createPayloadReader(6, info))
    }

    @Test
    fun captionFormatsFromServiceDescriptors() {
        val wrapper = TypedWrapper(10)
        // A bundle whose only descriptor has tag 5 yields the shared empty list.
        assertSame(FrozenList.EMPTY, wrapper.getClosedCaptionFormats(DataBundle(null, null, byteArrayOf(5, 1, 0))))
        fun text(s: String) = s.toByteArray().map { it.toInt() }.toTypedArray()
        // Two tag-134 descriptors are given, but only the second's services appear, so a later
        // descriptor replaces an earlier one. In it, 0xC2 gives 2 services. "eng" has 0x85 (top
        // bit set, number 5) and flag byte 0x40. "deu" has 1 (top bit clear, channel 1).
        val bytes = listOf(134, 7, 0xC1, *text("fra"), 1, 0, 0, 134, 13, 0xC2, *text("eng"), 0x85, 0x40, 0, *text("deu"), 1, 0, 0).map { it.toByte() }.toByteArray()
        val formats = wrapper.getClosedCaptionFormats(DataBundle(null, null, bytes)).map { it as TrackFormat }
        assertEquals(listOf("application/cea-708" to "eng", "application/cea-608" to "deu"), formats.map { it.sampleMimeType to it.language })
        assertEquals(listOf(5, 1), formats.map { it.accessibilityChannel })
        // The 0x40 flag gives the first format one-byte initialization data [1]; the second has
        // none.
        assertArrayEquals(byteArrayOf(1), formats[0].initializationData!![0])
        assertNull(formats[1].initializationData)
    }

    @Test
    fun trackEventPostsConfiguredActions() {
        val config = AdExtension.EventConfiguration("https://events", listOf(7), "ctx")
        val error = SdkError(3, "bad", SdkError(4, "why"))
        // Action 7 is listed in the configuration, so a POST goes to its URL with action, billable
        // flag, context, ad type and price set.
        assertTrue(TypedWrapper.trackEvent(config, 7, true, 1000, 2000, AdsType.Banner, "", 1.5, null, error))
        val request = ApiRequest.lastRequest!!
        val fields = (request.requestData as SDKEvent).fields
        assertEquals(listOf("https://events", HttpMethod.Post), listOf(request.url, request.method))
        assertEquals(listOf(7, true, "ctx", "Banner", 1.5), listOf(fields["action"], fields["billable"], fields["context"], fields["adType"], fields["price"]))
        assertFalse("network" in fields)
        // With a nested error, the reason reported is the cause's code 4, not the outer 3.
        assertEquals(4, (fields["error"] as io.bidmachine.protobuf.sdk.Error.Builder).reason.code)
        // An action not in the configuration, or a configuration with an empty URL, sends nothing
        // and returns false.
        assertFalse(TypedWrapper.trackEvent(config, 8, true, 0, 0, null, null, null, null, null))
        assertFalse(TypedWrapper.trackEvent(AdExtension.EventConfiguration("", listOf(7), null), 7, true, 0, 0, null, null, null, null, null))
        // A wrapper built from the default configuration holds a null value.
        assertNull(TypedWrapper(AdExtension.EventConfiguration.getDefaultInstance()).value)
    }
}
