/*
 * Packs many small deferred jobs into one Runnable. run reads taskType once, casts target to the
 * type that branch expects, performs that one job and returns. Most branches hand the target to a
 * single method. A few do their work inline: updating a bandwidth estimator after a network type
 * change, dispatching pause and stop lifecycle events, tearing down a video surface, or attaching
 * price and response details to a banner holder before notifying its listener. Both fields are
 * fixed at construction, and a target of the wrong runtime type makes run throw
 * ClassCastException.
 */
package ad.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.applovin.mediation.unity.Utils;
import com.facebook.appevents.suggestedevents.ViewObserver;
import com.facebook.login.widget.ToolTipPopup;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.unity.ads.nextgen.UnityAppOpenAd;
import com.google.unity.ads.nextgen.UnityInterstitialAd;
import com.google.unity.ads.nextgen.UnityRewardedAd;
import com.google.unity.ads.nextgen.UnityRewardedInterstitialAd;
import com.inmobi.media.W2;
import com.mbridge.msdk.config.component.style.StyleCpt;
import com.unity3d.ads.InitializationListener;
import com.unity3d.ads.core.domain.InternalLoadListener;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.core.properties.SdkProperties;
import com.ysocorp.ysonetwork.webview.YNWebViewClient;
import com.ysocorp.ysonetwork.webview.YNWebViewFragment;

import io.bidmachine.nativead.view.VideoPlayerActivity;
import io.bidmachine.protobuf.Waterfall;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

