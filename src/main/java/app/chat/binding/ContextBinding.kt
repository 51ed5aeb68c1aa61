package app.chat.binding

import N8.q_2

class ContextBinding(
    private val context: Any,
    private val contextInstance: q_2<*, *, *, *>,
    private val block: q_2<*, *, *, *>? = null,
) : Binding {

    /**
     * This is created once per binding and never reassigned.
     */
    private val cacheProvider = ScopeFactory.create()
}
