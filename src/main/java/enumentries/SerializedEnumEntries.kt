/*
 * Serializes enum entries as only their enum class and rebuilds the list from enumConstants when
 * read back.
 */
package enumentries

import java.io.Serializable

class SerializedEnumEntries<E : Enum<E>>(entries: Array<E>) : Serializable {
    private val enumType: Class<E>

    init {
        // The array's component type is the enum class itself.
        val type = entries.javaClass.componentType!!
        @Suppress("UNCHECKED_CAST")
        enumType = type as Class<E>
    }

    // Rebuilds the entries from the enum class on deserialization
    private fun readResolve(): Any = enumEntries(enumType.enumConstants)

    private companion object {
        private const val serialVersionUID = 0L
    }
}
