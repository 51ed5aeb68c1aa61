package database

/** The chat's local data: the one [app.database.ChatDatabase]. */
typealias ChatDatabase = app.database.ChatDatabase
