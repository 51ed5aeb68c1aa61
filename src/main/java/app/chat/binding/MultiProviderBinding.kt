/*
 * Stores a context instance and three three-argument functions, the last of them optional, as a
 * MultiBinding that has no body of its own.
 */
package app.chat.binding

import kotlin.jvm.functions.Function3

class MultiProviderBinding(
    private val contextInstance: Any,
    private val moduleProvider: Function3<*, *, *, *>,
    private val block: Function3<*, *, *, *>,
    private val activityProvider: Function3<*, *, *, *>? = null,
) : MultiBinding
