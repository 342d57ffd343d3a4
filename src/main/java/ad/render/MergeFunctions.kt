/*
 * Implements a set of fixed two-argument functions as one Lambda class, with each shared instance
 * in the companion binding an id that invoke switches on. Ids 0, 1, 2 and 14 turn a value into a
 * saveable form, given a SaveScope: lists of parts or plain text. Ids 3, 4 and 8 to 13 merge an
 * optional parent value (first argument) with a child value (second argument), while ids 5 to 7
 * reject merging by throwing. Id 15 copies a view's matrix into a given matrix.
 */
package ad.render

import android.graphics.Matrix
import android.view.View
import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function2

/**
 * Two-argument functions shared by state savers and semantics merge policies; [id] selects the behaviour.
 */
class MergeFunctions(arity: Int, @JvmField val id: Int) : Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {

    /**
     * Each branch casts both arguments first, so wrong types fail with ClassCastException before
     * any work.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (id) {
        0 -> {
            p1 as SaveScope
            // Splits the packed Long into high and low 32 bits: packed 0x0000000500000009 becomes
            // [5, 9]. The low half turns negative if its top bit is set.
            val value = (p2 as PackedRange).packed
            arrayListOf(
                (value shr 32).toInt(),
                (value and 0xFFFFFFFFL).toInt()
            )
        }
        1 -> {
            p1 as SaveScope
            // Saved as the raw value followed by the type wrapped in TextSizeType.
            val value = (p2 as PackedTextSize).packed
            arrayListOf<Any?>(
                PackedTextSize.rawValue(value),
                TextSizeType(PackedTextSize.rawType(value))
            )
        }
        2 -> {
            p1 as SaveScope
            val source = p2 as TaggedString
            // Only the text is kept; the rest of the TaggedString is not saved.
            source.text
        }
        3 -> {
            // Parent items first, then the child's.
            val parent = p1 as List<*>?
            var existingValue = p2 as List<*>
            // A null parent returns the child list itself; otherwise a new list is built, so
            // parent [a] and child [b] give [a, b] and neither input changes.
            if (parent != null) {
                val temp = parent.toMutableList()
                temp.addAll(existingValue)
                existingValue = temp
            }
            existingValue
        }
        4 -> {
            val parent = p1 as Unit?
            p2 as Unit
            // The parent wins, so the result is null when there is no parent even though the child
            // has a value.
            parent
        }
        5 -> {
            p1 as Unit?
            p2 as Unit
            // These three guards throw IllegalStateException whenever a merge is attempted,
            // whatever the arguments.
            throw IllegalStateException("merge function called on unmergeable property IsDialog. A dialog should not be a child of a clickable/focusable node.")
        }
        6 -> {
            p1 as Unit?
            p2 as Unit
            throw IllegalStateException("merge function called on unmergeable property IsPopup. A popup should not be a child of a clickable/focusable node.")
        }
        7 -> {
            p1 as String?
            p2 as String
            throw IllegalStateException("merge function called on unmergeable property PaneTitle.")
        }
        8 -> {
            val parent = p1 as SemanticRole?
            p2 as SemanticRole
            // The parent role wins and the child's is ignored; there is no fallback to the child.
            parent
        }
        9 -> {
            val parent = p1 as String?
            p2 as String
            // Parent string wins and becomes null when absent.
            parent
        }
        10 -> {
            val parent = p1 as List<*>?
            var existingValue = p2 as List<*>
            // Same concatenation as id 3: parent items first, then the child's.
            if (parent != null) {
                val temp = parent.toMutableList()
                temp.addAll(existingValue)
                existingValue = temp
            }
            existingValue
        }
        11 -> {
            val parent = p1 as Boolean?
            p2 as Boolean
            // Parent flag wins and becomes null when absent.
            parent
        }
        12 -> {
            // Each part of the parent's action wins when present.
            val parent = p1 as LabeledAction?
            val existingValue = p2 as LabeledAction
            // Label and action fall back separately: a parent with label "Open" and no action,
            // merged with a child action A, gives LabeledAction("Open", A).
            val label = parent?.label ?: existingValue.label
            val action = parent?.action ?: existingValue.action
            LabeledAction(label, action)
        }
        // First argument if non-null, else the second.
        13 -> p1 ?: p2
        14 -> {
            val scope = p1 as SaveScope
            val value = p2 as EditableTextValue
            // Two saved forms in order: the text via the rich-text saver, then the selection
            // wrapped in PackedRange via the range saver.
            arrayListOf(
                SaverRegistry.save(value.text, SaverRegistry.richTextSaver, scope),
                SaverRegistry.save(PackedRange(value.selection), SaverRegistry.rangeSaver, scope)
            )
        }
        15 -> {
            val view = p1 as View
            val matrix = p2 as Matrix
            // Overwrites the given matrix with the view's current matrix and returns Unit.
            matrix.set(view.matrix)
            Unit
        }
        else -> {
            // Casts both arguments and converts the number, but always returns null.
            p1 as SaveScope
            (p2 as Number).toLong()
            null
        }
    }

    /**
     * Shared instances, all of arity 2; the id passed to each one is the branch it runs.
     */
    companion object {
        @JvmField
        val rangeSaver = MergeFunctions(2, 0)

        @JvmField
        val textSizeSaver = MergeFunctions(2, 1)

        @JvmField
        val taggedStringSaver = MergeFunctions(2, 2)

        @JvmField
        val listMerger = MergeFunctions(2, 3)

        @JvmField
        val unitMerger = MergeFunctions(2, 4)

        @JvmField
        val dialogMergeGuard = MergeFunctions(2, 5)

        @JvmField
        val popupMergeGuard = MergeFunctions(2, 6)

        @JvmField
        val paneTitleMergeGuard = MergeFunctions(2, 7)

        @JvmField
        val roleMerger = MergeFunctions(2, 8)

        @JvmField
        val stringPassMerger = MergeFunctions(2, 9)

        @JvmField
        val contentListMerger = MergeFunctions(2, 10)

        @JvmField
        val booleanMerger = MergeFunctions(2, 11)

        @JvmField
        val labeledActionMerger = MergeFunctions(2, 12)

        @JvmField
        val firstNonNullMerger = MergeFunctions(2, 13)

        @JvmField
        val textValueSaver = MergeFunctions(2, 14)

        @JvmField
        val matrixCopier = MergeFunctions(2, 15)
    }
}
