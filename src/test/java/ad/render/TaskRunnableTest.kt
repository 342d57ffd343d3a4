/*
 * Checks TaskRunnable, which takes a target object and a type number and, when run, calls the one
 * operation that type selects on that target. Each test builds a target in a known state, runs the
 * chosen type, and reads back the state or event list the operation changed. Several tests run the
 * same target twice, or with changed inputs, to show the operation depends on state left by an
 * earlier run.
 */
package ad.render

import android.app.Activity
import android.graphics.SurfaceTexture
import android.telephony.TelephonyManager
import android.view.Surface
import android.view.WindowManager
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.ResponseInfo
import io.bidmachine.nativead.view.VideoPlayerActivity
import io.bidmachine.protobuf.Waterfall
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private fun run(type: Int, target: Any) = TaskRunnable(target, type).run()

    @Test
    fun timeoutFailsTheRequest() {
        val task = NetworkRequestTask()
        // Type 0 fails the request. The error's cause is a TimeoutException carrying the timeout
        // message.
        run(0, task)
        assertTrue(task.failed)
        assertEquals("NetworkRequest timeout reached", (task.error.cause as TimeoutException).message)
    }

    @Test
    fun networkTypeChangeResetsTheEstimator() {
        val context = RuntimeEnvironment.getApplication()
        // The shadow TelephonyManager reports lowercase "de", and the estimator is expected to
        // store it upper-cased.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        // The pre-filled stream count, byte count and sample window let the reset be observed.
        val estimator = BandwidthEstimator(context, false).apply { streamCount = 1; sampleBytesTransferred = 9; sampleWindow.samples.add(1) }
        val observer = NetworkTypeObserver().apply { networkType = 5 }
        val listener = NetworkTypeListener(estimator)
        // Type 1 passes the observer's network type 5 to the listener. The estimator reloads the
        // country and sets the initial bitrate for type 5. It records the 9 pending bytes in
        // lastSample and clears the byte count and sample window.
        run(1, NetworkTypeNotifier(listener, observer))
        assertEquals("DE", estimator.countryCode)
        assertEquals(estimator.initialBitrateEstimate(5), estimator.bitrateEstimate)
        assertEquals(9L, estimator.lastSample[1])
        assertEquals(0L, estimator.sampleBytesTransferred)
        assertTrue(estimator.sampleWindow.samples.isEmpty())
        // After a change to type 2, networkType stays 5, so that change is not applied.
        observer.networkType = 2
        run(1, NetworkTypeNotifier(listener, observer))
        assertEquals(5, estimator.networkType)
        // An estimator with a null context still takes the new type 8 but has no country code.
        val plain = BandwidthEstimator(null, true)
        observer.networkType = 8
        run(1, NetworkTypeNotifier(NetworkTypeListener(plain), observer))
        assertEquals(8, plain.networkType)
        assertNull(plain.countryCode)
        // With a null listener the run only has to finish without throwing.
        run(1, NetworkTypeNotifier(null, observer))
    }

    @Test
    fun plainTasksRun() {
        val done = ArrayList<String>()
        // Each of these types invokes the single action its target wraps, so done follows the run
        // order.
        run(2, DeferredAction { done += "perform" })
        run(3, InvalidatableView { done += "invalidate" })
        run(9, RefreshTask { done += "refresh" })
        run(11, UpdateTask { done += "update" })
        run(5, ScheduledTask("t") { done += "scheduled" })
        // Type 24 posts through the TaskQueue, which records "posted" before running the callback.
        run(24, DeferredCallback(TaskQueue { done += "posted"; it.run() }) { done += "callback" })
        assertEquals(listOf("perform", "invalidate", "refresh", "update", "scheduled", "posted", "callback"), done)
    }

    @Test
    fun lifecyclePausesBeforeStopping() {
        // With one activity still started, the tracker sends only ON_PAUSE. Once startedCount
        // drops to 0, the second run sends ON_PAUSE again and then ON_STOP.
        val tracker = AppLifecycleTracker().apply { startedCount = 1 }
        run(4, tracker)
        tracker.startedCount = 0
        run(4, tracker)
        assertEquals(listOf(LifecycleEvent.ON_PAUSE, LifecycleEvent.ON_PAUSE, LifecycleEvent.ON_STOP), tracker.lifecycleRegistry.events)
        // While an activity is resumed, nothing is dispatched, even with pauseSent false.
        val resumed = AppLifecycleTracker().apply { resumedCount = 1; pauseSent = false }
        run(4, resumed)
        assertTrue(resumed.lifecycleRegistry.events.isEmpty())
    }

    @Test
    fun surfaceHoldersDetachThenRelease() {
        val detached = ArrayList<Surface?>()
        val primary = PrimarySurfaceHolder().apply {
            surfaceTexture = SurfaceTexture(0); surface = Surface(surfaceTexture)
            listeners.add(SurfaceListener { detached.add(it) })
        }
        run(7, primary)
        // The second run finds the surface already gone and notifies no listener, so the primary
        // holder adds only one null.
        run(7, primary)
        val secondary = SecondarySurfaceHolder().apply {
            surfaceTexture = SurfaceTexture(0); surface = Surface(surfaceTexture)
            listeners.add(SecondarySurfaceListener { detached.add(it) })
        }
        run(8, secondary)
        assertEquals(listOf<Surface?>(null, null), detached)
        // Each holder's listener received null, and both holders dropped their surface and
        // texture.
        assertNull(primary.surface ?: primary.surfaceTexture ?: secondary.surface ?: secondary.surfaceTexture)
    }

    @Test
    fun vastControllerReleasesItsComponent() {
        val component = io.bidmachine.iab.vast.activity.f()
        val controller = VastPlayerController().apply { vastComponent = component }
        // Type 20 releases the component and clears the controller's reference to it.
        run(20, controller)
        assertTrue(component.released)
        assertNull(controller.vastComponent)
    }

    @Test
    fun videoActivityClearsKeepScreenOnAndLogsFailures() {
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java).setup().get()
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Type 21 clears FLAG_KEEP_SCREEN_ON on the activity's window.
        run(21, activity)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A VideoPlayerActivity created without Robolectric setup makes the same operation fail.
        // The failure is logged once under ErrorLogger instead of being thrown.
        run(21, VideoPlayerActivity())
        assertEquals(1, ShadowLog.getLogsForTag("ErrorLogger").size)
    }

    class Node(@JvmField var zza: Any? = null, @JvmField var zzj: Any? = null, @JvmField var a: Any? = null, @JvmField var k: Any? = null, @JvmField var ae: Any? = null)

    @Test
    fun bannerHoldersGetAdInfoBeforeTheListener() {
        val price = Waterfall.Result.EstimatedPrice()
        for ((type, holder) in listOf(27 to BannerAdHolder(), 28 to AdaptiveBannerAdHolder(), 29 to InlineBannerAdHolder())) {
            // The price sits at adView.zza.zzj.zza.a.a.k.ae, and each of the three holder types
            // must find it there.
            holder.adView = BaseAdView().apply { zza = Node(zzj = Node(zza = Node(a = Node(a = Node(k = Node(ae = price)))))) }
            var seen: AdInfo? = null
            // The listener asserts holder.adInfo is already the info it receives, so the holder
            // stores ad info before calling the listener.
            run(type, AdLoadCallback(holder, AdLoadListener { h, info -> seen = (h as BannerAdHolder).adInfo; assertSame(seen, info) }))
            assertSame(price, seen!!.price)
            assertNull(seen!!.responseInfo)
        }
        /**
         * With responseInfo present, adInfo carries "r". A later run with an empty ad view
         * replaces adInfo with null.
         */
        val holder = BannerAdHolder().apply { adView = BaseAdView().apply { responseInfo = ResponseInfo("r") } }
        run(27, AdLoadCallback(holder, AdLoadListener { _, _ -> }))
        assertEquals("r", holder.adInfo.responseInfo)
        run(27, AdLoadCallback(holder.apply { adView = BaseAdView() }, AdLoadListener { _, _ -> }))
        assertNull(holder.adInfo)
    }

    @Test
    fun sdkHandOffsReachTheirStandIns() {
        // Each entry pairs a type with the class name of its target and an optional ready-made
        // target. Null means the class is built with its no-argument constructor.
        val targets = mapOf(
            6 to "com.unity3d.services.core.properties.SdkProperties" to object : com.unity3d.ads.InitializationListener {},
            10 to "com.mbridge.msdk.config.component.style.StyleCpt" to null,
            12 to "com.facebook.login.widget.ToolTipPopup" to null,
            13 to "com.unity3d.services.ads.UnityAdsImplementation" to object : com.unity3d.ads.core.domain.InternalLoadListener {},
            14 to "com.google.unity.ads.nextgen.UnityAppOpenAd" to null,
            15 to "com.google.unity.ads.nextgen.UnityInterstitialAd" to null,
            16 to "com.google.unity.ads.nextgen.UnityRewardedAd" to null,
            17 to "com.google.unity.ads.nextgen.UnityRewardedInterstitialAd" to null,
            18 to "com.google.firebase.crashlytics.internal.metadata.UserMetadata" to null,
            19 to "com.applovin.mediation.unity.Utils" to Runnable {},
            22 to "com.facebook.appevents.suggestedevents.ViewObserver" to null,
            23 to "com.inmobi.media.W2" to null,
            25 to "com.ysocorp.ysonetwork.webview.YNWebViewClient" to null,
            26 to "com.ysocorp.ysonetwork.webview.YNWebViewFragment" to null)
        for ((key, given) in targets) {
            val standIn = Class.forName(key.second)
            val target = given ?: standIn.getConstructor().newInstance()
            run(key.first, target)
            // Each target class exposes a static lastTarget. The assertion message is the class
            // name, so a failure names the entry.
            assertSame(key.second, target, standIn.getField("lastTarget").get(null))
        }
    }
}
