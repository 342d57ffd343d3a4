/*
 * Renders one ad asset in a view and ties rendering and viewability tracking to two flags:
 * renderable, set by setAudible, and shown, set by markVisible and hide. Each change calls
 * updateRenderState. When both flags are true it runs the start work once: it passes the content
 * view to vastRenderer if there is one, builds viewability performers and reports onRendered. When
 * either flag falls it stops tracking. destroy tears down vastRenderer and the tracker, and makes
 * later state changes no-ops.
 */
package ad.render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Base for views that render an ad asset and track its viewability.
 */
public abstract class BaseAdRenderer extends AdPresenter implements View.OnClickListener {

    /**
     * Read without locks from any thread; once destroy sets it, updateRenderState and setAudible
     * return before touching views or tracking.
     */
    public volatile boolean destroyed;
    /**
     * Holds the last value given to setAudible and starts true; it is stored even after destroy,
     * unlike the visibility change it drives.
     */
    public volatile boolean audible;
    public volatile boolean renderable;
    public volatile boolean shown;

    public final CreativeLoader loader;
    public final Object adObject;
    public final Context appContext;
    public final AdStyle config;

    /**
     * Built only when the placement style has a render config, so it may be null and each use
     * checks first.
     */
    public final com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a0 vastRenderer;
    public final AdPlacement placement;
    public final AdCallbacks callbacks;

    public final ViewabilityTracker viewabilityTracker;

    public final AtomicBoolean renderStarted;
    /**
     * When set, getRenderView returns it instead of the content view, so setAudible shows or hides
     * this wrapper.
     */
    public FrameLayout container;

    /**
     * Creates an instance of BaseAdRenderer.
     *
     * @param context                 the current context
     * @param adObject                the advert object
     * @param loader            the advert model loader
     * @param placement               internal details about the placement
     * @param callbacks               advert event callbacks
     * @param environment             the presenter environment
     */
    public BaseAdRenderer(Context context, Object adObject, CreativeLoader loader, AdPlacement placement, AdCallbacks callbacks, AdEnvironment environment, ViewabilityTracker viewabilityTracker) {
        super(environment);

        this.adObject = adObject;
        this.loader = loader;
        this.placement = placement;
        this.callbacks = callbacks;

        this.viewabilityTracker = viewabilityTracker;

        // Keeping the application context rather than the given one avoids holding a shorter-lived
        // context such as an activity.
        appContext = context.getApplicationContext();
        config = placement.style;
        RenderConfig bannerConfig = config.renderConfig;
        vastRenderer = bannerConfig != null ? new com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a0(appContext, loader, bannerConfig) : null;
        this.renderStarted = new AtomicBoolean(false);
        // Both flags start true, so once a content view exists a single markVisible call is enough
        // for the first render.
        this.audible = true;
        this.renderable = audible;
    }

    @Override
    public final void destroy() {
        super.destroy();
        destroyed = true;

        if (vastRenderer != null) {
            vastRenderer.j();
        }

        if (viewabilityTracker != null) {
            // The tracker is marked released before stop, because updateRenderState skips any
            // tracker that reports released.
            viewabilityTracker.released.set(true);
            viewabilityTracker.stop();
        }

        // The hook runs last, after the flag, vastRenderer and the tracker are torn down; the base
        // version does nothing.
        onRenderStart();
    }

    public abstract void onPrepare();

    @Override
    public final String getName() {
        return placement.name;
    }

    public void applyStyle(View view, com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a0 vastRenderer) {
        if (vastRenderer != null) {
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a0.g(vastRenderer, adObject, view, null, null, null, 60);
        } else {
            Number bgColor = config.backgroundColor;
            // No color is applied when the style has none or when the placement type is listed in
            // trackedTypes, for example Image or Label.
            if (bgColor == null || ArraysKt.contains(trackedTypes, placement.type)) return;
            // Errors from setting the color are swallowed, so styling never throws to the caller.
            try {
                view.setBackgroundColor(bgColor.intValue());
            } catch (Throwable ignored) {
            }
        }
    }

    public void onRenderStart() {
    }

    public void setupContainer(ViewGroup viewGroup) {
    }

