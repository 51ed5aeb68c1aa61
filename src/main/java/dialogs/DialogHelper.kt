package dialogs

/** The chat's alert dialogs; the same thing as app.dialogs.DialogBuilder. */
typealias DialogHelper = app.dialogs.DialogBuilder
