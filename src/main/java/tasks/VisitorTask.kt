package tasks

/** Ends the visitor's open chat; the same thing as app.requests.VisitorRequest. */
typealias VisitorTask = app.requests.VisitorRequest
