/*
 * Checks the functions on MergeFunctions' companion. Savers split packed values into lists. Merge
 * policies combine two property values, the first of which may be null. Guards throw when a
 * property may not be merged, and a copier copies a view's transform matrix. Robolectric supplies
 * the real View and Matrix the last test needs.
 */
package ad.render

import android.graphics.Matrix
import android.view.View
import ad.render.MergeFunctions.Companion as M
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MergeFunctionsTest {
    private val scope = object : SaveScope {}

    @Test
    fun saversSplitPackedValues() {
        // The high 32 bits hold 5 and the low 32 bits hold 3, and the saver returns them in that
        // order.
        assertEquals(listOf(5, 3), M.rangeSaver(scope, PackedRange(0x0000000500000003L)))
        // The low 32 bits carry the raw bits of 12f and the high bits carry the type. The saver
        // gives back 12f and a TextSizeType built from the masked 0x100000000.
        val size = PackedTextSize(0x100000000L or 12f.toRawBits().toLong())
        assertEquals(listOf(12f, TextSizeType(0x100000000L)), M.textSizeSaver(scope, size))
        assertEquals("t", M.taggedStringSaver(scope, TaggedString("t")))
        // The packed 0x100000002 splits the same way into 1 and 2, listed after the text.
        assertEquals(listOf("t", listOf(1, 2)), M.textValueSaver(scope, EditableTextValue(TaggedString("t"), 0x100000002L)))
        // Built directly with the unknown index 99, the function returns null instead of throwing.
        assertNull(MergeFunctions(2, 99)(scope, 1L))
    }

    @Test
    fun mergePolicies() {
        assertEquals(listOf("a", "b"), M.listMerger(listOf("a"), listOf("b")))
        assertEquals(listOf("b"), M.contentListMerger(null, listOf("b")))
        assertNull(M.roleMerger(null, SemanticRole(1)))
        assertEquals("p", M.stringPassMerger("p", "c"))
        assertEquals(false, M.booleanMerger(false, true))
        assertSame(Unit, M.unitMerger(Unit, Unit))
        // The label comes from the second value because the first has none, while the action keeps
        // the first value's "A".
        assertEquals(LabeledAction("L", "A"), M.labeledActionMerger(LabeledAction(null, "A"), LabeledAction("L", "B")))
        assertEquals("c", M.firstNonNullMerger(null, "c"))
    }

    @Test
    fun unmergeablePropertiesAndWrongTypesFail() {
        for ((merger, name) in listOf(M.dialogMergeGuard to "IsDialog", M.popupMergeGuard to "IsPopup")) {
            // Each guard throws even with a null first value, and its message names the property.
            assertTrue(assertThrows(IllegalStateException::class.java) { merger(null, Unit) }.message!!.contains(name))
        }
        assertThrows(IllegalStateException::class.java) { M.paneTitleMergeGuard(null, "t") }
        assertThrows(ClassCastException::class.java) { M.booleanMerger(null, "x") }
        // A String where a SaveScope is expected fails with ClassCastException, so the saver casts
        // its scope argument.
        assertThrows(ClassCastException::class.java) { M.taggedStringSaver("scope", TaggedString("t")) }
    }

    @Test
    fun matrixCopierCopiesTheViewMatrix() {
        // scaleX = 2 makes the view's matrix differ from identity, so equality shows the view's
        // matrix was copied.
        val view = View(RuntimeEnvironment.getApplication()).apply { scaleX = 2f }
        val matrix = Matrix()
        M.matrixCopier(view, matrix)
        assertEquals(view.matrix, matrix)
    }
}
