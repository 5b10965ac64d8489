package enumentries

/**
 * Returns a read-only list backed by the given enum [entries].
 */
public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> {
    // Wraps the array without copying it, so later writes to the array show through the list.
    return EnumEntriesList(entries)
}
