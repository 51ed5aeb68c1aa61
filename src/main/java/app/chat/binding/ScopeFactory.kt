package app.chat.binding

/** Makes the scopes in which a binding caches what its providers made. */
object ScopeFactory {
    /** A new, empty scope: the instances made so far, by key. Each call gives a scope of its own. */
    fun create(): MutableMap<Any, Any?> = HashMap()
}
