package formatting

/** The chat's text marks (bold, italic, strike); the same thing as app.text.ChatTextFormatter. */
typealias TextFormatter = app.text.ChatTextFormatter
