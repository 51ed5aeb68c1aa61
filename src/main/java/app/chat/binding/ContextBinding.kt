/*
 * Holds a context object, a required three-argument function and an optional one as a Binding, and
 * creates a cache provider from ScopeFactory when constructed.
 */
package app.chat.binding

import kotlin.jvm.functions.Function3

class ContextBinding(
    private val context: Any,
    private val contextInstance: Function3<*, *, *, *>,
    private val block: Function3<*, *, *, *>? = null,
) : Binding {

    private val cacheProvider = ScopeFactory.create()
}
