package paging

/**
 * How the chat list loads older messages: paging starts at [initialPage], and [onLoadMore] is asked
 * for the next page once the list is scrolled to within [prefetchDistance] items of its end.
 */
data class PaginationConfig(
    val initialPage: Int,
    val prefetchDistance: Int,
    val onLoadMore: () -> Unit,
)
