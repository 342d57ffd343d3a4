package ad.render

/** Where saved values go; a saver only needs to be handed it. */
interface SaveScope

class PackedRange(@JvmField val packed: Long)

/** A text size packed as its type in bits 32 to 39 and its float value in the low 32 bits. */
class PackedTextSize(@JvmField val packed: Long) {
    companion object {
        @JvmStatic
        fun rawValue(packed: Long): Float = Float.fromBits((packed and 0xFFFFFFFFL).toInt())

        @JvmStatic
        fun rawType(packed: Long): Long = packed and 0xFF00000000L
    }
}

data class TextSizeType(val type: Long)

class TaggedString(@JvmField val text: String)

data class SemanticRole(val value: Int)

data class LabeledAction(val label: String?, val action: Any?)

class EditableTextValue(@JvmField val text: TaggedString, @JvmField val selection: Long)

object SaverRegistry {
    @JvmField
    val richTextSaver = MergeFunctions.taggedStringSaver

    @JvmField
    val rangeSaver = MergeFunctions.rangeSaver

    /** Saves a value through its saver; a null value is saved as false. */
    @JvmStatic
    fun save(value: Any?, saver: MergeFunctions, scope: SaveScope): Any = value?.let { saver.invoke(scope, it) } ?: false
}
