package app.chat.listeners

/** Told when the chat list is shown or hidden. */
interface ScrollListener {
    /** [visible] is true when the chat list has become visible. */
    fun onVisibilityChanged(visible: Boolean)
}
