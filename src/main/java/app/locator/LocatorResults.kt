package app.locator

/** The value the data source gave; throws its failure. */
internal fun <T> Result<T>.result(): T = getOrThrow()
