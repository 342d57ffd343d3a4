/*
 * Checks ForwardingCollector in three modes chosen by its constructor. In the first, values pass
 * to a downstream collector until a predicate rejects one. In the second, an action runs before
 * each value is passed on. In mode 2, press, hover and focus interactions become ripple entries
 * and a state-layer alpha. The last test depends on order: each emit changes handler and layer
 * state that the next assertion reads. advanceUntilIdle lets the alpha change launched in the test
 * scope settle before alpha is read.
 */
package ad.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import org.junit.Assert.*
import org.junit.Test

class ForwardingCollectorTest {
    private fun sink(into: MutableList<Any?>) = FlowCollector<Any?> { into.add(it) }

    @Test
    fun predicateModeAbortsAtFirstRejected() = runTest {
        val got = ArrayList<Any?>()
        val keep: suspend (Any?) -> Boolean = { v -> (v as Int) < 3 }
        val collector = ForwardingCollector(0, keep, sink(got))
        // assertThrows takes a non-suspending lambda, so runBlocking drives the collect. With keep
        // = v < 3, values 1 and 2 pass and 3 is rejected. The exception names this collector as
        // owner, and 4 never arrives.
        val e = assertThrows(FlowAbortedException::class.java) { kotlinx.coroutines.runBlocking { flowOf(1, 2, 3, 4).collect(collector) } }
        assertSame(collector, e.owner)
        assertEquals(listOf(1, 2), got)
    }

    @Test
    fun actionModeRunsActionFirst() = runTest {
        val got = ArrayList<Any?>()
        val action: suspend (Any?) -> Any? = { v -> got.add("action $v") }
        // The cast to Function2 selects the two-argument constructor. The check shows the action's
        // entry lands before the value itself.
        ForwardingCollector(sink(got), action as Function2<*, *, *>).emit(1)
        assertEquals(listOf("action 1", 1), got)
    }

    @Test
    fun interactionsDriveRipplesAndStateLayer() = runTest {
        val layer = StateLayer(ObservedState(RippleAlphaValues(0.5f, 0.25f)))
        val handler = RippleHandler(layer)
        val scope: CoroutineScope = this
        // Mode 2 sends each interaction to the ripple handler. The handler adds a ripple for a
        // press and removes it when that press is cancelled.
        val collector = ForwardingCollector(2, handler, scope)
        val press = PressStart()
        collector.emit(press)
        assertEquals(setOf(press), handler.ripples)
        collector.emit(PressCancel(press))
        assertTrue(handler.ripples.isEmpty())
        val hover = HoverEnter()
        collector.emit(hover)
        advanceUntilIdle()
        assertEquals(0.5f, layer.alpha)
        val focus = FocusGained()
        collector.emit(focus)
        advanceUntilIdle()
        assertEquals(0.25f, layer.alpha)
        collector.emit(FocusLost(focus))
        // When focus is lost the layer falls back to the hover that is still active, yet alpha
        // settles to 0 once the scheduler is idle.
        assertSame(hover, layer.currentInteraction)
        advanceUntilIdle()
        assertEquals(0f, layer.alpha)
        collector.emit(HoverExit(hover))
        assertNull(layer.currentInteraction)
        advanceUntilIdle()
        assertEquals(0f, layer.alpha)
    }
}
