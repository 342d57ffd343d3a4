/*
 * Tests an ad renderer base class under Robolectric. A subclass records every render callback into
 * rendered and every emitted event with its arguments into events. A shared viewability tracker
 * holds three entries, so each test can read the monitor that showing starts and stops. The
 * helpers build renderers with a chosen content view, render config, tracker, background colour
 * and asset type.
 */
package ad.render

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseAdRendererTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = ArrayList<Pair<AdEvent, List<Any?>>>()
    private val rendered = ArrayList<BaseAdRenderer>()
    /**
     * The session's three entries decide which performers the monitor gets once showing starts.
     */
    private val tracker = ViewabilityTracker(
        TrackerSession(arrayListOf(TrackerEntry(TrackerKind.IMPRESSION), TrackerEntry(TrackerKind.VIEWABLE), TrackerEntry(TrackerKind.VIDEO)), "settings"),
        lazyOf(TrackerContext("scope")))

    /**
     * The callbacks lambda adds each rendered renderer to rendered, and the environment lambda
     * stores each event with its arguments as a list, so the tests can compare both in order.
     */
    private inner class Renderer(style: AdStyle, type: AssetType, private val content: View?, tracker: ViewabilityTracker?) :
        BaseAdRenderer(context, "ad", object : CreativeLoader {}, AdPlacement(style, "slot", type),
            AdCallbacks { rendered.add(it) }, AdEnvironment { e, args -> events.add(e to args.toList()) }, tracker) {
        override fun getContentView() = content
        override fun onPrepare() {}
    }

    /**
     * By default a renderer has a fresh view, a render config, the shared tracker, no colour and
     * the Video type.
     */
    private fun renderer(content: View? = View(context), config: RenderConfig? = RenderConfig(), tracker: ViewabilityTracker? = this.tracker, color: Int? = null, type: AssetType = AssetType.Video) =
        Renderer(AdStyle(config, color), type, content, tracker)

    @Test
    fun renderStartsOnceWhenShownAndRestartsAfterHide() {
        // After startShow and markVisible, the content view goes to the VAST renderer and the
        // monitor runs with the context's scope. It holds performers with codes 1, 0 and 2 in that
        // order. Hiding stops the monitor, and a second startShow restarts it and renders again,
        // giving two entries in rendered.
        val content = View(context).apply { id = 7 }
        val r = renderer(content)
        r.startShow()
        r.markVisible()
        assertSame(content, r.vastRenderer.view)
        assertEquals(listOf(1, 0, 2), tracker.monitor.performers.map { (it as ViewabilityPerformer).code })
        assertEquals("scope", tracker.monitor.scope)
        assertTrue(tracker.monitor.running)
        assertEquals(listOf(r), rendered)
        r.hide()
        assertFalse(tracker.monitor.running)
        r.startShow()
        assertTrue(tracker.monitor.running)
        assertEquals(2, rendered.size)
    }

    @Test
    fun finishedTrackerOrNoTrackersStartNoMonitor() {
        // A finished tracker starts no monitor. An empty session also starts none, yet is still
        // marked as started.
        tracker.finished.set(true)
        renderer().startShow()
        assertNull(tracker.monitor)
        val empty = ViewabilityTracker(TrackerSession(arrayListOf<Any>(), null), lazyOf(TrackerContext(null)))
        renderer(tracker = empty).startShow()
        assertNull(empty.monitor)
        assertTrue(empty.started.get())
    }

    @Test
    fun audibleTogglesRenderViewAndRendering() {
        // Turning audio off hides the content view and stops the monitor, and turning it on
        // reverses both. After destroy, the audible flag still changes, but the view stays
        // visible.
        val r = renderer()
        r.startShow()
        r.setAudible(false)
        assertEquals(View.GONE, r.contentView!!.visibility)
        assertFalse(tracker.monitor.running)
        r.setAudible(true)
        assertEquals(View.VISIBLE, r.contentView!!.visibility)
        assertTrue(tracker.monitor.running)
        r.destroy()
        r.setAudible(false)
        assertFalse(r.audible)
        assertEquals(View.VISIBLE, r.contentView!!.visibility)
    }

    @Test
    fun applyStyleUsesRendererOrBackgroundColour() {
        // With a render config the view goes to the VAST renderer. Without one, the colour becomes
        // the view's background. A Label asset gets no background, and neither does a renderer
        // without a colour.
        val view = View(context)
        val styled = renderer()
        styled.applyStyle(view, styled.vastRenderer)
        assertSame(view, styled.vastRenderer.view)
        renderer(config = null, color = Color.RED).applyStyle(view, null)
        assertEquals(Color.RED, (view.background as ColorDrawable).color)
        val label = View(context)
        renderer(config = null, color = Color.RED, type = AssetType.Label).applyStyle(label, null)
        renderer(config = null).applyStyle(label, null)
        assertNull(label.background)
    }

    @Test
    fun clicksEmitOnClickWithContentId() {
        // A click emits OnClick with the content view's id, or -1 when there is no content view.
        // An InteractionEvent passed to handleEvent emits the same event.
        renderer(View(context).apply { id = 5 }).onClick(null)
        renderer(content = null).handleEvent(InteractionEvent())
        assertEquals(listOf(AdEvent.OnClick to listOf<Any?>(5), AdEvent.OnClick to listOf<Any?>(-1)), events)
    }

    @Test
    fun destroyTearsDownSoNothingStartsLater() {
        // Destroy marks the renderer torn down and releases both the VAST renderer and the
        // tracker. A later startShow then starts no monitor, sets no view and renders nothing.
        val r = renderer()
        r.destroy()
        assertTrue(r.tornDown)
        assertTrue(r.vastRenderer.released)
        assertTrue(tracker.released.get())
        r.startShow()
        assertNull(tracker.monitor)
        assertNull(r.vastRenderer.view)
        assertTrue(rendered.isEmpty())
    }

    @Test
    fun nameAndToStringComeFromPlacement() {
        // The name is the placement's slot, and toString joins the asset type and that name.
        val r = renderer()
        assertEquals("slot", r.name)
        assertEquals("type - Video, name - slot", r.toString())
    }
}
