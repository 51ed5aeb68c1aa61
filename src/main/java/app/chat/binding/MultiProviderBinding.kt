package app.chat.binding

import N8.q_2

/**
 * Only activityProvider is optional. The other three must be passed.
 */
class MultiProviderBinding(
    private val contextInstance: Any,
    private val moduleProvider: q_2<*, *, *, *>,
    private val block: q_2<*, *, *, *>,
    private val activityProvider: q_2<*, *, *, *>? = null,
) : MultiBinding
