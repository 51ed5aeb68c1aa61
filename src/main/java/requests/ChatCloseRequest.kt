/*
 * Wraps one call: close builds a VisitorRequest for the visitor with false and executes it at
 * once.
 */
package requests

import app.requests.VisitorRequest

/** Ends the visitor's open chat; the same thing as app.requests.VisitorRequest(visitorId, false). */
class ChatCloseRequest {
    /** Ends the open chat of visitor [visitorId] (not timed out). */
    fun close(visitorId: String?) {
        VisitorRequest(visitorId, false).execute()
    }
}