    // Starts rendering and viewability tracking once the view is both renderable and shown, stops tracking otherwise.
    public final void updateRenderState() {
        View contentView = getContentView();
        // With no content view, nothing changes; the flags stay set and the next call acts on
        // them. After destroy nothing changes either.
        if (contentView == null || destroyed) {
            return;
        }

        if (renderable && shown) {
            // Only the caller that flips the flag from false to true does the start work, even if
            // several threads call at once.
            if (renderStarted.compareAndSet(false, true)) {
                if (vastRenderer != null) {
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a0.g(
                            vastRenderer,
                            this.adObject,
                            contentView,
                            null,
                            null,
                            new RenderCallback(),
                            12
                    );
                }

                // Setup is skipped once the tracker is finished or released; the started swap
                // under the lock lets it run only while started is false.
                if (viewabilityTracker != null && !viewabilityTracker.finished.get() && !viewabilityTracker.released.get()) {
                    synchronized (viewabilityTracker.lock) {
                        if (viewabilityTracker.started.compareAndSet(false, true)) {
                            ArrayList trackers = viewabilityTracker.session.trackers;
                            ArrayList viewabilityPerformers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(trackers, 10));

                            int trackerCount = trackers.size();
                            for (int i = 0; i < trackerCount; i++) {
                                TrackerEntry tracker = (TrackerEntry) trackers.get(i);

                                TrackerKind trackerType = tracker.kind;

                                ViewabilityPerformer performer;
                                // Case 1 builds mode 1, case 2 builds mode 0 and case 3 builds
                                // mode 2; a kind with no mapping reads 0 and throws
                                // NoWhenBranchMatchedException.
                                switch (TrackerKindMapping.$SwitchMap$ad$render$TrackerKind[trackerType.ordinal()]) {
                                    case 1:
                                        performer = new ViewabilityPerformer(tracker, 1);
                                        break;
                                    case 2:
                                        performer = new ViewabilityPerformer(tracker, 0);
                                        break;
                                    case 3:
                                        performer = new ViewabilityPerformer(tracker, 2);
                                        break;
                                    default:
                                        throw new NoWhenBranchMatchedException();
                                }

                                viewabilityPerformers.add(performer);
                            }

                            // With no trackers, no start time or monitor is set and the tracker is
                            // not started, although started has already been set to true.
                            if (!viewabilityPerformers.isEmpty()) {
                                viewabilityTracker.startTimeMillis = System.currentTimeMillis();
                                // The monitor observes the content view in the tracker
                                // environment's scope, using the session settings and the
                                // performers built above.
                                viewabilityTracker.monitor = new VisibilityMonitor(
                                        contentView,
                                        ((TrackerContext) viewabilityTracker.environment.getValue()).scope,
                                        viewabilityTracker.session.settings,
                                        viewabilityPerformers,
                                        new SharedCallback(viewabilityTracker, 29)
                                );

                                viewabilityTracker.start();
                            }
                        }
                    }
                }

                // Reported once per start transition, whether or not vastRenderer or a tracker
                // exists.
                callbacks.onRendered(this);
            }
        } else if (renderStarted.compareAndSet(true, false)) {
            if (viewabilityTracker != null) {
                viewabilityTracker.stop();
            }
        }
    }

    public static final AssetType[] trackedTypes = new AssetType[]{
            AssetType.Image, AssetType.Label
    };

    public final void setAudible(boolean audible) {
        this.audible = audible;
        // After destroy the value is kept, but views and render state are not touched.
        if (destroyed) {
            return;
        }
        if (audible) {
            ViewVisibility.show(getRenderView());
        } else {
            ViewVisibility.hide(getRenderView());
        }

        // renderable follows audible, so hiding the render view also stops tracking through
        // updateRenderState.
        renderable = audible;
        updateRenderState();
    }

    @Override
    public final String toString() {
        return "type - " + this.placement.type + ", name - " + this.placement.name;
    }

    public void onReady() {}

    @Override
    public final void onClick(View view) {
        View contentView = getContentView();
        // The event carries the content view's id, or -1 when there is no content view.
        eventSink.emit(AdEvent.OnClick, new Object[]{contentView != null ? contentView.getId() : -1});
    }

    public void handleEvent(InteractionEvent event) {
        View contentView = getContentView();
        // The event's contents are not read; it emits the same click as onClick.
        eventSink.emit(AdEvent.OnClick, new Object[]{contentView != null ? contentView.getId() : -1});
    }

    public void startShow() {
        markVisible();
    }

    public void markVisible() {
        shown = true;
        updateRenderState();
    }

    public void hide() {
        shown = false;
        updateRenderState();
    }

    public final View getRenderView() {
        FrameLayout frameLayout = container;
        // Preferring the container lets visibility changes apply to the wrapper around the content
        // when one exists.
        return frameLayout != null ? frameLayout : getContentView();
    }

    public abstract View getContentView();

}