/**
 * Runs one of several deferred tasks on its target, selected by the task type.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Chooses the switch branch. Values 0 to 28 have their own cases, and any other value,
     * negative included, runs the default banner-holder branch.
     */
    public final int taskType;
    /**
     * Its runtime type must match the cast in the branch taskType selects; nothing checks this
     * before the cast.
     */
    public final Object target;

    public TaskRunnable(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        // Declared outside the switch because the last three branches each assign it on every path
        // before passing it on.
        AdInfo adInfo;
        switch (this.taskType) {
            case 0:
                ((NetworkRequestTask) this.target).complete(true, null, new NetworkRequestError(new TimeoutException("NetworkRequest timeout reached")));
                return;
            case 1:
                NetworkTypeNotifier notifier = (NetworkTypeNotifier) this.target;
                // If the reference yields no listener, the branch does nothing and the new network
                // type is not read.
                NetworkTypeListener typeListener = (NetworkTypeListener) notifier.listenerRef.get();
                if (typeListener != null) {
                    int networkType = notifier.networkTypeSource.getNetworkType();
                    BandwidthEstimator estimator = typeListener.bandwidthEstimator;
                    // All reads and writes of the estimator's fields below happen under its
                    // monitor, so other code synchronized on it sees either the old state or the
                    // fully reset one.
                    synchronized (estimator) {
                        int previousType = estimator.networkType;
                        // Proceeds only if no type was recorded yet (0) or resets are enabled, and
                        // also only if the type changed or no country code is known. For example,
                        // previous 0, new 2 and a null country code proceed; previous 2 with
                        // resetOnNetworkTypeChange false is skipped whatever the new type.
                        if ((previousType == 0 || estimator.resetOnNetworkTypeChange) && (previousType != networkType || estimator.countryCode == null)) {
                            // Stored even for types 1, 0 and 8, which skip the reset below, so a
                            // later identical type is seen as unchanged.
                            estimator.networkType = networkType;
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                String countryCode = estimator.countryCode;
                                // The country code is resolved at most once and then kept; the
                                // reset below still runs when it is already set.
                                if (countryCode == null) {
                                    Context context = estimator.context;
                                    if (context != null) {
                                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                        String networkCountryIso = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
                                        // Prefers the network's country ISO. When there is no
                                        // telephony service or the ISO is empty, it falls back to
                                        // the default Locale's country, the same fallback used
                                        // when there is no context.
                                        if (telephonyManager != null && !TextUtils.isEmpty(networkCountryIso)) {
                                            countryCode = TextUtil.toUpperInvariant(networkCountryIso);
                                        } else {
                                            countryCode = TextUtil.toUpperInvariant(Locale.getDefault().getCountry());
                                        }
                                    } else {
                                        countryCode = TextUtil.toUpperInvariant(Locale.getDefault().getCountry());
                                    }
                                    estimator.countryCode = countryCode;
                                }
                                // Replaces the running estimate with the starting value for the
                                // new type, so the sample reported next carries that value.
                                estimator.bitrateEstimate = estimator.initialBitrateEstimate(networkType);
                                // Throws NullPointerException when no clock is set, before any
                                // sample is reported, even though the time itself comes from
                                // SystemClock.
                                Objects.requireNonNull(estimator.clock);
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                long elapsedMs = elapsedRealtime - estimator.sampleStartTimeMs;
                                // Reports what the old sample period had collected before the
                                // counters are zeroed. The elapsed time is sent only while
                                // streamCount is positive, otherwise 0; for example, a start at
                                // 1000 ms and now at 4500 ms with one stream reports 3500.
                                estimator.notifyBandwidthSample(estimator.streamCount > 0 ? (int) elapsedMs : 0, estimator.sampleBytesTransferred, estimator.bitrateEstimate);
                                // Restarts sampling at the current time with every counter and the
                                // sample window emptied, so no data from the previous network type
                                // reaches the new estimate.
                                estimator.sampleStartTimeMs = elapsedRealtime;
                                estimator.sampleBytesTransferred = 0L;
                                estimator.accumulatedBytes = 0L;
                                estimator.accumulatedTimeMs = 0L;
                                SampleWindow sampleWindow = estimator.sampleWindow;
                                sampleWindow.samples.clear();
                                sampleWindow.lastIndex = -1;
                                sampleWindow.nextIndex = 0;
                                sampleWindow.totalWeight = 0;
                            }
                        }
                    }
                }
                return;
            case 2:
                ((DeferredAction) this.target).perform();
                return;
            case 3:
                ((InvalidatableView) this.target).invalidate();
                return;
            case 4:
                AppLifecycleTracker tracker = (AppLifecycleTracker) this.target;
                androidx.lifecycle.a registry = tracker.lifecycleRegistry;
                // Pause is checked first because stop depends on pauseSent. With resumedCount 0
                // and startedCount 0 both events are sent; with resumedCount 1 and startedCount 0,
                // stop is sent only if an earlier run already set pauseSent.
                if (tracker.resumedCount == 0) {
                    tracker.pauseSent = true;
                    registry.f(LifecycleEvent.ON_PAUSE);
                }
                if (tracker.startedCount == 0 && tracker.pauseSent) {
                    registry.f(LifecycleEvent.ON_STOP);
                    // The flag is set after dispatching, so code that runs from within the
                    // dispatch still sees stopSent false.
                    tracker.stopSent = true;
                }
                return;
            case 5:
                ScheduledTask.runTask((ScheduledTask) this.target);
                return;
            case 6:
                SdkProperties.e((InitializationListener) this.target);
                return;
            case 7:
                PrimarySurfaceHolder primaryHolder = (PrimarySurfaceHolder) this.target;
                Surface surface = primaryHolder.surface;
                // Listeners are detached only when a surface exists. Each player drops the surface
                // before it is released below, so no player keeps drawing to a released surface.
                // Iterating the CopyOnWriteArrayList walks a snapshot, so listeners added or
                // removed meanwhile cause no ConcurrentModificationException.
                if (surface != null) {
                    for (SurfaceListener surfaceListener : (CopyOnWriteArrayList<SurfaceListener>) primaryHolder.listeners) {
                        surfaceListener.player.setVideoSurface(null);
                    }
                }
                SurfaceTexture surfaceTexture = primaryHolder.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Clearing both fields makes a later run of this task skip the loop and both
                // releases.
                primaryHolder.surfaceTexture = null;
                primaryHolder.surface = null;
                return;
            case 8:
                SecondarySurfaceHolder secondaryHolder = (SecondarySurfaceHolder) this.target;
                Surface surface2 = secondaryHolder.surface;
                // Same teardown as the primary holder: detach the players, release the texture,
                // then the surface, then clear both fields.
                if (surface2 != null) {
                    for (SecondarySurfaceListener secondaryListener : (CopyOnWriteArrayList<SecondarySurfaceListener>) secondaryHolder.listeners) {
                        secondaryListener.player.setVideoSurface(null);
                    }
                }
                SurfaceTexture surfaceTexture2 = secondaryHolder.surfaceTexture;
                if (surfaceTexture2 != null) {
                    surfaceTexture2.release();
                }
                if (surface2 != null) {
                    surface2.release();
                }
                secondaryHolder.surfaceTexture = null;
                secondaryHolder.surface = null;
                return;
            case 9:
                ((RefreshTask) this.target).refresh();
                return;
            case 10:
                StyleCpt.g((StyleCpt) this.target);
                return;
            case 11:
                ((UpdateTask) this.target).update();
                return;
            case 12:
                ToolTipPopup.a((ToolTipPopup) this.target);
                return;
            case 13:
                UnityAdsImplementation.a((InternalLoadListener) this.target);
                return;
            case 14:
                UnityAppOpenAd.a((UnityAppOpenAd) this.target);
                return;
            case 15:
                UnityInterstitialAd.a((UnityInterstitialAd) this.target);
                return;
            case 16:
                UnityRewardedAd.a((UnityRewardedAd) this.target);
                return;
            case 17:
                UnityRewardedInterstitialAd.a((UnityRewardedInterstitialAd) this.target);
                return;
            case 18:
                UserMetadata.a((UserMetadata) this.target);
                return;
            case 19:
                Utils.a((Runnable) this.target);
                return;
            case 20:
                VastPlayerController controller = (VastPlayerController) this.target;
                io.bidmachine.iab.vast.activity.f vastComponent = controller.vastComponent;
                if (vastComponent != null) {
                    vastComponent.t();
                }
                // Cleared even when it was already null, so running this task twice calls t at
                // most once per component.
                controller.vastComponent = null;
                return;
            case 21:
                Activity activity = (VideoPlayerActivity) this.target;
                try {
                    // Drops the keep-screen-on flag so the display can turn off again. Any
                    // exception, for example from a missing window, is logged and not rethrown.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 22:
                ViewObserver.a((ViewObserver) this.target);
                return;
            case 23:
                W2.a((W2) this.target);
                return;
            case 24:
                DeferredCallback deferred = (DeferredCallback) this.target;
                ((TaskQueue) deferred.executor).post(new DispatchRunnable(deferred, 18));
                return;
            case 25:
                YNWebViewClient.b((YNWebViewClient) this.target);
                return;
            case 26:
                YNWebViewFragment.b((YNWebViewFragment) this.target);
                return;
            case 27:
                AdLoadCallback loadCallback = (AdLoadCallback) this.target;
                BannerAdHolder bannerHolder = (BannerAdHolder) loadCallback.adapter;
                BaseAdView adView = bannerHolder.adView;
                // With no ad view the holder gets null. Otherwise a fixed name array and the view
                // go to readPrice, and the response text comes from ResponseInfo.toString when a
                // ResponseInfo exists.
                if (adView != null) {
                    Waterfall.Result.EstimatedPrice price = BannerPriceReader.readPrice(new String[]{"zza", "zzj", "zza", "a", "a", "k",
                            "ae"}, adView);
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String responseText = responseInfo != null ? responseInfo.toString() : null;
                    // An AdInfo is built when at least one part is known, so either field may be
                    // null inside it. Only when both are missing does the holder get null.
                    if (price != null || responseText != null) {
                        adInfo = new AdInfo(price, responseText);
                    } else {
                        adInfo = null;
                    }
                } else {
                    adInfo = null;
                }
                // The holder is updated before the listener runs, so a listener that reads the
                // holder sees the same info it is given.
                bannerHolder.setAdInfo(adInfo);
                ((AdLoadListener) loadCallback.listener).onAdInfo(bannerHolder, adInfo);
                return;
            case 28:
                AdLoadCallback loadCallback2 = (AdLoadCallback) this.target;
                AdaptiveBannerAdHolder adaptiveHolder = (AdaptiveBannerAdHolder) loadCallback2.adapter;
                // Same flow as the banner branch, but reading the adaptive holder's view through
                // AdaptivePriceReader.
                BaseAdView adView2 = adaptiveHolder.adView;
                if (adView2 != null) {
                    Waterfall.Result.EstimatedPrice price2 = AdaptivePriceReader.readPrice(new String[]{"zza", "zzj", "zza", "a", "a", "k",
                            "ae"}, adView2);
                    ResponseInfo responseInfo2 = adView2.getResponseInfo();
                    String responseText2 = responseInfo2 != null ? responseInfo2.toString() : null;
                    if (price2 != null || responseText2 != null) {
                        adInfo = new AdInfo(price2, responseText2);
                    } else {
                        adInfo = null;
                    }
                } else {
                    adInfo = null;
                }
                adaptiveHolder.setAdInfo(adInfo);
                ((AdLoadListener) loadCallback2.listener).onAdInfo(adaptiveHolder, adInfo);
                return;
            default:
                // Also reached by any taskType outside 0 to 28, which then requires target to be
                // an AdLoadCallback whose adapter is an InlineBannerAdHolder.
                AdLoadCallback loadCallback3 = (AdLoadCallback) this.target;
                InlineBannerAdHolder inlineHolder = (InlineBannerAdHolder) loadCallback3.adapter;
                BaseAdView adView3 = inlineHolder.adView;
                if (adView3 != null) {
                    Waterfall.Result.EstimatedPrice price3 = InlinePriceReader.readPrice(new String[]{"zza", "zzj", "zza", "a", "a", "k",
                            "ae"}, adView3);
                    ResponseInfo responseInfo3 = adView3.getResponseInfo();
                    String responseText3 = responseInfo3 != null ? responseInfo3.toString() : null;
                    if (price3 != null || responseText3 != null) {
                        adInfo = new AdInfo(price3, responseText3);
                    } else {
                        adInfo = null;
                    }
                } else {
                    adInfo = null;
                }
                // As in the other banner branches, the holder is set before the listener is
                // notified, and null here means neither price nor response text was found.
                inlineHolder.setAdInfo(adInfo);
                ((AdLoadListener) loadCallback3.listener).onAdInfo(inlineHolder, adInfo);
                return;
        }
    }
}
