package session

import app.session.SessionManager

/** Whether the chat session is connected; the same thing as [SessionManager]'s state. */
object SessionState {
    /** The same as [SessionManager.isConnected]. */
    @JvmStatic
    fun isConnected(): Boolean = SessionManager.isConnected()
}
