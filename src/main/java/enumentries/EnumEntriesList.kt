/*
 * Exposes an enum's constant array as a read-only list, finding elements by ordinal instead of
 * scanning.
 */
package enumentries

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(
    private val entries: Array<T>
) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int get() = entries.size

    // checkElementIndex is internal to the standard library
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun get(index: Int): T {
        AbstractList.checkElementIndex(index, entries.size)
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        // getOrNull handles an ordinal past the end of the array, and the equality check rejects a
        // mismatch; for example, with [A, B, C], indexOf(B) reads entries[1] and returns 1.
        return if (entries.getOrNull(ordinal) == element) ordinal else -1
    }

    /**
     * The ordinal lookup gives exactly one position.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
    override fun contains(element: T): Boolean {
        val ordinal = element.ordinal
        return entries.getOrNull(ordinal) == element
    }

    // Serialized as the enum class instead of the entries themselves
    private fun writeReplace(): Any = SerializedEnumEntries(entries)
}
