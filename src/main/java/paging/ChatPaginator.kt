package paging

/** Pages the chat list's older messages as [config] describes. */
class ChatPaginator(val config: PaginationConfig)
