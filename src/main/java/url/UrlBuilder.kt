package url

/**
 * Joins a base URL and path segments with "/"; empty segments are left out.
 */
object UrlBuilder {
    object Format {
        fun format(base: String, vararg segments: String): String {
            val path = segments.filter { it.isNotEmpty() }.joinToString("/")
            return if (base.endsWith("/")) base + path else "$base/$path"
        }
    }
}
